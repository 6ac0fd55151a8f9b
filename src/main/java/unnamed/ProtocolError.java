package unnamed;

/**
 * An unchecked exception, so callers need not declare it; either constructor may be used.
 */
@SuppressWarnings("serial")
public final class ProtocolError extends NestedRuntimeException {

    public ProtocolError() {
        super();
    }


    /**
     * @param cause the exception to wrap
     */
    public ProtocolError(Throwable cause) {
        super(cause);
    }

}
