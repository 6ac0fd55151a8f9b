package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The UI toolkit on the running app: form layout, keys and focus, the soft-key menu, wrapping. */
public class UiEmulatorTest {

    /**
     * All tests here share one app, started once; each opens the screen it needs instead of
     * relying on the screen the previous test left.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(null);
        Emulator.waitForTitle(Messages.get(120), 5000);
    }

    /**
     * Copies the pane's children in enumeration order, so indexes match the order the form holds
     * them.
     */
    private static FormItem[] items(ScrollPanel panel) {
        Vector v = new Vector();
        for (Enumeration e = panel.children(); e.hasMoreElements();) {
            v.addElement(e.nextElement());
        }
        FormItem[] items = new FormItem[v.size()];
        v.copyInto(items);
        return items;
    }

    /** The activation form (7110): code label and field, phone label and field, footer text. */
    private static Screen activationForm() throws Exception {
        Emulator.submit(1058, 1, null);
        return Emulator.waitForTitle(Messages.get(202), 3000);
    }

    @Test
    public void formPlacesAndSizesItsItems() throws Exception {
        Screen form = activationForm();
        FormItem[] items = items(form.pane);
        assertEquals(5, items.length);
        for (int i = 0; i < items.length; i++) {
            // Every item lies inside the pane and has a height. Each item starts at or below the
            // bottom of the item before it, so the items never overlap.
            assertTrue(items[i].posX >= 0 && items[i].posX + items[i].width <= form.pane.width);
            assertTrue(items[i].height > 0);
            assertTrue(i == 0 || items[i].posY >= items[i - 1].posY + items[i - 1].height);
        }
        // inner is the pane's inner width less 4. For an inner width of 120, inner is 116 and the
        // item at index 2 sits at x 2 with width 112.
        int inner = form.pane.innerWidth() - 4;
        assertEquals(2, items[2].posX);
        assertEquals(inner - 4, items[2].width);
        // The fields are centred and as wide as their digits: the phone number's 10 more than 8.
        assertTrue(Math.abs(items[1].posX + items[1].width / 2 - inner / 2) <= 1);
        // Eight digits is the length of the code, so the code field must be at least as wide as
        // eight of them.
        assertTrue(items[1].width >= TextLayout.measureWidth("44444444", 0));
        assertTrue(items[3].width > items[1].width);
        // The footer sits at the bottom of the pane.
        assertEquals(form.pane.height - 4, items[4].posY + items[4].height);
    }

    @Test
    public void keysMoveTheFocusAndFireACommand() throws Exception {
        Emulator.submit(1073, 0, null);
        FormItem[] rows = items(Emulator.waitForTitle(Messages.get(120), 3000).pane);
        // Focus starts on the first field. DOWN skips the label at index 2 and lands on the second
        // field.
        assertTrue(rows[1].focused);
        Emulator.keys(new int[] {Emulator.DOWN});
        assertFalse(rows[1].focused);
        assertTrue(rows[3].focused);
        Emulator.keys(new int[] {Emulator.DOWN, Emulator.SELECT});
        FormItem[] fields = items(Emulator.waitForTitle(Messages.get(202), 3000).pane);
        // A full code moves the focus on to the phone number; clear takes back a digit.
        Emulator.type("12345678");
        Emulator.type("5551");
        Emulator.keys(new int[] {Emulator.CLEAR});
        assertEquals("12345678", ((InputField) fields[1]).getValue());
        assertEquals("555", ((InputField) fields[3]).getValue());
        assertTrue(fields[3].focused);
    }

    @Test
    public void softKeyMenuOpensAndChooses() throws Exception {
        Screen form = activationForm();
        InputField code = (InputField) items(form.pane)[1];
        // The digits typed here are what the second menu entry must clear.
        Emulator.type("123");
        Emulator.keys(new int[] {Emulator.LEFT_SOFT});
        Cursor menu = form.popup;
        assertNotNull(menu);
        Submittable[] entries = Emulator.menu(form);
        assertEquals(2, entries.length);
        assertEquals(Messages.get(202), entries[0].getLabel());
        // The menu opens with its first entry current.
        assertSame(entries[0], menu.getCurrent());
        // Opened above the command bar.
        assertEquals(0, menu.posX);
        // The menu's bottom row overlaps the top row of the soft-key bar by one pixel.
        assertEquals(form.softKeyMenu.posY + 1, menu.posY + menu.height);
        Emulator.keys(new int[] {Emulator.DOWN});
        assertSame(entries[1], menu.getCurrent());
        // Choosing the second entry closes the popup and clears the field, and the same screen
        // stays current.
        Emulator.keys(new int[] {Emulator.SELECT});
        assertNull(form.popup);
        assertEquals("", code.getValue());
        assertSame(form, AppState.getCurrentScreen());
    }

