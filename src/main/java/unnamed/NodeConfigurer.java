package unnamed;

public interface NodeConfigurer
{
    /**
     * Implementations configure children of the given panel; variableWidth is true on the first,
     * variable-width pass of ScrollPanel.relayout.
     */
    void applyTo(ScrollPanel parent, boolean variableWidth);
}
