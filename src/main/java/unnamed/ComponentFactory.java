/*
 * Marker interface that adds no members to those of AuthenticatedSession.
 */
package unnamed;

public interface ComponentFactory extends AuthenticatedSession
{
}
