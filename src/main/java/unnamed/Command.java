package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A command with a code, a history mode and request attributes. Submitting it hands a
 * RequestKey to its owner, or defers to its parent when there is no owner.
 */
public final class Command implements Submittable {

    /**
     * Code and history mode passed along when this command is submitted.
     */
    private int code, historyMode;

    /**
     * The name of this command
     */
    private String label = null;

    /**
     * Submitted instead when there is no owner.
     */
    private Submittable parent = null;

    /**
     * Listeners whose values are added to the request data, keyed by Integer.
     */
    private Hashtable attributes;

    /**
     * Receives the request when this command is submitted.
     */
    private Restorable owner;

    /**
     * Carry an arbitrary object along if supplied by sender.
     */
    public Object backingObject;

    private boolean enabled = true;

    public Command(Submittable parent, String label) {
        this.parent = parent;
        this.label = label;
        attributes = new Hashtable();
    }

    /**
     * Create a new command.
     */
    public Command(int code, Restorable owner, String label, boolean enabled) {
        this(code, owner, label, null, 0, enabled);
    }

    /**
     * Create a new command.
     */
    public Command(int code, Restorable owner, String label, int historyMode, boolean enabled) {
        this(code, owner, label, null, historyMode, enabled);
    }

    /**
     * Create a command with state
     */
    public Command(int code, Restorable owner, String label, Object backingObject, boolean enabled) {
        this(code, owner, label, backingObject, 0, enabled);
    }

    /**
     * Create command with state and history mode
     */
    public Command(int code, Restorable owner, String label, Object backingObject, int historyMode, boolean enabled) {
        this.code = code;
        this.owner = owner;
        this.label = label;
        this.attributes = new Hashtable();
        this.backingObject = backingObject;
        this.historyMode = historyMode;
        this.enabled = enabled;
    }

    /**
     * Get display name (label).
     */
    public final String getLabel() {
        return label != null ? label : "";
    }

    /**
     * Submit this command. The backing object and the current attribute values
     * are passed to the owner; without an owner the parent is submitted.
     */
    public final void submit() {
        // A fresh table per submit, so values read from the listeners reflect their state at the
        // moment of submission.
        Hashtable params = new Hashtable();

        if (backingObject != null) {
            params.put("backingObject", backingObject);
        }
        if (attributes.size() > 0) {
            Enumeration keys = attributes.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                // Every attribute must be a Listener; putAttribute is the only writer and stores
                // them under Integer keys.
                Object value = ((Listener) attributes.get(key)).getValue();
                params.put(key, value);
            }
        }

        // With neither owner nor parent the submit is silently dropped.
        if (owner == null && parent == null) {
            return;
        } else {
            // The owner takes precedence; the parent is only submitted when there is no owner, and
            // it receives none of the collected params.
            if (owner != null) {
                RequestKey rm = new RequestKey(code, historyMode, params, true, enabled);
                owner.restoreState(rm);
            } else if (parent != null) {
                parent.submit();
            }
        }
    }

    /**
     * Add a request parameter attribute whose value is sent under the given key.
     */
    public final void putAttribute(Listener attribute, int key) {
        // A second attribute under the same key replaces the first.
        attributes.put(new Integer(key), attribute);
    }

    /**
     * Display its label for debugging reasons
     */
    public final String toString() {
        return this.getLabel();
    }

}
