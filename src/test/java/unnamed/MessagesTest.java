/*
 * Checks Messages in two ways: one formatted text is compared whole, and every main source file is
 * scanned for message ids given to Messages.get, getFormatted or helpers that take ids, each of
 * which is looked up to confirm it has real text. The scan reads raw source with one regular
 * expression, so it only finds an id written as digits directly inside the call. Calls whose id
 * comes from a variable are not seen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Messages: the placeholders filled, and a text in messages.txt for every id the code reads. */
public class MessagesTest {

    @Test
    public void formattingFillsEachPlaceholder() {
        // The Long must come out as the plain digits 8005551234, with no grouping separators, and
        // the name must fill the first placeholder.
        assertEquals("These accounts cannot be used for a transfer. Please call First Bank at 8005551234.",
            Messages.getFormatted(34, new Object[] {"First Bank", new Long(8005551234L)}));
    }

    @Test
    public void everyIdTheCodeReadsHasItsText() throws IOException {
        // Messages.get(n) and getFormatted(n, ...), and the helpers that take ids and call them.
        Pattern read = Pattern.compile("Messages\\.get(Formatted)?\\((\\d+)|buildHelp\\((\\d+), *(\\d+)"
            + "|addCommand\\(\\w+, *\\d+, *(\\d+)|createCommandGroup(Alt)?\\([^,]+, *(\\d+), *(\\d+)");
        // The path is relative, so the test has to run from the project root. Only the files
        // directly in that directory are read, not subdirectories.
        File[] sources = new File("src/main/java/unnamed").listFiles();
        int ids = 0;
        for (int f = 0; f < sources.length; f++) {
            byte[] bytes = new byte[(int) sources[f].length()];
            FileInputStream in = new FileInputStream(sources[f]);
            in.read(bytes);
            in.close();
            String source = new String(bytes, "UTF-8");
            Matcher m = read.matcher(source);
            while (m.find()) {
                // Actions' MESSAGE_n constants, and lookups whose result is dropped, show nothing.
                String line = source.substring(source.lastIndexOf('\n', m.start()) + 1, source.indexOf('\n', m.start()));
                // Forty characters before the match are searched for MESSAGE_, so a constant
                // assigned from Messages.get is skipped. So is a line that holds only a bare
                // Messages.get(n); statement.
                if (source.substring(Math.max(0, m.start() - 40), m.start()).indexOf("MESSAGE_") >= 0
                        || line.trim().matches("Messages\\.get\\(\\d+\\);")) {
                    continue;
                }
                // Group 1 is "Formatted", 2 is the get id, 3 and 4 are buildHelp's ids, 5 is
                // addCommand's, 6 is "Alt" and 7 and 8 are createCommandGroup's. Group 6 is
                // skipped because it holds no digits, and groups that did not take part in the
                // match are null.
                for (int g = 2; g <= m.groupCount(); g++) {
                    if (g == 6 || m.group(g) == null) {
                        continue;
                    }
                    int id = Integer.parseInt(m.group(g));
                    String text = Messages.get(id);
                    String where = sources[f].getName() + ": message " + id;
                    assertNotNull(where, text);
                    // Text that is blank or reads "Not used" counts as missing.
                    assertFalse(where, text.trim().length() == 0 || text.equals("Not used"));
                    // Only getFormatted matches are checked this way: text that still holds a '{'
                    // after being formatted with three arguments fails.
                    assertTrue(where, m.group(1) == null
                        || Messages.getFormatted(id, new Object[] {"a", "b", "c"}).indexOf('{') < 0);
                    ids++;
                }
            }
        }
        // The floor catches a pattern that quietly stops matching after a change in how ids are
        // passed.
        assertTrue(ids > 200);
    }
}
