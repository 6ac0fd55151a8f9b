package unnamed;

/**
 * Something with a label that can be submitted, such as a command or a list
 * entry.
 */
public interface Submittable {

    /**
     * Return the plain text label of this submittable
     */
    public String getLabel();

    /**
     * Submit this element.
     */
    public void submit();

}
