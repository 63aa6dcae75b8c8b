/*
 * Turns byte arrays into text, either by decoding with a charset (UTF-8 by default, with null in
 * giving null out) or by formatting them as lowercase hex.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ByteUtils {

    public static String decodeBytes(
            byte[] bytes,
            Charset charset) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, charset);
    }

    public static String decodeBytesDefault(byte[] bytes) {
        return decodeBytes(bytes, StandardCharsets.UTF_8);
    }

    /** Lowercase hex, two digits per byte: {0x0a, (byte) 0xff} gives "0aff". */
    public static String bytesToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
            // and not as a sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

}
