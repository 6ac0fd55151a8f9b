package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serializes a value and reports its encoded size.
 */
public interface Serializer {
    void encodeTo(HessianOutput output) throws IOException;

    int compareTo(Object value);

    void writeTo(OutputStream stream);
}
