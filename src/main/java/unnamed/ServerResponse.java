/*
 * Result of a remote model call, made of a numeric responseCode and a Hashtable of parameters.
 * fromHashtable builds one from decoded fields, put and get access the parameters, and isSuccess
 * classifies the code. equals and hashCode compare the toString text, which includes the whole
 * parameter table.
 */
package unnamed;

import java.util.Hashtable;

/** A message passing structure for remote model calls. */
public final class ServerResponse {

  public int responseCode = 0;

  private Hashtable parameters = new Hashtable();

  /** Construct a blank response. */
  public ServerResponse() {
    
  }

  private ServerResponse(int code) {
    this.responseCode = code;
  }
  
  public final boolean equals(Object obj) {
    return (obj instanceof ServerResponse) && this.toString().equals(obj.toString());
  }

  public final String toString() {
    StringBuffer out = new StringBuffer();

    out.append("RemoteModelResponse[");
    out.append("responseCode=" + responseCode);
    out.append(",parameters=" + parameters);
    out.append("]");

    return out.toString();
  }

  public final int hashCode() {
    return toString().hashCode();
  }

  public static ServerResponse fromHashtable(Hashtable fields) {
    // responseCode must be an Integer. A missing key throws NullPointerException when unboxed.
    int code = ((Integer) fields.get("responseCode")).intValue();

    ServerResponse response = new ServerResponse(code);
    // Replaces the empty table with the decoded one, so the fields must carry parameters for get
    // and put to work.
    response.parameters = (Hashtable) fields.get("parameters");

    return response;
  }

  /** A general parameter setter method.
      @param key a descriptor of this parameter.
      @param object any object dependent on key. */
  public final void put(String key, Object object) {
    parameters.put(key, object);
  }
  
  public final Object get(String key) {
    return parameters.get(key);
  }

  public final boolean isSuccess() {
    boolean success;

    // Only 600, 601 and 602 count as success. Any other code, including the 0 of a blank response,
    // is failure.
    switch (responseCode) {
    case 601:
      success = true;
      break;
    case 602:
      success = true;
      break;
    case 600:
      success = true;
      break;
    default:
      success = false;
    }
    
    
    
    return success;
  }

}
