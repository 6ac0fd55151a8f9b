package unnamed;

/**
 * Service exception carrying an integer error code.
 */
public final class ServiceException extends RuntimeException {
    
	/**
	 * The error code.
	 */
    public int code;

    /**
     * Constructor with customized message code.
     */
    public ServiceException(final int code) {
        this.code = code;
    }

    /**
     * Constructor with customized message and code.
     */
    public ServiceException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    /**
     * Returns null when the exception was built with only a code.
     */
    public final String toString() {
        return getMessage();
    }
    
    /**
     * Returns the message without the error code; null when none was given.
     */
    public final String getText() {
        return super.getMessage();
    }
}
