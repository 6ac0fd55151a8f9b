package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a value in its Hessian and binary forms and orders values of the same type.
 */
public interface Serializer {
    void encodeTo(HessianOutput output) throws IOException;

    int compareTo(Object value);

    void writeTo(OutputStream stream);
}
