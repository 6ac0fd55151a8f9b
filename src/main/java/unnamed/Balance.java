/*
 * Builds a label/value set from a decoded Hashtable and writes it back as a "Balance" map, sending
 * labels and values each as a Vector under the same keys that fromHashtable reads.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A set of labelled values, such as the attributes of a balance, offer or reward; values[i]
 * belongs to labels[i].
 */
public final class Balance {
    public Object[] labels = new Object[0];
    public Object[] values = new Object[0];

    public static Balance fromHashtable(Hashtable table) {
        Balance balance = new Balance();
        Vector labels = (Vector) table.get("labels");
        Vector values = (Vector) table.get("values");
        // copyInto needs a target at least as large as the Vector, so each array is sized from its
        // own Vector before copying.
        balance.labels = new Object[labels.size()];
        labels.copyInto(balance.labels);
        balance.values = new Object[values.size()];
        values.copyInto(balance.values);
        return balance;
    }

    public final void encodeTo(HessianOutput out) throws IOException {
        out.writeTypeHeader("Balance");
        out.writeStringValue("labels");
        out.writeObject(MoneyUtil.toVector(labels));
        out.writeStringValue("values");
        out.writeObject(MoneyUtil.toVector(values));
        out.endMap();
    }
}
