package unnamed;

/**
 * Base class for data entries that should be timestamped.
 */
public abstract class TimedEntry extends BaseModel
{
    /**
     * Transfers and bill payments send it to the server as receiptMessageNeeded.
     */
	public boolean receiptMessageNeeded = false;
	
    /**
     * Taken from a stored sequence when the entry is first sent; -1 until then.
     */
	public long clientTransactionId = -1;

	/**
	 * Returns true if this item has no client transaction id yet.
	 * 
	 * @return true if this item has no client transaction id yet.
	 */
	public final boolean hasNoClientTransactionId() {
		// -1 is the "unset" value assigned at construction.
		return clientTransactionId == -1;
	}
}
