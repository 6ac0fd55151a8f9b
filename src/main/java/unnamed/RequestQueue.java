package unnamed;

import java.util.Vector;

/**
 * The request history of ClientMidlet: a stack of RequestKeys, newest last. The entry enqueued
 * after reset() opens a segment, which matches the navigation context pushed with it.
 */
public final class RequestQueue {
    private Vector entries = new Vector();
    // The index of the entry that opened each segment, oldest first.
    private Vector segments = new Vector();
    /**
     * reset() sets this and the next enqueue consumes it, so several resets in a row still open
     * only one segment.
     */
    private boolean opening = false;

    public final void clear() {
        this.entries.removeAllElements();
        this.segments.removeAllElements();
        this.opening = false;
    }

    /**
     * Marks the next enqueued entry as the start of a new segment.
     */
    public final void reset() {
        this.opening = true;
    }

    public final void enqueue(RequestKey request) {
        if (this.opening) {
            // The stored start is the size before adding, which is the index the new entry takes.
            this.segments.addElement(new Integer(this.entries.size()));
            this.opening = false;
        }
        this.entries.addElement(request);
    }

    /**
     * Pops the newest entry; returns true only when that entry opened a segment, so the caller
     * pops exactly one context.
     */
    public final boolean hasQueued() {
        if (this.entries.isEmpty()) {
            return false;
        }
        this.entries.removeElementAt(this.entries.size() - 1);
        // After the pop, size equals the removed entry's index. Example: segments [0, 3] and four
        // entries. Popping index 3 returns true and leaves [0].
        if (!this.segments.isEmpty() && ((Integer) this.segments.lastElement()).intValue() == this.entries.size()) {
            this.segments.removeElementAt(this.segments.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * Returns the newest entry without removing it, or null when the history is empty.
     */
    public final RequestKey peek() {
        if (this.entries.isEmpty()) {
            return null;
        }
        return (RequestKey) this.entries.lastElement();
    }

    /**
     * Drops the newest segment, from the entry that opened it up; with no segment the whole
     * history goes.
     */
    public final void discardHead() {
        int start = 0;
        if (!this.segments.isEmpty()) {
            start = ((Integer) this.segments.lastElement()).intValue();
            this.segments.removeElementAt(this.segments.size() - 1);
        }
        // Truncates to the segment start. With no segments everything is cleared, and opening
        // keeps its current value.
        this.entries.setSize(start);
    }
}
