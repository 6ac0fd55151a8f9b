/*
 * A drop-down form field that shows the selected item's label beside an image at its right edge.
 * On key 14 it hands its cursor, which holds one command per item, to the screen's pane. Items
 * live in a Vector, and the cursor holds a parallel list of commands, each carrying its item's
 * index. The cursor's selectedIndex is the one shared state that getValue, paint and restoreState
 * read.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SelectableList extends FormItem implements Listener,
		Restorable {
	private Vector items;

	/**
	 * Static, so it is loaded once for every list. Its width sizes the column painted at the right
	 * edge and the preferred width.
	 */
	private static AppImage font = AppState.getDropDownArrow();

	public SelectableList() {
		this(new Vector());
	}

	public SelectableList(Vector vector) {
		setStyle(new Cursor(2));
		setItems(vector);

		setUniformPadding(3);
		hasChildren = true;
	}

	public final void setItems(Vector newItems) {
		// The old entries' widgets go, so each index matches the new items; the popup keeps its
		// scroll padding, which clear() zeroes.
		items = newItems;
		int padding = focusCursor.scrollPadding;
		focusCursor.clear();
		focusCursor.scrollPadding = padding;

		for (int i = 0; i < newItems.size(); i++) {
			Object o = newItems.elementAt(i);

			// Each command carries its item's index as an Integer, so a selection maps back to
			// items by position. The item's toString becomes the label.
			focusCursor.addWidget(new Command(0, this, o.toString(),
					new Integer(i), false));
		}
	}

	public final void setSelectedIndex(int i) {
		focusCursor.selectedIndex = i;
	}

	public final void setSelectedItem(Object o) {
		// An item not in the list sets the index to -1, and a later getValue then throws from
		// Vector.elementAt.
		int indexOf = items.indexOf(o);

		focusCursor.selectedIndex = indexOf;
	}

	private Object getSelectedItem() {
		return items.elementAt(focusCursor.selectedIndex);
	}

	public final Object getValue() {
		return getSelectedItem();
	}

	public final void paint(ClipGraphics g) {
		if (!focused) {
			g.setColor(AppState.backgroundColor);
			g.fillRect(0, 0, width, height);

		} else {
			g.setColor(AppState.focusedBackgroundColor);
			g.fillRect(0, 0, width, height);
		}

		// This is the image column plus both side paddings. With a 10-pixel image and padding 3,
		// totalWidth is 16.
		int totalWidth = font.getWidth() + paddingLeft + paddingRight;
		int x = 0;
		int y = 0;

		ArrayRange text;
		int textWidth = (text = TextLayout.wrapText(focusCursor
				.getSelectedWidget().getLabel(), 0)).width;

		if (text != null) {
			// verticalAlign picks the horizontal alignment of the label and horizontalAlign picks the
			// vertical one. Any other value leaves 0.
			switch (verticalAlign) {
			case 1:
				x = paddingLeft;
				break;
			case 2:
				// Centers the label in the width left of the image column. Width 100, totalWidth
				// 16 and textWidth 40 give x = 22.
				x = (width - totalWidth - textWidth) / 2;
				break;
			case 3:
				x = width - totalWidth - textWidth - paddingRight;
				break;
			default:
				break;
			}

			switch (horizontalAlign) {
			case 2:
				y = (height - TextLayout.getFontHeight()) / 2;
				break;
			case 4:
				y = paddingTop;
				break;
			case 5:
				y = height - TextLayout.getFontHeight() - paddingBottom;
				break;
			default:
				break;
			}

			int color = AppState.textColor;

			if (focused)
				color = AppState.focusedTextColor;

			TextLayout.drawText(g, text, color, x, y, 0);
		}

		// drop-down arrow area at the right edge
		int arrowX = width - totalWidth - paddingRight + 1;
		// With width 100, padding 3 on each side and a 10-pixel image, arrowX is 82 and this is
		// 85, the x at which the image is drawn. contentY always works out to paddingTop.
		int arrowW = width - paddingLeft - paddingRight
				- font.getWidth() + 1;
		int contentH = height - paddingTop - paddingBottom;
		int contentY = height - contentH - paddingBottom;

		g.setColor(AppState.arrowAreaColor);
		g.fillRect(arrowX, contentY, totalWidth, contentH);
		g.drawImage(font, arrowW, (height - font
				.getHeight()) / 2, 0);

		// Two one-pixel bars mark the right edge and the left edge of the image column.
		if (!focused) {
			g.setColor(AppState.separatorColor);
			g.fillRect(width - 2, 1, 1, height - 2);
			g.fillRect(arrowX - 1, 1, 1, height - 2);

		} else {
			g.setColor(-1);
			g.fillRect(width - 2, 1, 1, height - 2);
			g.fillRect(arrowX - 1, 1, 1, height - 2);
		}

		if (!focused) {
			g.setColor(AppState.borderColor);
			g.drawRect(0, 0, width - 1, height - 1);

		} else {
			g.setColor(AppState.focusedBorderColor);
			g.drawRect(0, 0, width - 1, height - 1);
		}
	}

	public final boolean handleKey(int i) {
		switch (i) {
		case 14:
			// Any other key returns false so that the caller may handle it.
			getScreen().pane.setStyle(focusCursor);
			return true;
		default:
			return false;
		}
	}

	public final int getPreferredHeight() {
		if (heightHint == -1)
			return TextLayout.getFontHeight() + paddingTop + paddingBottom;
		return heightHint;
	}

	public final int getPreferredWidth() {
		// The widest item plus five left paddings and the image width: a widest item of 50,
		// padding 3 and an image of 10 give 75.
		if (widthHint == -1)
			return focusCursor.getWidestItemWidth() + 5 * paddingLeft
					+ font.getWidth();
		return widthHint;
	}

	public final void setBackgroundColor(int color) {
	}

	public final void restoreState(RequestKey key) {
		Hashtable attributes;

		// The key's attributes must hold an Integer under backingObject, which becomes the
		// selected index. If it is missing, intValue throws NullPointerException.
		setSelectedIndex(((Integer) (attributes = key.attributes)
				.get("backingObject")).intValue());
	}
}
