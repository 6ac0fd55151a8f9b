package unnamed;

/**
 * A source of a value that a command sends along with its request.
 */
public interface Listener {
    /**
     * Returns Object, so the receiver casts it to the type it expects.
     */
    public Object getValue();
}
