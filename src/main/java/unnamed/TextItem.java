package unnamed;

import java.util.Vector;

/**
 * Main component for displaying text with alignment and wrapping.
 */
public final class TextItem extends FormItem {
  private String text;

  private AppImage icon = null;

  private Vector lines;

  private int style;

  private int lineHeight;

  public TextItem(Submittable command) {
    this(command, true);
  }

  private TextItem(Submittable command, boolean addCommand) {
    this(command.getLabel());

    setDefaultItem(command, addCommand);

    drawFrame = false;

    drawBorder = false;
    backgroundColor = AppState.BORDER_COLOR;

    setTextColor(AppState.TEXT_COLOR);

    focusStyle = 12;

    focusArcW = AppState.DEFAULT_FOCUS_ARC;
    focusArcH = AppState.FOCUS_ARC;

    setHighlightColor(AppState.HIGHLIGHT_COLOR);
  }

  public TextItem(String text) {
    // Lines are spaced 2 pixels beyond the font height.
    lineHeight = TextLayout.getFontHeight() + 2;

    lines = new Vector();

    setText(text);

    setUniformPadding(2);

    setWidth(-1);

    this.normalEnabled = false;
  }

  public TextItem() {
    this("");
  }

  public final void onDraw(ClipGraphics graphics) {
    /* If there's an icon, then draw it on top-left. */
    if (icon != null) {
      graphics.drawImage(icon, 2 * paddingLeft, this.paddingTop, 0);
    }

    /* Draw the lines. */
    final int top = graphics.getClipY();
    final int bot = top + graphics.getClipHeight();
    int y = this.paddingTop;

    for (int i = 0; i < lines.size(); i++) {
      ArrayRange line = (ArrayRange) lines.elementAt(i);

      // y only grows, so stop at the first line below the clip.
      if (y > bot) {
        break;
      }

      if (y <= bot && y + line.height >= top) {
        int lineWidth = line.width;
        int x = 0;

        // With horizontalAlign 2, the line is centred. For example, width 100 and line width 60
        // gives 20. With 3 it is right-aligned, and other values leave 0.
        switch (this.horizontalAlign) {
          case 1:
            x = paddingLeft;
            break;
          case 2:
            x = (width - lineWidth) / 2;
            break;
          case 3:
            x = width - lineWidth - paddingRight;
            break;
          default:
            break;
        }

        int iconShift = 0;
        // Lines beside the icon shift right by the icon width plus three paddings.
        if (isBesideIcon(i)) {
          iconShift = icon.getWidth() + 3 * paddingLeft;
        }

        int color = this.textColor;
        if (this.focused) {
          color = this.highlightColor;
        }

        TextLayout.drawText(graphics, line, color, x + iconShift, y, style);
      }

      y += lineHeight;
    }
  }

  public final void setText(String text) {
    // null is treated as empty. One trailing newline is dropped, and a text of only "\n" leaves
    // the previous text unchanged.
    text = text == null ? "" : text;

    if (text.endsWith("\n")) {
      if (text.length() != 1) {
        this.text = text.substring(0, text.length() - 1);
      }
    } else {
      this.text = text;
    }

    rebuildLines();
  }

  public final void setStyle(int style) {
    if (this.style != style) {
      this.style = style;

      rebuildLines();
    }
  }

  public final int getPreferredHeight() {
    // With no fixed heightHint, a single line takes one font height without the 2-pixel spacing.
    // For example, 3 lines at font height 12 take 42 plus padding.
    if (heightHint == -1) {
      if (lines.size() == 0) {
        return 0;
      } else if (lines.size() == 1) {
        return paddingTop + paddingBottom + TextLayout.getFontHeight();
      } else {
        return paddingTop + paddingBottom + (lineHeight * lines.size());
      }
    }

    return heightHint;
  }

  public final int getPreferredWidth() {
    // With no fixed widthHint, the size is the whole text measured on one line plus padding.
    if (widthHint == -1) {
      return paddingLeft + paddingRight
          + TextLayout.measureWidth(text, style);
    }

    return widthHint;
  }

  public final void setWidth(int w) {
    super.setWidth(w);

    rebuildLines();
  }

