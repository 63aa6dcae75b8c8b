package unnamed;

import java.nio.charset.Charset;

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
        return decodeBytes(bytes, CharsetConstants.UTF_8);
    }

}