    @Test
    public void textWrapsToTheWidth() throws Exception {
        // The newline forces a break, whatever room is left on the line.
        TextItem item = new TextItem("Pay your bills and move money between accounts\nAnytime 12345678901234567890");
        // The checks below allow 96 of the 100 pixels for text, so 4 go to padding.
        item.setWidth(100);
        Vector lines = (Vector) Emulator.field(TextItem.class, item, "lines");
        String[] texts = new String[lines.size()];
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < texts.length; i++) {
            ArrayRange line = (ArrayRange) lines.elementAt(i);
            StringBuffer text = new StringBuffer();
            for (int j = 0; j < line.glyphs.length; j++) {
                text.append(line.glyphs[j].character);
            }
            texts[i] = text.toString();
            // Spaces are dropped before comparing, because a break may fall on a space that no
            // line keeps.
            all.append(texts[i].replace(" ", ""));
            assertTrue(texts[i], line.width <= 96);
        }
        assertEquals("Payyourbillsandmovemoneybetweenaccounts" + "Anytime12345678901234567890", all.toString());
        // Each line takes what fits: the next word, or the next digit of the split number, would not.
        // The new line starts the second paragraph, and the long number is split after "Anytime ".
        for (int i = 0; i + 1 < texts.length; i++) {
            String next = texts[i + 1];
            if (texts[i].endsWith("accounts")) {
                assertTrue(next.startsWith("Anytime 1234"));
            } else {
                // After a digit the next line's first digit is the one that did not fit; otherwise
                // it is the next word with its leading space.
                next = Character.isDigit(next.charAt(0)) ? next.substring(0, 1) : " " + next.split(" ")[0];
                assertTrue(TextLayout.measureTextWidth(texts[i] + next, 0) > 96);
            }
        }
        assertTrue(texts.length > 4);
        // Each line takes the font height plus 2 pixels.
        assertEquals(item.paddingTop + item.paddingBottom + texts.length * (TextLayout.getFontHeight() + 2),
            item.getPreferredHeight());
    }

    @Test
    public void narrowRoomsKeepTheirText() throws Exception {
        // Where at most three letters fit, a long word is split all the same.
        TextItem item = new TextItem("Accounts");
        // Room for "Acc" plus the 4 pixels of padding.
        item.setWidth(TextLayout.measureTextWidth("Acc", 0) + 4);
        Vector lines = (Vector) Emulator.field(TextItem.class, item, "lines");
        assertTrue(lines.size() >= 3);
        // The ellipsis fits in the room too, and a character past the font's table is a space.
        assertTrue(TextLayout.truncateText("Pay your bills and move money", 0, 60).width <= 60);
        assertEquals(TextLayout.measureWidth("5 ", 0), TextLayout.measureWidth("5\u20ac", 0));
    }

    @Test
    public void newListItemsAndASingleOptionAreChosen() throws Exception {
        Vector first = new Vector();
        first.addElement("A");
        first.addElement("B");
        SelectableList list = new SelectableList(first);
        list.setItems(new Vector());
        // Replacing the items with an empty list leaves nothing to focus.
        assertEquals(0, list.focusCursor.count());
        final boolean[] run = {false};
        SoftKeyMenu menu = new SoftKeyMenu();
        menu.setOptions(new Submittable[] {new Submittable() {
            public String getLabel() {
                return "Go";
            }

            public void submit() {
                run[0] = true;
            }
        }});
        // The key code depends on SoftKeyMenu.isSwapped(). With a single option the key runs it
        // directly, and the test expects no choice to be made first.
        menu.handleKey(SoftKeyMenu.isSwapped() ? 16 : 15);
        assertTrue(run[0]);
    }
}
