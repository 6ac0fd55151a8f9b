/*
 * Takes digit keys, a delete key and a submit key, and keeps the raw digits in text alongside a
 * wrapped glyph layout of what is shown. The shown text is either one star per digit, when
 * password is set, or the digits with a decimal point two places from the end, when decimal is
 * set. Every change goes through setText, which rebuilds the layout that onDraw and the size
 * methods depend on. When submitOnFull is set and a digit fills the field to maxLength, focus
 * moves from this field to owner.
 */
package unnamed;

/** A numeric text entry field. */
public final class InputField extends FormItem implements Restorable, Listener {
    private String text = "";
    /**
     * -1 means no limit; otherwise appendDigit ignores digits once the text reaches this length.
     */
    public int maxLength = -1;
    public boolean password = false;
    public boolean submitOnFull = false;
    public FormItem owner = null;
    private boolean decimal = false;
    private ArrayRange glyphs;

    public InputField() {
        this("", false, true);
    }

    public InputField(boolean clearable) {
        this("", false, clearable);
    }

    private InputField(String text, boolean decimal, boolean clearable) {
        this.decimal = decimal;
        this.maxLength = -1;
        if (clearable) {
            // Command type 1 is also the type that restoreState treats as clearing the field.
            this.commands.addElement(new Command(1, this, "Clear", false));
        }
        // Runs after decimal is assigned, so the first layout already uses the right format.
        this.setText(text);
        // 3 selects the right-aligned case in onDraw.
        this.horizontalAlign = 3;
        this.setUniformPadding(3);
        this.hasChildren = true;
        this.focusFrameColor = AppState.inputHighlightBack;
        this.frameColor = AppState.inputBackColor;
        this.setTextColor(AppState.inputTextColor);
        this.setHighlightColor(AppState.inputHighlightColor);
        this.backgroundColor = AppState.inputBorderColor;
        this.focusBackgroundColor = AppState.inputFillColor;
        this.drawBorder = true;
        this.drawFrame = true;
    }

    public final void setDecimal(boolean v) {
        this.decimal = v;
        // Re-runs setText on the current digits only to rebuild the layout in the new format.
        this.setText(this.text);
    }

    private String getText() {
        return this.text == null ? "" : this.text;
    }

    public final void setText(String v) {
        this.text = v;
        String displayText;
        // The layout is null, and nothing is drawn, for empty plain text or null password text;
        // decimal text never clears it, because null or empty becomes ".00".
        if ((displayText = this.getDisplayText()) == null || displayText.equals(""))
            this.glyphs = null;
        else
            this.glyphs = TextLayout.wrapText(displayText, 0);
    }

    public final void onDraw(ClipGraphics g) {
        int textX = 0;
        int textY = 0;
        if (this.glyphs == null) return;

        switch (this.horizontalAlign) {
            case 1:
                textX = this.paddingLeft;
                break;
            case 2:
                textX = (this.width - this.glyphs.width) / 2;
                break;
            case 3:
                // For example, width 60, glyph width 20 and paddingRight 3 place the text at x =
                // 37.
                textX = this.width - this.glyphs.width - this.paddingRight;
                break;
            default:
                textX = this.paddingLeft;
        }

        switch (this.verticalAlign) {
            case 2:
                textY = (this.height - this.glyphs.height) / 2;
                break;
            case 4:
                textY = this.paddingTop;
                break;
            case 5:
                textY = this.height - this.glyphs.height - this.paddingBottom;
                break;
            default:
                // Any vertical code other than 4 or 5 centres the text, as case 2 does.
                textY = (this.height - this.glyphs.height) / 2;
        }

        int color = this.focused ? this.highlightColor : this.textColor;
        TextLayout.drawText(g, this.glyphs, color, textX, textY, 0);
    }

    /**
     * Key codes 0 to 9 append that digit, 21 deletes and 14 submits. Any other key returns false,
     * and so does 21 on an empty field.
     */
    public final boolean handleKey(int key) {
        switch (key) {
            case 0:
                this.appendDigit("0");
                return true;
            case 1:
                this.appendDigit("1");
                return true;
            case 2:
                this.appendDigit("2");
                return true;
            case 3:
                this.appendDigit("3");
                return true;
            case 4:
                this.appendDigit("4");
                return true;
            case 5:
                this.appendDigit("5");
                return true;
            case 6:
                this.appendDigit("6");
                return true;
            case 7:
                this.appendDigit("7");
                return true;
            case 8:
                this.appendDigit("8");
                return true;
            case 9:
                this.appendDigit("9");
                return true;
            case 21:
                return this.deleteLast();
            case 14:
                // Submits even when the field is empty or below maxLength.
                if (this.commandListener != null) {
                    this.commandListener.submit();
                }
                return true;
        }

        return false;
    }

    private String getDisplayText() {
        if (this.password) {
            if (this.text == null) return null;
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < this.text.length(); i++) {
                s.append("*");
            }
            return s.toString();
        }

        return this.decimal ? formatDecimal(this.text) : this.text;
    }

    /**
     * "" gives ".00", "5" gives ".05", "12" gives ".12" and "1234" gives "12.34".
     */
    private static String formatDecimal(String s) {
        if (s == null || s.length() == 0) return ".00";
        if (s.length() == 1) return new StringBuffer().append(".0").append(s).toString();
        StringBuffer buffer = new StringBuffer(s);
        buffer.insert(buffer.length() - 2, ".");
        return buffer.toString();
    }

    private void appendDigit(String n) {
        if (this.text.length() < this.maxLength || this.maxLength == -1) {
            this.setText(new StringBuffer().append(this.text).append(n).toString());
        }

        // Checked after the append, so pressing a digit on an already full field moves focus
        // again; owner must be set when submitOnFull is on.
        if (this.submitOnFull && this.text.length() == this.maxLength) {
            this.getScreen().pane.setFocus(this, false);
            this.owner.parent.setFocus(this.owner, true);
        }
    }

    private boolean deleteLast() {
        if (this.text.length() > 0) {
            this.setText(this.text.substring(0, this.text.length() - 1));
            return true;
        }

        return false;
    }

    public final Object getValue() {
        return this.getText();
    }

    /**
     * Type 1 clears the field and type 2 removes the last digit; other types leave it unchanged.
     */
    public final void restoreState(RequestKey k) {
        switch (k.requestType) {
            case 1:
                this.setText("");
                return;
            case 2:
                this.deleteLast();
                break;
            default:
                break;
        }
    }

    public final int getPreferredWidth() {
        if (this.widthHint == -1) {
            String s;
            if (this.password)
                s = "*";
            else
                s = "4";
            int digits;
            if (this.maxLength > 0) {
                digits = this.maxLength;
                if (this.decimal)
                    ++digits;
                // Each character is measured as its glyph width plus one pixel, minus the final
                // gap, plus paddingLeft on both sides. With maxLength 4, decimal on, glyph width 7
                // and padding 3, that is 5 * 8 - 1 + 6 = 45.
                return digits * (TextLayout.measureWidth(s, 0) + 1) - 1 + 2 * this.paddingLeft;
            }

            // With no limit, the width is sized for six characters.
            return 6 * (TextLayout.measureWidth(s, 0) + 1) - 1 + 2 * this.paddingLeft;
        }

        return this.widthHint;
    }

    public final int getPreferredHeight() {
        return this.heightHint == -1 ? TextLayout.getFontHeight() + this.paddingTop + this.paddingBottom : this.heightHint;
    }

    /**
     * Left empty, so the colours set in the constructor stay in place.
     */
    public final void setBackgroundColor(int c) {
    }
}
