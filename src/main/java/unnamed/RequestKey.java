package unnamed;

import java.util.Hashtable;

public final class RequestKey {

  public int requestType;
  public int secondaryKey;
  public boolean flagA;
  public boolean flagB;
  public Hashtable attributes;

  public RequestKey(final int requestType, final int secondaryKey, final Hashtable attributes) {
    this(requestType, secondaryKey, attributes, true, true);
  }

  public RequestKey(final int requestType, final int secondaryKey, final Hashtable attributes,
                      final boolean flagA, final boolean flagB) {
    this.requestType = requestType;
    this.secondaryKey = secondaryKey;
    this.attributes = attributes;

    this.flagA = flagA;
    this.flagB = flagB;
  }

  /**
   * Null attributes equal only null attributes. hashCode is not overridden, so hash-based lookups
   * may miss equal keys.
   */
  public boolean equals(final Object param) {
    if (param == null || !(param instanceof RequestKey)) {
      return false;
    }
    RequestKey o2 = (RequestKey) param;

    boolean result = this.requestType == o2.requestType &&
                     this.secondaryKey == o2.secondaryKey &&
                     this.flagA == o2.flagA &&
                     this.flagB == o2.flagB;
    if (result) {
      if (this.attributes != null && o2.attributes != null) {
        result = this.attributes.equals(o2.attributes);
      } else {
        result = this.attributes == o2.attributes;
      }
    }

    return result;
  }

}
