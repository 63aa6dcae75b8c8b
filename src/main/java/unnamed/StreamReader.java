/*
 * Delegates to Encryptor.readToString, so the caller must not use the stream after this returns.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as UTF-8 text and closes it; Encryptor.readToString does the work.
 */
public class StreamReader {

    public static String readString(InputStream in) throws IOException {
        return Encryptor.readToString(in);
    }
}