  public final void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);

    rebuildLines();
  }

  private int getAvailableWidth() {
    return width - paddingLeft - paddingRight;
  }

  /** Whether the line at index (0 or more) lies beside the icon. */
  private boolean isBesideIcon(int index) {
    if (this.icon == null) {
      return false;
    }

    final int iconBottom = this.paddingTop + this.icon.getHeight();
    final int iconTop = this.paddingTop;

    // For index 1, lineHeight 14 and paddingTop 2, the line spans 16 to 30. It counts if that
    // range touches paddingTop to paddingTop plus the icon height.
    final int lineTop = index * lineHeight + this.paddingTop;
    final int lineBottom = lineTop + this.lineHeight;

    if ((lineBottom >= iconTop) && (lineTop <= iconBottom)) {
      return true;
    }

    return false;
  }

  private int getLineAvailableWidth(int index) {
    if (isBesideIcon(index)) {
      return (getAvailableWidth() - paddingLeft - this.icon.getWidth());
    }

    return getAvailableWidth();
  }

  /**
   * Either appends word to sb or flushes sb into lines. Returns the index of the line being
   * filled, which grows by one per emitted line.
   */
  private int wrapLine(String word, int index, Vector lines, StringBuffer sb) {
    int avail = getLineAvailableWidth(index);

    // A "\n" token ends the current line even when sb is empty, which yields a blank line.
    if (word.equals("\n")) {
      lines.addElement(TextLayout.wrapText(sb.toString(), style));
      sb.delete(0, sb.length());
      return index + 1;
    }

    int bufferWidth = 0;
    if (sb.length() != 0) {
      // The trailing space is measured so the separator before word is counted.
      bufferWidth = TextLayout.measureTextWidth(sb.toString() + " ", style);
    }

    final int wordWidth = TextLayout.measureTextWidth(word, style);

    if (wordWidth > avail) {
      int fitLength = fitLength(word, avail - bufferWidth);

      // Split an overwide word only when more than three characters fit, or when the line is empty
      // and a retry would meet the same width (then at least one character is taken). Otherwise
      // flush the line and retry the whole word on the next one.
      if (fitLength > 3 || sb.length() == 0) {
        fitLength = Math.max(fitLength, 1);
        if (sb.length() > 0) {
          sb.append(" ");
        }

        sb.append(word.substring(0, fitLength));
        lines.addElement(TextLayout.wrapText(sb.toString(), style));
        sb.delete(0, sb.length());

        // The rest of the word continues on the next line and may split again.
        return wrapLine(word.substring(fitLength, word.length()), index + 1,
            lines, sb);
      } else {
        lines.addElement(TextLayout.wrapText(sb.toString(), style));
        sb.delete(0, sb.length());

        // word needs recalculation 
        return wrapLine(word, index + 1, lines, sb);
      }
    } else if (wordWidth + bufferWidth > avail) {
      lines.addElement(TextLayout.wrapText(sb.toString(), style));
      sb.delete(0, sb.length());

      return wrapLine(word, index + 1, lines, sb);
    } else {
      if (sb.length() > 0) {
        sb.append(" ");
      }

      sb.append(word);

      return index;
    }
  }

  /**
   * Returns how many leading characters fit in w. It throws if the whole word fits, so callers
   * pass only words wider than w.
   */
  private int fitLength(String word, int w) {
    int x = 0;

    for (int i = 1; i <= word.length(); i++) {
      x = TextLayout.measureTextWidth(word.substring(0, i), style);

      if (x > w) {
        return i - 1;
      }
    }

    throw new IllegalArgumentException("Invalid word length: " + x);
  }

  private void rebuildLines() {
    // A width of -1 means unsized, and the old lines stay until a width is set.
    if (width == -1) {
      return;
    }

    this.lines.removeAllElements();

    // A zero width or empty text leaves no lines.
    if (width == 0 || text == null || "".equals(text)) {
      return;
    }

    StringBuffer sb = new StringBuffer();
    final Vector words = AppState.splitWords(text);
    int index = 0;
    for (int i = 0; i < words.size(); i++) {
      String word = (String) words.elementAt(i);
      index = wrapLine(word, index, lines, sb);
    }

    // Flush the last partial line.
    if (sb.length() > 0) {
      lines.addElement(TextLayout.wrapText(sb.toString(), style));
    }
  }
}
