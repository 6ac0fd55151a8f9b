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
   * The binary form holds only the id and name; supportNumber and primary are not written, and
   * readBinary leaves them unset.
   */
  public void writeTo(final OutputStream os) {
    try {
      DataOutput dos = new DataOutputStream(os);
      dos.writeLong(this.financialInstitutionId);
      dos.writeUTF(this.name);
      os.flush();
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  public static FinancialInstitution readBinary(final InputStream is) {
    try {
      DataInput di = new DataInputStream(is);
      FinancialInstitution o = new FinancialInstitution();
      o.financialInstitutionId = di.readLong();
      o.name = di.readUTF();
      return o;
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * The stream must hold a serialized Hashtable with the Hessian field names read by
   * fromHashtable.
   */
  public static FinancialInstitution readSerialized(final InputStream is) {
    ObjectReader reader = new ObjectReader(is);
    Hashtable h;
    try {
      h = (Hashtable) reader.readObject();
    } catch (IOException e) {
      throw new NestedRuntimeException(e);
    }
    return fromHashtable(h);
  }

  // ----------------------------------------------------------
  // Hessian.
  // ----------------------------------------------------------

  public void encodeTo(final HessianOutput ho) throws IOException {
    ho.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletFinancialInstitution");
    ho.writeStringValue("financialInstitutionId");
    ho.writeLong(this.financialInstitutionId);
    ho.writeStringValue("displayName");
    ho.writeStringValue(this.name);
    ho.writeStringValue("supportNumber");
    this.supportNumber.encodeTo(ho);
    ho.writeStringValue("isPrimaryFinancialInstitution");
    ho.writeBoolean(this.primary);
    ho.endMap();
  }

  /**
   * Throws when "isPrimaryFinancialInstitution" is missing, since the Boolean is unboxed; a
   * missing id instead gives a null Long.
   */
  public static FinancialInstitution fromHashtable(final Hashtable h) {
    FinancialInstitution o = new FinancialInstitution();
    o.financialInstitutionId = (Long) h.get("financialInstitutionId");
    o.name = (String) h.get("displayName");
    o.supportNumber = PhoneNumber.fromHashtable((Hashtable) h.get("supportNumber"));
    o.primary = ((Boolean) h.get("isPrimaryFinancialInstitution")).booleanValue();
    return o;
  }

  /**
   * Orders institutions by display name alone, so two institutions with the same name compare as
   * equal.
   */
  public int compareTo(final Object otherObj) {
    final FinancialInstitution o = (FinancialInstitution) otherObj;
    return this.name.compareTo(o.name);
  }

  public static FinancialInstitution[] copyArray(final FinancialInstitution[] original) {
    return (FinancialInstitution[]) ArrayUtils.copyOf(original);
  }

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
