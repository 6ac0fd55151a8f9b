/*
 * Checked exception adding only no-argument and message constructors.
 */
package unnamed;

public class FailureException extends Exception {
    public FailureException() {
    }
    public FailureException(java.lang.String message) {
        super(message);
    }
}
