/*
 * Wraps a checked exception in an unchecked one, keeps the cause in its own field, and adds that
 * cause to the message and the stack trace.
 */
package unnamed;

public class NestedRuntimeException extends RuntimeException {
    private Throwable cause;

    public NestedRuntimeException() {
    }

    public NestedRuntimeException(Throwable cause) {
        super("nested");
        this.cause = cause;
    }

    public NestedRuntimeException(String message) {
        super(message);
    }

    public String getMessage() {
        if (cause == null) {
            return super.getMessage();
        }
        // With a cause, the message reads "nested; nested exception is:" followed by a newline, a
        // tab and the cause's toString.
        return new StringBuffer().append(super.getMessage()).append(
                "; nested exception is: \n\t").append(cause.toString())
                .toString();
    }

    public void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            System.err.println(this);
            cause.printStackTrace();
        }
    }
}
