package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One page of an account's history. A status of "notSupported", "error" or "empty" replaces the
 * items; any other status means the page holds them.
 */
public final class HistoryPage {
    public String status;
    public AccountHistoryItem[] items;
    public long date;
    public String title;
    public Amount balance;

    /**
     * A missing items or date entry throws NullPointerException before the page is returned. Items
     * keep the order of the Vector, and status is not checked here.
     */
    public static HistoryPage fromHashtable(Hashtable table) {
        HistoryPage page = new HistoryPage();
        page.status = (String) table.get("status");
        Vector items = (Vector) table.get("items");
        page.items = new AccountHistoryItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            page.items[i] = AccountHistoryItem.fromHashtable((Hashtable) items.elementAt(i));
        }
        page.date = ((Long) table.get("date")).longValue();
        page.title = (String) table.get("title");
        page.balance = Amount.fromHashtable((Hashtable) table.get("balance"));
        return page;
    }
}
