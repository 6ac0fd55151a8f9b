package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The popup list: mode 1 is the soft-key menu, mode 2 the drop-down of a SelectableList. Each
 * entry is a row label. Key 14 submits the focused entry and is then reported as not handled, so
 * the screen closes the popup; the focus keys keep it open.
 */
public final class Cursor extends ScrollPanel {
    private int mode;
    private boolean lineDue;
    public int selectedIndex = 0;
    public int preferredHeight;

    public Cursor(int mode) {
        this.mode = mode;
        layoutListener = new AlignLayout(5);
        setUniformPadding(1);
        scrollable = true;
        focusEnabled = normalEnabled = true;
        drawBorder = drawFrame = true;
        backgroundColor = focusBackgroundColor = AppState.BORDER_COLOR;
        frameColor = focusFrameColor = AppState.DEFAULT_BACK_COLOR;
    }

    /** Adds a row per entry; when separated, a line goes between this group and later entries. */
    public final void addGroup(Vector group, boolean separated) {
        // No entries yet means a fresh list, so no divider is pending.
        if (count() == 0) {
            lineDue = false;
        }
        // Screens without commands hand in no vector at all.
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.size(); i++) {
            addWidget((Submittable) group.elementAt(i));
        }
        // An empty group sets no divider, so no two lines appear in a row.
        if (separated && group.size() > 0) {
            lineDue = true;
        }
    }

    public final void addWidget(Submittable entry) {
        // The divider is added only before a later entry, so none trails the last group.
        if (lineDue) {
            addChild(new SpacerItem(AppState.dividerColor, 1, true));
            lineDue = false;
        }
        addChild(new TextLabel(entry, false));
    }

    public final int count() {
        int n = 0;
        for (Enumeration e = children(); e.hasMoreElements();) {
            // Only entry rows have a commandListener; dividers are skipped here, in row and in the
            // width.
            if (((FormItem) e.nextElement()).commandListener != null) {
                n++;
            }
        }
        return n;
    }

    private FormItem row(int index) {
        for (Enumeration e = children(); e.hasMoreElements();) {
            FormItem item = (FormItem) e.nextElement();
            // Only entry rows use up the index: with entry, divider, entry, row(1) returns the
            // third child.
            if (item.commandListener != null && index-- == 0) {
                return item;
            }
        }
        return null;
    }

    /** The focused entry, or the first one while none is focused. */
    public final Submittable getCurrent() {
        FormItem item = focusedChild != null ? focusedChild : row(0);
        return item != null ? item.commandListener : null;
    }

    public final Command getSelectedWidget() {
        // selectedIndex must name an existing entry and that entry must be a Command; otherwise
        // this throws.
        return (Command) row(selectedIndex).commandListener;
    }

    public final int getWidestItemWidth() {
        int widest = 0;
        for (Enumeration e = children(); e.hasMoreElements();) {
            FormItem item = (FormItem) e.nextElement();
            if (item.commandListener != null && item.getPreferredWidth() > widest) {
                widest = item.getPreferredWidth();
            }
        }
        return widest;
    }

    public final int getPreferredWidth() {
        return getWidestItemWidth() + paddingLeft + paddingRight;
    }

    /** Measures the rows as AlignLayout stacks them and focuses the selected or first entry. */
    public final void prepare() {
        // Each row adds paddingTop above it, plus one paddingTop at the top: padding 1 and two
        // rows of 12 give 27.
        int h = paddingTop;
        for (Enumeration e = children(); e.hasMoreElements();) {
            h += ((FormItem) e.nextElement()).getPreferredHeight() + paddingTop;
        }
        preferredHeight = h;
        // Old focus is cleared first so only one row ends up focused.
        clearFocusFlags();
        focusedChild = null;
        // The drop-down opens on its selected entry, the menu on its first.
        setFocus(row(mode == 2 ? selectedIndex : 0), true);
    }

    /** The soft-key menu dims the screen behind it. */
    public final boolean hasGrid() {
        return mode == 1;
    }

    public final boolean dispatchKey(int key) {
        if (key == 14) {
            Submittable entry = getCurrent();
            if (entry != null) {
                entry.submit();
            }
            // Returned as not handled even after submitting, so the screen closes the popup.
            return false;
        }
        // Keys 10 to 13 count as handled even when focus cannot move, so the popup stays open at
        // its ends.
        return super.dispatchKey(key) || (key >= 10 && key <= 13);
    }
}
