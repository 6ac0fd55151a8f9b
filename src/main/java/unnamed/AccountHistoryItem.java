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

  public void writeTo(final OutputStream os) {
    HessianOutput ho = new HessianOutput(os);
    try {
      encodeTo(ho);
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Throws a NullPointerException when amount is null, which fromHashtable leaves null whenever
   * the table has no "amount" entry.
   */
  public void encodeTo(final HessianOutput ho) throws IOException {
    ho.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletAccountHistoryItem");
    ho.writeStringValue("date");
    ho.writeStringValue(this.date);
    ho.writeStringValue("amount");
    this.amount.encodeTo(ho);
    ho.writeStringValue("description");
    ho.writeStringValue(this.description);
    ho.endMap();
  }

  public static AccountHistoryItem fromHashtable(final Hashtable h) {
    final AccountHistoryItem o = new AccountHistoryItem();
    o.date = (String) h.get("date");
    Hashtable amount;
    if ((amount = (Hashtable) h.get("amount")) != null)
      o.amount = Amount.fromHashtable(amount);
    o.description = (String) h.get("description");
    return o;
  }

  /**
   * Orders two items by their toString text, so date, then amount, then description decide the
   * order; o must be an AccountHistoryItem.
   */
  public int compareTo(Object o) {
    return this.toString().compareTo(((AccountHistoryItem) o).toString());
  }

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
