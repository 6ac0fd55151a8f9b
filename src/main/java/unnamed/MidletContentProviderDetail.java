/*
 * Describes a content provider's information text, phone number and logo bytes for one financial
 * institution. encodeTo and fromHashtable give it a keyed map form, and writeTo gives it a binary
 * form. equals compares every field, with the logo compared by content. hashCode hashes toString,
 * which prints the same fields with the logo as hex, so the two agree.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class MidletContentProviderDetail implements Serializer {
	public PhoneNumber phoneNumber = new PhoneNumber();
	public String informationText = null;
	private long financialInstitutionId = 0;
	public byte[] logoData = null;

	public final int compareTo(Object o) {
		MidletContentProviderDetail other;

		// Orders by informationText and then by phone number. A null
		// argument throws, and a null informationText on this object also throws.
		if ((other = (MidletContentProviderDetail) o) == null)
			throw new IllegalArgumentException("null passed to "
					+ "MidletContentProviderDetail.compareTo().");
		// The identity and equals check comes first, so two equal objects return 0 even when
		// informationText is null.
		if ((this == other) || equals(other))
			return 0;

		int result;
		if ((result = informationText.compareTo(other.informationText)) != 0)
			return result;

		return phoneNumber.compareTo(other.phoneNumber);
	}

	public final void encodeTo(HessianOutput out) throws IOException {
		out
				.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletContentProviderDetail");
		out.writeStringValue("financialInstitutionId");
		out.writeLong(financialInstitutionId);
		out.writeStringValue("informationText");
		out.writeStringValue(informationText);
		// The key here is informationPhoneNumber, not phoneNumber, and fromHashtable reads the
		// same key.
		out.writeStringValue("informationPhoneNumber");
		phoneNumber.encodeTo(out);
		out.writeStringValue("logoData");
		out.writeBytes(logoData);
		out.endMap();
	}

	/**
	 * Each key must be present with the right type. A missing financialInstitutionId throws
	 * NullPointerException when unboxed, and a value of the wrong type throws ClassCastException.
	 */
	public static MidletContentProviderDetail fromHashtable(Hashtable table) {
		MidletContentProviderDetail detail = new MidletContentProviderDetail();
		detail.financialInstitutionId = ((Long) table.get("financialInstitutionId")).longValue();
		detail.informationText = (String) table.get("informationText");
		detail.phoneNumber = PhoneNumber.fromHashtable((Hashtable) table.get("informationPhoneNumber"));
		detail.logoData = (byte[]) table.get("logoData");

		return detail;
	}

	/**
	 * Writes the institution id, the text in modified UTF-8, the phone number only when present,
	 * then the logo length and bytes. informationText and logoData must not be null, because
	 * writeUTF and the length read would throw. The stream is not flushed here.
	 */
	public final void writeTo(OutputStream stream) {
		try {
			DataOutputStream out = new DataOutputStream(stream);
			out.writeLong(financialInstitutionId);
			out.writeUTF(informationText);

			if (phoneNumber != null)
				phoneNumber.writeTo(stream);

			out.writeInt(logoData.length);
			out.write(logoData);

		} catch (IOException e) {
			throw new NestedRuntimeException(e);
		}
	}

	public final boolean equals(Object o) {
		// The only supertype is Object, so this is an identity check.
		if (super.equals(o))
			return true;

		if (!(o instanceof MidletContentProviderDetail))
			return false;
		MidletContentProviderDetail other = (MidletContentProviderDetail) o;
		if (financialInstitutionId != other.financialInstitutionId)
			return false;

		if (phoneNumber != null) {
			if (other.phoneNumber == null)
				return false;
			if (!phoneNumber.equals(other.phoneNumber))
				return false;

		} else if (other.phoneNumber != null)
			return false;

		if (informationText != null) {
			if (other.informationText == null)
				return false;
			if (!informationText.equals(other.informationText))
				return false;

		} else if (other.informationText != null)
			return false;
		// Logo bytes are compared by content, as toString (and so hashCode) prints them.
		if (!ArrayUtils.areEqual(logoData, other.logoData))
			return false;

		return true;
	}

	public final int hashCode() {
		return toString().hashCode();
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MidletContentProviderDetail[");
		buffer.append("financialInstitutionId=" + financialInstitutionId);
		buffer.append(",informationText=" + informationText);
		buffer.append(",informationPhoneNumber=" + phoneNumber);
		buffer.append(",logoData=" + (logoData == null ? null : ArrayUtils.toHexString(logoData)));
		buffer.append("]");

		return buffer.toString();
	}
}
