/*
 * Describes a request to a remote model as a type number plus named parameters, which encodeTo
 * sends as a keyed map. The predicates below sort request types into groups by fixed numbers.
 * equals and hashCode both compare the printed type and parameter table.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class RemoteModelRequest implements Serializer {
    public int requestType;
    /**
     * encodeTo writes the whole table as one object, and it never holds null values because
     * putParameter drops them.
     */
    private Hashtable parameters = new Hashtable();

    public RemoteModelRequest() {
    }

    public RemoteModelRequest(int requestType) {
        this.requestType = requestType;
    }

    public final boolean equals(Object o) {
        // Parameter values count toward equality only through their toString output.
        return ((o instanceof RemoteModelRequest)
                && toString().equals(o.toString()));
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("RemoteModelRequest[");
        buffer.append("requestType=" + requestType);
        buffer.append(",parameters=" + parameters);
        buffer.append("]");

        return buffer.toString();
    }

    public final int hashCode() {
        return toString().hashCode();
    }

    public final void encodeTo(HessianOutput out) throws IOException {
        out
                .writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.RemoteModelRequest");
        out.writeStringValue("requestType");
        out.writeInt(requestType);
        out.writeStringValue("parameters");
        out.writeObject(parameters);
        out.endMap();
    }

    public final void putParameter(String name, Object value) {
        // A null value is skipped because Hashtable rejects null values. A repeated name replaces
        // the earlier value, and a null name would throw.
        if (value != null)
            parameters.put(name, value);
    }

    public final int compareTo(Object o) {
        throw new RuntimeException("not implemented");
    }

    public final void writeTo(OutputStream stream) {
        throw new RuntimeException("not implemented");
    }

    public final boolean isRetryable() {
        // A request is retryable when it is actionable and not one of the pending-status types 101,
        // 210 and 213.
        return (isActionable() && !isPendingStatus());
    }

    public final boolean isPendingStatus() {
        // 101 is sent at start, before the PIN opens the encrypted records (cacheVersion, requestId, dst).
        return ((requestType == 101) || (requestType == 210) || (requestType == 213));
    }

    public final boolean isActionable() {
        return ((requestType != 215)
                && (requestType != 216)
                && (requestType != 222)
                && (requestType != 217));
    }

    /**
     * Excludes the same types as isActionable plus type 100, so every non-actionable type and type
     * 100 give false.
     */
    public final boolean isNotCancelable() {
        return ((requestType != 215)
                && (requestType != 216)
                && (requestType != 222)
                && (requestType != 217) 
                && (requestType != 100));
    }
}
