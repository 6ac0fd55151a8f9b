package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * This bean contains the bill details. 
 *
 */
public final class Bill extends BaseModel {

	/**
	 * The bill ID.
	 */
	public long id;
	
	/**
	 * The ID of the biller that sent the bill.
	 */
	public long billerId;

	/**
	 * The name of the biller that sent the bill.
	 */
	public String billerName;
	
	/**
	 * Amount that needs to be paid on the bill.
	 */
	public Amount amount;
	
	/**
	 * Due date of the bill.
	 */
	public String dueDate;

	/**
	 * Equality and hashCode both go through toString, so they agree. They cover every field,
	 * including financialInstitutionId from the base class.
	 */
	public final boolean equals(final Object obj) {
		return (obj instanceof Bill) && this.toString().equals(obj.toString());
	}
	
	public final String toString(){
		final StringBuffer sb = new StringBuffer();
		sb.append("MidletBill[");
		sb.append("id=" + id);
		sb.append(",financialInstitutionId=" + financialInstitutionId);
		sb.append(",billerId=" + billerId);
		sb.append(",billerName=" + billerName);
		sb.append(",amount=" + amount);
		sb.append(",dueDate=" + dueDate);
		sb.append("]");
		return sb.toString();
	}

	public final int hashCode() {
		return this.toString().hashCode();
	}
	
	/**
	 * Field order is the stored format and must match readFrom exactly. A null billerName, amount
	 * or dueDate throws NullPointerException.
	 */
	public final void writeTo(final OutputStream os) {
		try {
			final DataOutputStream out = new DataOutputStream(os);
			out.writeLong(id);
			out.writeLong(billerId);
			out.writeUTF(billerName);
			amount.writeTo(out);
			out.writeUTF(dueDate);
			out.writeLong(financialInstitutionId);
			out.flush();
		}
		catch (final IOException ioe) {
			throw new NestedRuntimeException(ioe);
		}
	}

	public final static Bill readFrom(final InputStream is) {
		try {
			final DataInputStream in = new DataInputStream(is);
			final Bill bill = new Bill();
			bill.id = in.readLong();
			bill.billerId=in.readLong();
			bill.billerName = in.readUTF();
			// Amount reads straight from the underlying stream, so it sits between billerName and
			// dueDate in the byte sequence.
			bill.amount = Amount.readFrom(is);
			bill.dueDate = in.readUTF();
			bill.financialInstitutionId = in.readLong();
			return bill;
		}
		catch (final IOException ioe) {
			throw new NestedRuntimeException(ioe);
		}
	}
	
    public final void encodeTo(final HessianOutput stream) throws IOException {
        stream.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletBill");
        stream.writeStringValue("id");
        stream.writeLong(id);
        stream.writeStringValue("billerId");
        stream.writeLong(billerId);
        stream.writeStringValue("billerName");
        stream.writeStringValue(billerName);
        stream.writeStringValue("amount");
        amount.encodeTo(stream);
        stream.writeStringValue("dueDate");
        stream.writeStringValue(dueDate);
        stream.writeStringValue("financialInstitutionId");
        stream.writeLong(financialInstitutionId);
        stream.endMap();
    }
    
    /**
     * Creates an instance from its Hessian map representation.
     * 
     * @return the instance built from the map.
     */
    public final static Bill fromHashtable(final Hashtable table) {
        // Missing numeric keys throw NullPointerException. The "amount" entry must itself be a
        // nested map.
        final Bill bill = new Bill();
        bill.id = ((Long)table.get("id")).longValue();
        bill.billerId = ((Long)table.get("billerId")).longValue();
        bill.billerName = (String)table.get("billerName");
        bill.amount = Amount.fromHashtable((Hashtable)table.get("amount"));
        bill.dueDate = (String)table.get("dueDate");
        bill.financialInstitutionId = ((Long)table.get("financialInstitutionId")).longValue();
        return bill;
    }
    
    /**
     * Null and empty arrays are returned as they are; otherwise a copy is returned.
     */
    public final static Bill[] copyArray(final Bill[]array) {
        if (array == null || array.length == 0) {
            return array;
        }
        return (Bill[])ArrayUtils.copyOf(array);
    }
    
	/**
	 * Compares two instances of bills based on their bill due date.
	 * 
     * @param o
     *            the other bill to compare to this.
     * @return 0 if the due dates are equal, 1 if this instance's due date is
     *         later than other, or -1 if this instance's due date is earlier
     *         than other.
	 */
	public final int compareTo(final Object o) {
		final Bill bill = (Bill) o;
		
		final String compare = bill.dueDate;

		// Due dates are split into three parts on "/"
		final String[] compareDue = {
			compare.substring(0, compare.indexOf("/")), 
			compare.substring(compare.indexOf("/") + 1,
					compare.indexOf("/", compare.indexOf("/") + 1)),
			compare.substring(compare.indexOf("/", compare.indexOf("/")
					+ 1) + 1) };

		final String[] billDue = {
			this.dueDate.substring(0, this.dueDate.indexOf("/")), 
			this.dueDate.substring(this.dueDate.indexOf("/") + 1,
					this.dueDate.indexOf("/", this.dueDate
							.indexOf("/") + 1)),
			this.dueDate.substring(this.dueDate.indexOf("/", this.dueDate
					.indexOf("/") + 1) + 1) };
		

		return compareDates(billDue, compareDue);
	}

	private static int compareDates(final String[] date1, final String[] date2) {
		// Both arrays are built with three parts, so this check cannot fail for callers in this
		// class.
		if ((date2.length != 3) || (date1.length != 3)) { // each date must have three parts
			throw new RuntimeException("Date not in correct format");
		} else {
			// Due dates are month/day/year (3/28/2025): year, then month, then day decide the order.
			final int month1 = Integer.parseInt(date1[0]);
			final int day1 = Integer.parseInt(date1[1]);
			final int year1 = Integer.parseInt(date1[2]);
	
			final int month2 = Integer.parseInt(date2[0]);
			final int day2 = Integer.parseInt(date2[1]);
			final int year2 = Integer.parseInt(date2[2]);
	
			if ((year1 == year2) && (month1 == month2) && (day1 == day2)) {
				return 0;
			} else if ((year1 < year2) 
					|| ((year1 == year2) && ((month1 < month2) || ((month1 == month2)
					&& (day1 < day2))))) {
				return -1;
			} else {
				return 1;
			}
		}
	}
}
