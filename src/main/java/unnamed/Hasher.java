/*
 * Both methods give the same result: hash only forwards to encode, which returns Base64 text as
 * bytes with no line break at all.
 */
package unnamed;

import android.util.Base64;

/**
 * Makes bytes safe to carry as JSON text: Base64 without line breaks, which the server decodes
 * back to the original bytes.
 */
public class Hasher {
    public static byte[] encode(byte[] bytes) {
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    public static byte[] hash(byte[] bytes) {
        return encode(bytes);
    }
}
