/*
 * Fetches remote content through HttpFetcher, either parsing it straight into a JSONObject or
 * saving it under a local directory. openStream is the single entry point for network streams.
 * fetchJson and fetchText read the whole response, while fetchCachedJson and downloadToFile copy
 * it to a file. They record a version string in AppPrefs under the caller's key and skip the
 * download when that record and the file show the copy is current. downloadFile checks only that
 * the file exists and is non-empty.
 */
package unnamed;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDownloader {
    /**
     * Parses the whole response body; JSONException is thrown if it is not a JSON object.
     */
    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        return new JSONObject(fetchText(url));
    }

    // Downloads into a local file only when the stored version differs or the file is missing.
    public static JSONObject fetchCachedJson(String url, String key, String cacheVersion, boolean retry) throws IOException, JSONException, NoSuchAlgorithmException {
        // The file is named by the MD5 hex of the key, so any key gives a usable file name, while
        // the version is kept in preferences under the raw key.
        String fileName = Md5Util.md5Hex(key);
        AppPrefs appPrefs = new AppPrefs(AppContext.get());
        String storedVersion = appPrefs.getString(key);

        String filePath = AppContext.get().getFilesDir() + File.separator + fileName;
        File file = new File(filePath);

        // Any difference in the version string forces a download, not only a newer one; e.g.
        // stored "3" and given "2" still downloads.
        boolean flag = !cacheVersion.equals(storedVersion);

        if (flag || !file.exists()) {
            InputStream inputStream = openStream(url, retry);
            OutputStream outputStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];

            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // The version is recorded only after the copy finishes, so a copy that throws leaves
            // the stored version unchanged.
            appPrefs.putString(key, cacheVersion);
        }

        // The result is always parsed from the file on disk, even right after downloading it.
        String text = Encryptor.readToString(new FileInputStream(filePath));

        JSONObject jsonObject = new JSONObject(text);

        return jsonObject;
    }

    public static String fetchText(String url) throws IOException, JSONException {
        // fetchText always opens the stream with retry set to true.
        return Encryptor.readToString(openStream(url, true));
    }

    public static InputStream openStream(String url, boolean retry) throws IOException, JSONException {

        HttpFetcher httpFetcher = new HttpFetcher();

        // At API level 8 and below no request is made and null is returned.
        if (Build.VERSION.SDK_INT > 8) {
            return httpFetcher.openStream(url, retry);
        } else {
            return null;
        }
    }

    // Downloads into a local file only when the given version is newer than the stored one or the file is missing.
    public static String downloadToFile(String url, String key, String cacheVersion, String suffix) throws Exception {

        // Unlike fetchCachedJson, the file name is the key plus suffix, not a hash.
        String fileName = key + suffix;
        AppPrefs appPrefs = new AppPrefs(AppContext.get());

        String storedValue = appPrefs.getString(key);

        // A stored value of "NULL" (any case) counts as version 0, and both versions must parse as
        // longs or NumberFormatException is thrown. Example: stored "NULL", given "5": 5 > 0, so
        // it downloads and stores "5"; a later call with "5" skips the download while the file
        // exists.
        long storedVersion = Long.valueOf(storedValue.equalsIgnoreCase("NULL") ? "0" : storedValue);

        long value = Long.valueOf(cacheVersion);

        String targetPath = AppContext.get().getFilesDir() + File.separator + fileName;

        File file = new File(targetPath);

        if ((value > storedVersion) || !file.exists()) {
            InputStream inputStream = openStream(url, false);
            OutputStream outputStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int length = 0;

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();
            appPrefs.putString(key, cacheVersion);
        }
        // The path is returned whether or not a download happened.
        return targetPath;
    }

    /**
     * Downloads url into directory/fileName+suffix, unless that file is already there, and
     * returns its path.
     */
    public static String downloadFile(String url, String fileName, String directory, String suffix) throws IOException, JSONException {
        File target = new File(directory, fileName + suffix);
        // A zero-length file counts as missing and is fetched again; any non-empty file is kept as
        // it is.
        if (!target.exists() || target.length() == 0) {
            InputStream inputStream = openStream(url, false);
            OutputStream outputStream = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                inputStream.close();
                outputStream.close();
            }
        }
        return target.getAbsolutePath();
    }
}
