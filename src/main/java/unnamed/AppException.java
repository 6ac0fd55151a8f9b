package unnamed;

/**
 * Carries only an optional message.
 */
public class AppException extends FailureException {
    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
