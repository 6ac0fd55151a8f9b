package unnamed;

/**
 * Base class for data entries that should be timestamped.
 */
public abstract class TimedEntry extends BaseModel
{
    /**
     * A flag; transfers use it as the receipt message flag.
     */
	public boolean marked = false;
	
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
