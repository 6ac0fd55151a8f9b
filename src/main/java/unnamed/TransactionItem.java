/*
 * Pairs a transaction's detail with whether it succeeded.
 */
package unnamed;

public final class TransactionItem {
    public TransactionDetail detail;
    public boolean succeeded;

    public final String getDescription() {
        return detail.description;
    }
}
