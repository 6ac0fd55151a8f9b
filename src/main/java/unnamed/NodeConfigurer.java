package unnamed;

public interface NodeConfigurer
{
    /**
     * Implementations configure children of the given panel, with the collapsed flag passed
     * through.
     */
    void applyTo(ScrollPanel parent, boolean collapsed);
}
