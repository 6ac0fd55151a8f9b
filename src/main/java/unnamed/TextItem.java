package unnamed;

import java.util.Vector;

/**
 * Main component for displaying text with alignment and wrapping.
 */
public final class TextItem extends FormItem {
  private String text;

  private AppImage icon = null;

  private Vector lines;

  private int font;

  private int lineHeight;

  public TextItem(Submittable form) {
    this(form, true);
  }

  private TextItem(Submittable form, boolean critical) {
    this(form.getLabel());

    setDefaultItem(form, critical);

    drawFrame = false;

    drawBorder = false;
    borderColor = AppState.BORDER_COLOR;

    setTextColor(AppState.TEXT_ALIGNMENT);

    focusStyle = 12;

    focusArcW = AppState.DEFAULT_FOCUS_ARC;
    focusArcH = AppState.FOCUS_ARC;

    setHighlightColor(AppState.HIGHLIGHT_ALIGNMENT);
  }

  public TextItem(String text) {
    font = this.font;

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
        int xoffset = line.width;
        int xoff = 0;

        // With horizontalAlign 2, the line is centred using line.width as its width. For example,
        // width 100 and offset 60 gives 20. With 3 it is right-aligned, and other values leave 0.
        switch (this.horizontalAlign) {
          case 1:
            xoff = paddingLeft;
            break;
          case 2:
            xoff = (width - xoffset) / 2;
            break;
          case 3:
            xoff = width - xoffset - paddingRight;
            break;
          default:
            break;
        }

        int xOffset = 0;
        // Lines beside the icon shift right by the icon width plus three paddings.
        if (isInSelection(i)) {
          xOffset = icon.getWidth() + 3 * paddingLeft;
        }

        int align = this.textColor;
        if (this.focused) {
          align = this.highlightColor;
        }

        TextLayout.drawText(graphics, line, align, xoff + xOffset, y, font);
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

  public final void setStyle(int font) {
    if (this.font != font) {
      this.font = font;

      rebuildLines();
    }
  }

  public final int getPreferredHeight() {
    // With no fixed heightHint, a single line takes one font height without the 2-pixel spacing. For
    // example, 3 lines at font height 12 take 42 plus padding.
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
          + TextLayout.measureWidth(text, font);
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

  /** Preconditions: index >= 0 Returns the status of whether the line indexed
      by line number at index is part of the icon selection area. */
  private boolean isInSelection(int index) {
    if (this.icon == null) {
      return false;
    }

    final int tbot = this.paddingTop + this.icon.getHeight();
    final int ttop = this.paddingTop;

    // For index 1, lineHeight 14 and paddingTop 2, the line spans 16 to 30. It counts if that
    // range touches paddingTop to paddingTop plus the icon height.
    final int bot = index * lineHeight + this.paddingTop;
    final int top = bot + this.lineHeight;

    if ((top >= ttop) && (bot <= tbot)) {
      return true;
    }

    return false;
  }

  private int getLineAvailableWidth(int index) {
    if (isInSelection(index)) {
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
      lines.addElement(TextLayout.wrapText(sb.toString(), font));
      sb.delete(0, sb.length());
      return index + 1;
    }

    int bufLength = 0;
    if (sb.length() != 0) {
      // The trailing space is measured so the separator before word is counted.
      bufLength = TextLayout.measureTextWidth(sb.toString() + " ", font);
    }

    final int charWidth = TextLayout.measureTextWidth(word, font);

    if (charWidth > avail) {
      int fitLength = fitLength(word, avail - bufLength);

      // Split an overwide word only when more than three characters fit, or when the line is empty
      // and a retry would meet the same width (then at least one character is taken). Otherwise
      // flush the line and retry the whole word on the next one.
      if (fitLength > 3 || sb.length() == 0) {
        fitLength = Math.max(fitLength, 1);
        if (sb.length() > 0) {
          sb.append(" ");
        }

        sb.append(word.substring(0, fitLength));
        lines.addElement(TextLayout.wrapText(sb.toString(), font));
        sb.delete(0, sb.length());

        // The rest of the word continues on the next line and may split again.
        return wrapLine(word.substring(fitLength, word.length()), index + 1,
            lines, sb);
      } else {
        lines.addElement(TextLayout.wrapText(sb.toString(), font));
        sb.delete(0, sb.length());

        // word needs recalculation 
        return wrapLine(word, index + 1, lines, sb);
      }
    } else if (charWidth + bufLength > avail) {
      lines.addElement(TextLayout.wrapText(sb.toString(), font));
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
      x = TextLayout.measureTextWidth(word.substring(0, i), font);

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
    final Vector paragraphs = AppState.splitWords(text);
    int index = 0;
    for (int i = 0; i < paragraphs.size(); i++) {
      String word = (String) paragraphs.elementAt(i);
      index = wrapLine(word, index, lines, sb);
    }

    // Flush the last partial line.
    if (sb.length() > 0) {
      lines.addElement(TextLayout.wrapText(sb.toString(), font));
    }
  }
}
