/*
 * encrypt returns the bytes PayloadEncoder.encode gives for the text. readToString gathers a whole
 * reply in memory before decoding it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The post text going up and the server's replies coming down, both as plain UTF-8.
 */
public class Encryptor {
    public static byte[] encrypt(String text) {
        return PayloadEncoder.encode(text);
    }

    /** Reads the stream to its end, closes it and decodes it as UTF-8. */
    public static String readToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when a read fails, so callers must not close or reuse it
            // afterwards.
            in.close();
        }
    }
}
