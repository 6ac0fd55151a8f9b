package unnamed;

/**
 * A ready-state check for data used elsewhere.
 */
public interface ReadyCheck {
    /** Returns true if the required data is ready. */
    public boolean isReady();
}
