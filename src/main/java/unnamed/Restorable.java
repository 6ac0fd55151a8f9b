/*
 * Declares the callback by which a component restores its state from a RequestKey.
 */
package unnamed;

public interface Restorable {
	void restoreState(RequestKey key);
}
