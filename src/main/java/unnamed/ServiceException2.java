package unnamed;

/**
 * Unchecked failure, optionally wrapping a cause.
 */
public final class ServiceException2 extends NestedRuntimeException {

    public ServiceException2() {
        super();
    }

    public ServiceException2(String s) {
        super(s);
    }

    public ServiceException2(Throwable nested) {
        super(nested);
    }
}
