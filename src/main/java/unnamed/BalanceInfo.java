/*
 * Carries an account's financialInstitutionId, accountId and a Balance of attributes between the
 * client and a remote map format. encodeTo writes a typed Hessian map of named fields, with
 * attributes nested. fromHashtable reads the same keys back from a decoded table. equals and
 * hashCode work on the toString text.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class BalanceInfo extends BaseModel {
  private long accountId;
  public Balance attributes = new Balance();

  public final boolean equals(Object obj) {
    // Two instances are equal when their rendered text matches, which covers both ids and whatever
    // Balance.toString shows.
    return (obj instanceof BalanceInfo) && toString().equals(obj.toString());
  }

  public final String toString() {
    StringBuffer out = new StringBuffer();

    out.append("MidletFlexibleInfo[");
    out.append("financialInstitutionId=" + financialInstitutionId);
    out.append(",accountId=" + accountId);
    out.append(",attributes=" + attributes);
    out.append("]");

    return out.toString();
  }

  public final int hashCode() {
    return toString().hashCode();
  }

  public final int compareTo(Object hint) {
    return 0;
  }

  public final void encodeTo(HessianOutput out) throws IOException {
    out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletFlexibleInfo");

    // Each field is written as a name then a value, and these names must match the keys
    // fromHashtable reads.
    out.writeStringValue("financialInstitutionId");
    out.writeLong(financialInstitutionId);

    out.writeStringValue("accountId");
    out.writeLong(accountId);

    out.writeStringValue("attributes");
    this.attributes.encodeTo(out);
    out.endMap();
  }

  public static BalanceInfo fromHashtable(Hashtable fields) {
    BalanceInfo info = new BalanceInfo();

    // Both ids must be present as Long. A missing key makes the unboxing throw
    // NullPointerException, and another type throws ClassCastException.
    info.accountId = ((Long) fields.get("accountId")).longValue();
    info.financialInstitutionId = ((Long) fields.get("financialInstitutionId"))
        .longValue();
    Hashtable attributes = (Hashtable) fields.get("attributes");
    // Without attributes, the empty Balance from the field initializer is kept.
    if (attributes != null) {
      info.attributes = Balance.fromHashtable(attributes);
    }

    return info;
  }

  public final void writeTo(OutputStream out) {
    HessianOutput o = new HessianOutput(out);
    try {
      encodeTo(o);
    } catch (IOException e) {
      // Wraps the IOException unchecked so that writeTo declares no checked exception.
      throw new NestedRuntimeException(e);
    }
  }
}
