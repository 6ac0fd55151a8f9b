/*
 * Holds one account history entry (date, amount, description) and converts it to and from wire
 * forms. encodeTo writes it as a typed map, writeTo wraps that for a raw stream, and fromHashtable
 * rebuilds an item from a decoded map.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * An entry in an account's history.
 */
public final class AccountHistoryItem implements Serializer {

  public String date;
  public Amount amount;
  public String description;

  /**
   * Any IOException from encoding is rethrown unchecked as a NestedRuntimeException, so callers
   * need no throws clause.
   */
  public void writeTo(final OutputStream os) {
    HessianOutput out = new HessianOutput(os);
    try {
      encodeTo(out);
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Writes the type header, then key/value pairs in the order date, amount, description, then
   * closes the map; amount must be non-null here.
   */
  public void encodeTo(final HessianOutput out) throws IOException {
    out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletAccountHistoryItem");
    out.writeStringValue("date");
    out.writeStringValue(this.date);
    out.writeStringValue("amount");
    this.amount.encodeTo(out);
    out.writeStringValue("description");
    out.writeStringValue(this.description);
    out.endMap();
  }

  public static AccountHistoryItem fromHashtable(final Hashtable table) {
    final AccountHistoryItem item = new AccountHistoryItem();
    item.date = (String) table.get("date");
    Hashtable amount;
    // A missing "amount" key leaves item.amount null, while missing date or description simply
    // come back as null strings.
    if ((amount = (Hashtable) table.get("amount")) != null)
      item.amount = Amount.fromHashtable(amount);
    item.description = (String) table.get("description");
    return item;
  }

  /**
   * Orders two items by their toString text, so date, then amount, then description decide the
   * order; o must be an AccountHistoryItem.
   */
  public int compareTo(Object o) {
    return this.toString().compareTo(((AccountHistoryItem) o).toString());
  }

  /**
   * compareTo orders items by this text, so changing its format changes their sort order.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("MidletAccountHistoryItem[");
    sb.append("date=" + this.date);
    sb.append(",amount=" + this.amount);
    sb.append(",description=" + this.description);
    sb.append("]");
    return sb.toString();
  }

}
