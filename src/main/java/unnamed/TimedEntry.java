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
     * The timestamp of an entry; transfers use it as the client transaction ID.
     */
	public long timestamp = -1;

	/**
	 * Returns true if this item has no timestamp.
	 * 
	 * @return true if this item has no timestamp.
	 */
	public final boolean hasNoTimestamp() {
		// -1 is the "unset" value assigned at construction.
		return timestamp == -1;
	}
}
