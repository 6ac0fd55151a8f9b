/*
 * Exception whose message text is entry 23 of the Messages table.
 */
package unnamed;

public final class NotFoundException extends NestedRuntimeException {

  public NotFoundException() {
    super(Messages.get(23));
  }
}
