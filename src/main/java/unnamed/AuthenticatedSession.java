package unnamed;

/**
 * Marker interface: adds no members beyond those of Restorable.
 */
public interface AuthenticatedSession extends Restorable {

}
