/*
 * Lazily loads numbered strings from the /messages.txt resource on first use and returns them by
 * index, filling {n} placeholders from an argument array.
 */
package unnamed;

import java.io.InputStream;

public final class Messages {
  private static Messages instance = null;
  private String[] messages = null;

  private Messages() {

  }

  private static Messages getInstance() {
    if (instance == null) {
      instance = new Messages();
      instance.loadMessages("/messages.txt");
    }

    return instance;
  }

  /**
   * The first line gives the entry count, and each later line is one entry. A backslash followed
   * by n becomes a newline, a backslash with any other character drops both, and carriage returns
   * are skipped. For example, a count line of 2 followed by the lines Hi and A backslash n B gives
   * the entries Hi and a two-line A/B.
   */
  private void loadMessages(String path) {

    InputStream stream = getClass().getResourceAsStream(path);

    StringBuffer buffer = new StringBuffer();
    int index = 0;
    int c = 0;

    boolean isFirst = true;

    try {
      while ((c = stream.read()) != -1) {
        if (c == '\\') {
          c = stream.read();
          if (c == 'n') {
            buffer.append('\n');
          }

          continue;
        } else if (c == '\r') {
          continue;
        } else if (c == '\n') {
          if (isFirst) {
            isFirst = false;
            messages = new String[Integer.parseInt(buffer.toString())];
          } else {
            messages[index++] = buffer.toString();
          }

          buffer = new StringBuffer();
          continue;
        }

        buffer.append((char) c);
      }

      // flush last buffer
      if (buffer.length() > 0) messages[index] = buffer.toString();

    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        stream.close();
      } catch (Exception ex) {
      }
    }
  }

  public static String get(int key) {
    Messages messages = getInstance();

    String[] data = messages.messages;
    // The array stays null when the resource could not be read up to the count line, and then
    // every call throws.
    if (data == null) throw new RuntimeException("Message system not initialized");

    // Out-of-range keys give null, not an exception.
    if (key >= data.length || key < 0) return null;

    return data[key];
  }

  public static String getFormatted(int key, Object[] args) {
    String message = get(key);

    return format(message, args);
  }

  /**
   * Each {n} is replaced by args[n].toString(), so Sent {0} to {1} with args 5 and x gives Sent 5
   * to x.
   */
  private static String format(String message, Object[] args) {
    StringBuffer buffer = new StringBuffer();

    int i = 0;
    char c = ' ';
    int idx = 0;

    while (i < message.length()) {

      c = message.charAt(i);
      if (c == '{') {

        idx = i;
        while (message.charAt(idx) != '}') ++idx;

        String number = message.substring(i + 1, idx);
        int target = Integer.parseInt(number);
        buffer.append(args[target].toString());

        // Jumps to the closing brace; the ++i below then resumes after it.
        i = idx;
      } else {
        buffer.append(c);
      }

      ++i;
    }

    return buffer.toString();
  }
}
