/*
 * A form item that draws one text layout aligned inside its padding and can also act as a command
 * label. Every constructor ends in the private one, which sets the text, margin 3, bottom and left
 * alignment, and turns the item off; the command constructors and addChild then call initDefaults,
 * which turns it back on and applies the app's colours and focus style. Changing the text or style
 * rebuilds a wrapped layout, while changing the width rebuilds one truncated to the space inside
 * the padding.
 */
package unnamed;

public final class TextLabel extends FormItem implements Submittable {

	public TextLabel() {
		this("");
	}

	public TextLabel(Submittable command) {
		this(command, true);
	}

	public TextLabel(Submittable command, boolean addCommand) {
		this(command.getLabel());
		setDefaultItem(command, addCommand);
		initDefaults();
	}

	public final void addChild(Submittable item) {
		super.addChild(item);
		initDefaults();
	}

	/**
	 * Runs again on each addChild, so values set earlier for these fields, normalEnabled included,
	 * are replaced by the ones here.
	 */
	private void initDefaults() {
		drawFrame = false;
		drawBorder = false;
		backgroundColor = AppState.BORDER_COLOR;
		setTextColor(AppState.TEXT_COLOR);
		focusStyle = 12;
		focusArcW = AppState.DEFAULT_FOCUS_ARC;
		focusArcH = AppState.FOCUS_ARC;
		setHighlightColor(AppState.HIGHLIGHT_COLOR);
		normalEnabled = true;
		enabled = true;
	}

	public TextLabel(String s, int style) {
		this(s, 1, 1, 3, 3);
		setStyle(style);
	}

	public TextLabel(String s) {
		this(s, 1, 1, 3, 3);
	}

	private TextLabel(String s, int align, int id, int margin, int repeat) {
		setText(s);
		setUniformMargin(margin);
		verticalAlign = 5;
		horizontalAlign = 1;
		enabled = false;
		normalEnabled = false;
	}

	public final void onDraw(ClipGraphics g) {
		int x = 0, y = 0;
		if (layout != null) {
			switch (horizontalAlign) {
				case 1:
					x = paddingLeft;
					break;
				case 2:
					// With width 100, layout width 40 and padding 3 on each side, x is (100 - 40 -
					// 3 - 3) / 2 + 3 = 30.
					x = (width - layout.width - paddingLeft - paddingRight) / 2 + paddingLeft;
					break;
				case 3:
					x = width - layout.width - paddingRight;
			}
			// Vertical alignment 5, set by the constructor, places the line just above the bottom
			// padding; values other than 2, 4 and 5 leave x or y at 0.
			switch (verticalAlign) {
				case 2:
					y = (height - TextLayout.getFontHeight() - paddingTop - paddingBottom) / 2 + paddingTop;
					break;
				case 4:
					y = paddingTop;
					break;
				case 5:
					y = height - TextLayout.getFontHeight() - paddingBottom;
			}
			int color = textColor;
			if (focused) {
				color = highlightColor;
			}
			TextLayout.drawText(g, layout, color, x, y, style);
		}
	}

	public final int getPreferredHeight() {
		// A heightHint of -1 means automatic: one font line plus the top and bottom padding.
		if (heightHint == -1) {
			return TextLayout.getFontHeight() + paddingTop + paddingBottom;
		} else {
			return heightHint;
		}
	}

	public final int getPreferredWidth() {
		if (widthHint == -1) {
			int ret = TextLayout.measureWidth(text, style) + paddingLeft + paddingRight;
			// Style 1 adds one per character gap, so "Bank" gets 3 more; an empty string subtracts
			// 1.
			if (style == 1)
				ret += text.length() - 1;
			return ret;
		} else
			return widthHint;
	}

	public final void setText(String text) {
		this.text = text;
		updateLayout(false);
	}

	private void updateLayout(boolean truncated) {
		// Null or empty text clears the layout, and onDraw then draws nothing.
		if (text == null || text.equals("")) {
			layout = null;
		} else if (truncated) {
			layout = TextLayout.truncateText(text, style, width - paddingLeft - paddingRight);
		} else {
			layout = TextLayout.wrapText(text, style);
		}
	}

	/**
	 * The layout is rebuilt only when the style really changes, and then wrapped as in setText.
	 */
	public final void setStyle(int style) {
		if (this.style != style) {
			this.style = style;
			updateLayout(false);
		}
	}

	public final String toString() {
		return new StringBuffer().append("SLabel: ").append(text).toString();
	}

	public final void setWidth(int width) {
		// After a resize the layout is truncated to fit the new width minus the left and right
		// padding.
		super.setWidth(width);
		updateLayout(true);
	}

	public String text;
	private ArrayRange layout;
	private int style;
}
