/*
 * Identifies a request by its type, history mode, two flags and an optional attribute table, with
 * value-based equality.
 */
package unnamed;

import java.util.Hashtable;

public final class RequestKey {

  public int requestType;
  public int historyMode;
  public boolean async;
  public boolean flagB;
  public Hashtable attributes;

  public RequestKey(final int requestType, final int historyMode, final Hashtable attributes) {
    // This constructor sets both async and flagB to true.
    this(requestType, historyMode, attributes, true, true);
  }

  public RequestKey(final int requestType, final int historyMode, final Hashtable attributes,
                      final boolean async, final boolean flagB) {
    this.requestType = requestType;
    this.historyMode = historyMode;
    this.attributes = attributes;

    this.async = async;
    this.flagB = flagB;
  }

  public boolean equals(final Object param) {
    if (param == null || !(param instanceof RequestKey)) {
      return false;
    }
    RequestKey o2 = (RequestKey) param;

    boolean result = this.requestType == o2.requestType &&
                     this.historyMode == o2.historyMode &&
                     this.async == o2.async &&
                     this.flagB == o2.flagB;
    if (result) {
      // When both tables exist they are compared with Hashtable.equals; otherwise both must be
      // null to match.
      if (this.attributes != null && o2.attributes != null) {
        result = this.attributes.equals(o2.attributes);
      } else {
        result = this.attributes == o2.attributes;
      }
    }

    return result;
  }

}
