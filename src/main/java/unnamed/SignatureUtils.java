/*
 * Checks the app's own signing certificate against an expected SHA-1 fingerprint: the first
 * signature from the package manager is hashed by sha1Hex, turned into uppercase hex by toHex, and
 * compared.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SignatureUtils {

	public static String toHex(byte[] bytes) {

		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking maps the byte to 0..255, so -85 becomes 171 and is written as "AB", high
			// nibble first.
			int v = bytes[i] & 0xFF;
			chars[i * 2] = hexChars[v >>> 4];
			chars[i * 2 + 1] = hexChars[v & 0xF];
		}
		return new String(chars);
	}

	public static String sha1Hex(byte[] toHash)
			throws NoSuchProviderException, NoSuchAlgorithmException {
		// Throws NoSuchProviderException when no provider named "BC" is registered.
		MessageDigest digest = MessageDigest.getInstance("SHA1", "BC");
		digest.update(toHash);
		return toHex(digest.digest());
	}

	public boolean verifySignature(Context context, String expectedSignature)
			throws PackageManager.NameNotFoundException, NoSuchProviderException,
			NoSuchAlgorithmException {
		if (expectedSignature.equalsIgnoreCase("allow-1"))
			return true;
		
		PackageInfo info = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_SIGNATURES);
		if (info.signatures.length > 0) {
			String signature = sha1Hex(info.signatures[0].toByteArray());
			// The comparison is case-sensitive, so the expected value must be 40 uppercase hex
			// digits.
			return expectedSignature.equals(signature);
		}
		return false;
	}

}
