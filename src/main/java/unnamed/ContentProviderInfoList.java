/*
 * Converts a list of titled groups of content-provider details to and from a keyed map encoding.
 * writeTo wraps a stream in a HessianOutput and delegates to encodeTo, which writes a type header,
 * then each non-null field as its name followed by a length-prefixed list, and closes the map.
 * fromHashtable rebuilds an instance from a Hashtable whose keys match those field names and whose
 * lists arrive as Vectors. equals, hashCode and compareTo all work from the toString rendering, so
 * two instances match exactly when they print the same.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ContentProviderInfoList implements Serializer {
  public String[] subListTitles;
  public ContentProviderDetail[][] providerSubLists;

  /**
   * Any IOException from encoding is rethrown unchecked inside a NestedRuntimeException, so
   * callers need no throws clause.
   */
  public final void writeTo (OutputStream stream) {
    HessianOutput output = new HessianOutput (stream);
    try {
      encodeTo (output);
    } catch (IOException e) {
      throw new NestedRuntimeException (e);
    }
  }

  public final void encodeTo (HessianOutput output)
          throws IOException {
    // A null field is skipped with its key, so fromHashtable leaves that field null again on the
    // way back.
    output.writeTypeHeader (
            "biz.firethorn.ftap.shared.web.mobileclient.MidletContentProviderInfoList");
    if (subListTitles != null) {
      output.writeStringValue ("subListTitles");
      // Each list is opened with its element count and type tag and must be closed by a matching
      // endVector().
      output.writeListBegin (subListTitles.length, "[String");
      for (int i = 0; i < subListTitles.length; i++) {
        output.writeObject (subListTitles[i]);
      }
      output.endVector ();
    }
    if (providerSubLists != null) {
      output.writeStringValue ("providerSubLists");
      output.writeListBegin (providerSubLists.length, "[Object");
      for (int i = 0; i < providerSubLists.length; i++) {
        // Each inner array is written with its own length and closed by endVector() before the next one; a
        // null inner array throws here.
        output.writeListBegin (providerSubLists[i].length, "[MidletContentProviderInfo");
        for (int i2 = 0; i2 < providerSubLists[i].length; i2++) {
          output.writeObject (providerSubLists[i][i2]);
        }
        output.endVector ();
      }
      output.endVector ();
    }
    output.endMap ();
  }

  public static ContentProviderInfoList fromHashtable (Hashtable map) {
    ContentProviderInfoList value = new ContentProviderInfoList ();
    {
      // A missing key leaves the field null; each element is cast to String, so a non-String
      // element throws ClassCastException.
      Vector vector = (Vector) map.get ("subListTitles");
      if (vector != null) {
        String[] array = new String[vector.size ()];
        for (int i = 0; i < vector.size (); i++) {
          array[i] = (String) vector.elementAt (i);
        }
        value.subListTitles = array;
      }
    }
    {
      Vector vector = (Vector) map.get ("providerSubLists");
      if (vector != null) {
        // The outer array has one row per element; a null inner Vector leaves that row null.
        ContentProviderDetail[][] array = new ContentProviderDetail[vector.size ()][];
        for (int i = 0; i < vector.size (); i++) {
          Vector vector2 = (Vector) vector.elementAt (i);
          if (vector2 != null) {
            ContentProviderDetail[] array2 = new ContentProviderDetail[vector2.size ()];
            for (int i2 = 0; i2 < vector2.size (); i2++) {
              // Each inner element must be a Hashtable in the form
              // ContentProviderDetail.fromHashtable decodes.
              array2[i2] = ContentProviderDetail.fromHashtable ((Hashtable) vector2.elementAt (i2));
            }
            array[i] = array2;
          }
        }
        value.providerSubLists = array;
      }
    }
    return value;
  }

  /**
   * Returns 0 when equals holds and -1 otherwise, so the result tells equality only and gives no
   * ordering.
   */
  public final int compareTo (Object value) {
    if (equals (value)) {
      return 0;
    }
    return -1;
  }

  public final boolean equals (Object obj) {
    // Comparing toString output means every title and detail rendering takes part; hashCode hashes
    // the same string, so the two stay consistent.
    if ((obj instanceof ContentProviderInfoList) && toString ().equals (obj.toString ())) {
      return true;
    } else {
      return false;
    }
  }

  public final String toString () {
    StringBuffer buffer = new StringBuffer ();
    // Example: titles {"A","B"} with null providerSubLists render as
    // "MidletContentProviderInfoList[subListTitles=[A,B]"; the two field sections are not
    // separated from each other.
    buffer.append ("MidletContentProviderInfoList[");
    if (subListTitles != null) {
      buffer.append ("subListTitles=[");
      for (int i = 0; i < subListTitles.length; i++) {
        if (i > 0) {
          buffer.append (",");
        }
        buffer.append (subListTitles[i].toString ());
      }
      buffer.append ("]");
    }
    if (providerSubLists != null) {
      buffer.append ("providerSubLists=[");
      for (int i = 0; i < providerSubLists.length; i++) {
        if (i > 0) {
          buffer.append (",");
        }
        buffer.append ("[");
        for (int i2 = 0; i2 < providerSubLists[i].length; i2++) {
          if (i2 > 0) {
            buffer.append (",");
          }
          buffer.append (providerSubLists[i][i2].toString ());
        }
        buffer.append ("]");
      }
      buffer.append ("]");
    }
    return buffer.toString ();
  }

  public final int hashCode () {
    return toString ().hashCode ();
  }
}
