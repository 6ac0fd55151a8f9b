/*
 * Represents a financial institution in three forms. One is a compact binary form holding only the
 * id and name, written by writeTo and read back by readBinary. Another is a typed map written by
 * encodeTo. The last is a decoded Hashtable turned into an object by fromHashtable, which
 * readSerialized reaches through ObjectReader. Because the binary form leaves out supportNumber
 * and primary, readBinary returns them as null and false. compareTo orders institutions by name.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A financial institution.
 */
public final class FinancialInstitution extends BaseModel {

  public String name;
  public PhoneNumber supportNumber;

  private boolean primary;

  /**
   * Writes a long id and then a modified-UTF name, and flushes so the bytes reach the stream; any
   * IOException is rethrown unchecked.
   */
  public void writeTo(final OutputStream os) {
    try {
      DataOutput out = new DataOutputStream(os);
      out.writeLong(this.financialInstitutionId);
      out.writeUTF(this.name);
      os.flush();
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  public static FinancialInstitution readBinary(final InputStream is) {
    try {
      DataInput in = new DataInputStream(is);
      FinancialInstitution institution = new FinancialInstitution();
      institution.financialInstitutionId = in.readLong();
      // Reads back in the same order writeTo used: the long id first, then the UTF name.
      institution.name = in.readUTF();
      return institution;
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  public static FinancialInstitution readSerialized(final InputStream is) {
    ObjectReader reader = new ObjectReader(is);
    Hashtable table;
    try {
      table = (Hashtable) reader.readObject();
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
    return fromHashtable(table);
  }

  // ----------------------------------------------------------
  // Hessian.
  // ----------------------------------------------------------

  public void encodeTo(final HessianOutput out) throws IOException {
    // The map keys are financialInstitutionId, displayName, supportNumber and
    // isPrimaryFinancialInstitution; supportNumber must be non-null.
    out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletFinancialInstitution");
    out.writeStringValue("financialInstitutionId");
    out.writeLong(this.financialInstitutionId);
    out.writeStringValue("displayName");
    out.writeStringValue(this.name);
    out.writeStringValue("supportNumber");
    this.supportNumber.encodeTo(out);
    out.writeStringValue("isPrimaryFinancialInstitution");
    out.writeBoolean(this.primary);
    out.endMap();
  }

  public static FinancialInstitution fromHashtable(final Hashtable table) {
    FinancialInstitution institution = new FinancialInstitution();
    // The map key displayName fills name.
    institution.financialInstitutionId = (Long) table.get("financialInstitutionId");
    institution.name = (String) table.get("displayName");
    institution.supportNumber = PhoneNumber.fromHashtable((Hashtable) table.get("supportNumber"));
    // This key must be present, because its Boolean is unboxed.
    institution.primary = ((Boolean) table.get("isPrimaryFinancialInstitution")).booleanValue();
    return institution;
  }

  public int compareTo(final Object otherObj) {
    final FinancialInstitution other = (FinancialInstitution) otherObj;
    // Both names must be non-null.
    return this.name.compareTo(other.name);
  }

  public static FinancialInstitution[] copyArray(final FinancialInstitution[] original) {
    return (FinancialInstitution[]) ArrayUtils.copyOf(original);
  }

  /**
   * The primary flag is left out of this text.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("MidletFinancialInstitution[");
    sb.append("displayName=" + this.name);
    sb.append(",financialInstitutionId=" + this.financialInstitutionId);
    sb.append(",supportNumber=" + this.supportNumber);
    sb.append("]");
    return sb.toString();
  }

}
