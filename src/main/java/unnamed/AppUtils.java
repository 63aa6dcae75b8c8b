/*
 * Static helpers for number conversion and display, device identification, MD5 hex digests, a
 * per-key counter registry, reading a URL as text, and writing default settings. The two static
 * maps form the registry: registerKey gives each new key the next index and a count of 1, and
 * initCount and incrementCount register unknown keys on first use before resetting or raising
 * their counts. setDefaultPreferences uses getCpuCount to choose the image-loading defaults.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class AppUtils {

	public static HashMap<String, Integer> keyIndexes = new HashMap<String, Integer>();
	public static HashMap<String, Integer> keyCounts = new HashMap<String, Integer>();

	public static long toLong(int integer) {
		return integer;
	}
	
	/**
	 * Narrowing keeps the low 32 bits, so 4294967301 (2^32 + 5) becomes 5.
	 */
	public static int toInt(long longInt) {
		return (int) longInt;
	}

	public static long getCpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static String getDeviceId(Context context) {
		String id;
		// Reads the "ro.serialno" system property by reflection with "unknown" as default; if the
		// lookup throws or yields "unknown" in any letter case, the secure ANDROID_ID setting is
		// used instead.
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			id = (String) (get.invoke(c, "ro.serialno", "unknown"));

		} catch (Exception e) {
			e.printStackTrace();
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		}

		if (id.equalsIgnoreCase("Unknown")) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String md5(String s) {
		// A null input gets the current time in milliseconds as text instead of a digest, so
		// repeated calls differ.
		if (s == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(
						(messageDigest[i] & 0xFF) | 0x100).substring(1, 3));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when MD5 is unavailable; the input is then returned unchanged.
		return s;
	}

	public static int initCount(String key) {
		if (!keyCounts.containsKey(key)) {
			registerKey(key);
			keyCounts.put(key, 1);
		} else {
			keyCounts.put(key, 1);
		}
		return keyCounts.get(key);
	}

	public static int registerKey(String key) {
		if (!keyIndexes.containsKey(key)) {
			// The index is the map size before insertion, so the first key gets 0, the second 1,
			// and a repeated key keeps its index.
			keyIndexes.put(key, keyIndexes.size());
			keyCounts.put(key, 1);
		}
		return keyIndexes.get(key);
	}

	public static int incrementCount(String key) {
		if (!keyCounts.containsKey(key)) {
			registerKey(key);
			keyCounts.put(key, 1);
		} else {
			keyCounts.put(key, keyCounts.get(key) + 1);
		}
		return keyCounts.get(key);
	}

	public static String formatCount(long count, String countableName) {
		String resp = String.valueOf(count);
		if (count >= 1000) {
			if (count < 1000000) {
				// Integer division truncates: 1500 gives "1K" and 2,500,000 gives "2M", while
				// values under 1000, negatives included, stay plain digits.
				resp = String.valueOf((count / 1000)) + "K";
			} else {
				if (count < 1000000000) {
					resp = String.valueOf((count / 1000000)) + "M";
				} else {
					resp = String.valueOf((count / 1000000000)) + "B";
				}
			}
		}
		// An empty name leaves just the number; otherwise the name follows one space.
		if (countableName.length() > 0) {
			resp += " " + countableName;
		}
		return resp;
	}

	@SuppressLint("DefaultLocale")
	public static String formatDuration(int miliseconds) {
		// For 3,725,000 ms, 3725 s gives 1 hour, 2 minutes and 5 seconds, "01:02:05"; under an
		// hour the hours field is dropped, so 65,000 ms gives "01:05".
		int hrs = (miliseconds / 1000) / 3600;
		int mins = ((miliseconds / 1000) % 3600) / 60;
		int secs = (miliseconds / 1000) % 60;
		String timeString = "";
		timeString += (hrs > 0) ? String.format("%02d", hrs) + ":" : "";
		timeString += String.format("%02d", mins) + ":"
				+ String.format("%02d", secs);
		return timeString;
	}

	public static String readUrlText(String httpurl) throws IOException {
		URL url = new URL(httpurl);
		BufferedReader in = new BufferedReader(new InputStreamReader(
				url.openStream()));
		StringBuilder str = new StringBuilder();
		String inputLine;
		// Lines are joined with the platform line separator, and the final trim removes the
		// trailing one along with any edge whitespace.
		while ((inputLine = in.readLine()) != null) {
			str.append(inputLine);
			str.append(System.lineSeparator());
		}
		in.close();
		return str.toString().trim();
	}

	public static void setDefaultPreferences(Context context) {
		PrefsUtils.putLong(context, "SERVER", 2);
		PrefsUtils.putBoolean(context, "QUICK_LOAD", true);
		PrefsUtils.putString(context, "QUALITY", "360p");
		PrefsUtils.putLong(context, "SECONDS_TO_SKIP", 5);
		PrefsUtils.putBoolean(context, "AUTOPLAY", true);
		PrefsUtils.putBoolean(context, "CONTINUE_POP_UP_ENABLED", true);

		// image loading is only enabled by default on devices with many cores
		if (AppUtils.getCpuCount() >= 8) {
			PrefsUtils.putBoolean(context, "LOAD_ANIME_COVER_URL", true);
			PrefsUtils.putBoolean(context, "LOAD_EPISODE_SCREENSHOT", true);
			PrefsUtils.putBoolean(context, "LOAD_CHARACTER_IMAGE", true);
		} else {
			PrefsUtils.putBoolean(context, "LOAD_ANIME_COVER_URL", false);
			PrefsUtils.putBoolean(context, "LOAD_EPISODE_SCREENSHOT", false);
			PrefsUtils.putBoolean(context, "LOAD_CHARACTER_IMAGE", false);
		}
	}

}
