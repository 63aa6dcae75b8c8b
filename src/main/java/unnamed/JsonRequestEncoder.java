/*
 * Turns a JSON request into a URL-safe string. It adds the current time under "TIME", serialises
 * the object, runs the text through PayloadEncoder, Base64-encodes the bytes and URL-encodes the
 * result.
 */
package unnamed;

import android.util.Base64;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestEncoder {


    public static String encodeRequest(JSONObject jsonObject){
        try {
            // Changes the caller's object in place. If put fails, the error is only printed and
            // encoding goes on without the timestamp.
            jsonObject.put("TIME", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encodedMessage;
        String rawMessage = jsonObject.toString();
        // Base64.DEFAULT adds line breaks, which the URL encoding below turns into escaped
        // characters.
        encodedMessage = Base64.encodeToString(PayloadEncoder.encode(rawMessage), Base64.DEFAULT);
        return URLEncoder.encode(encodedMessage);
    }
}
