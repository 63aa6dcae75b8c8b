/*
 * Converts the text to UTF-8 bytes with no JSON-specific handling; a null text throws
 * NullPointerException.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Turns a request's JSON text into the bytes that are Base64-encoded into the URL: its UTF-8
 * bytes, which the server reads back as they are.
 */
public class PayloadEncoder {
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
