package unnamed;

/**
 * Carries only an optional message.
 */
public final class AppException extends FailureException {
    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
