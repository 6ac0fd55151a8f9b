package unnamed;

/**
 * Result of one history fetch: its version, plus a balance and a page that may be null.
 */
public final class SyncResult {

  public long version = 0L;
  public BalanceInfo balance = null;
  public HistoryPage history = null;

}
