/*
 * Adds the stored session ids to a request and hands it to JsonRequestEncoder for encoding.
 * Alongside that, it hashes passwords and fetches a URL's text.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the part of a social-server URL that follows "?data=": the request with the signed-in
 * session (ACCESS_ID, AUTH_ID) added, encoded as JsonRequestEncoder encodes every request.
 */
public class RequestEncoder {
    public static String encode(JSONObject request) {
        // The ids are read fresh from AppPrefs on every call, so a log-out or log-in takes effect
        // on the next request.
        AppPrefs prefs = new AppPrefs(AppContext.getContext());
        try {
            // Writes into the caller's own object, so the ids stay in it afterwards and replace
            // any ACCESS_ID or AUTH_ID already there.
            request.put("ACCESS_ID", prefs.getAccessId());
            request.put("AUTH_ID", prefs.getAuthId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequestEncoder.encodeRequest(request);
    }

    public static String encodeRequest(JSONObject request) {
        return encode(request);
    }

    /** One-way: the lowercase hex SHA-256 of the password's UTF-8 bytes. */
    public static String encodePassword(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return ByteUtils.bytesToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain GET; the body as text. */
    public static String readUrl(String url) throws Exception {
        return JsonDownloader.fetchText(url);
    }
}
