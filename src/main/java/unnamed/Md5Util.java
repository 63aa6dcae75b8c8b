/*
 * Turns a string into the lowercase hex MD5 digest of its default-charset bytes, or returns the
 * input unchanged if MD5 is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
    public static String md5Hex(String message)
    {
        try
        {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            return hex(md.digest(message.getBytes()));
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        return message;
    }

    private static String hex(byte[] array)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i)
        {
            // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps the leading zero: byte
            // 0x0A gives 10a, then 0a.
            sb.append(Integer.toHexString((array[i] & 0xFF)
                    | 0x100).substring(1,3));
        }
        return sb.toString();
    }
}
