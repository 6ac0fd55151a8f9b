/*
 * Each constructor hands nothing, its message or the wrapped cause straight to
 * NestedRuntimeException.
 */
package unnamed;

/**
 * Unchecked failure, optionally wrapping a cause.
 */
public final class StorageException extends NestedRuntimeException {

    public StorageException() {
        super();
    }

    public StorageException(String s) {
        super(s);
    }

    public StorageException(Throwable nested) {
        super(nested);
    }
}
