/*
 * Feeds hand-built replies to ServerConfig.parse and IpLocation.parse and checks what each keeps.
 * Both parsers are checked for partial effect: fields read before a missing key take their new
 * values, and those after it keep their old ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest and the IP lookup, read field by field in order. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {

    /**
     * Every URL key the manifest parse reads. The first test fills each with a URL ending in its
     * own key, so any getter's value names its source.
     */
    private static final String[] MANIFEST_KEYS = {"STATUS_TITLE", "STATUS_MESSAGE", "STATUS_URL",
            "UPDATE_URL", "SIGNATURE", "BASE_URL", "GET_DELETE_POST_URL", "GET_INCREASE_COUNT_URL",
            "ACCOUNT_URL", "API_URL", "UPLOAD_NEW_FILE_URL", "LIST_URL", "GET_POST_INFO_URL",
            "GET_NEWS_FEED_INFO_URL", "FOLLOW_ACTION_URL", "NOTIFICATION_LISTENER_URL", "SEARCH_URL",
            "REPORT_URL", "PROFILE_SERVICE_URL", "REGISTER_URL", "COMMENTS_SERVICE_URL"};

    @Test
    public void manifestFillsEveryUrlAndAMissingKeyStopsThere() throws Exception {
        JSONObject data = new JSONObject().put("APP_STATUS", 3);
        for (String key : MANIFEST_KEYS) {
            data.put(key, "http://host/" + key);
        }
        ServerConfig.parse(data);
        assertEquals(3, ServerConfig.getAppStatus());
        assertEquals("http://host/BASE_URL", ServerConfig.getBaseUrl());
        assertEquals("http://host/COMMENTS_SERVICE_URL", ServerConfig.getCommentsServiceUrl());

        // APP_STATUS 1 and SIGNATURE NEW come before the removed ACCOUNT_URL and must take effect;
        // the new COMMENTS_SERVICE_URL lies after it and must not.
        data.put("APP_STATUS", 1).put("SIGNATURE", "NEW").remove("ACCOUNT_URL");
        data.put("COMMENTS_SERVICE_URL", "http://other/");
        try {
            ServerConfig.parse(data);
            fail("a missing key must fail the parse");
        } catch (JSONException expected) {
            assertEquals(1, ServerConfig.getAppStatus());
            assertEquals("NEW", ServerConfig.getSignature());
            assertEquals("http://host/COMMENTS_SERVICE_URL", ServerConfig.getCommentsServiceUrl());
        }
    }

    @Test
    public void locationKeepsCountryAndCoordinatesAndAMissingKeyKeepsTheRest() throws Exception {
        // The singleton is cleared so getInstance builds a fresh one, and cleared again at the end
        // so later tests do not see these values.
        IpLocation.instance = null;
        JSONObject json = new JSONObject();
        for (String key : new String[] {"country", "region", "regionName", "city", "zip", "timezone",
                "isp", "org", "as", "query"}) {
            json.put(key, "x");
        }
        json.put("countryCode", "JP").put("lat", "35.6").put("lon", "139.7");
        IpLocation.getInstance().parse(json);
        assertEquals("35.6,139.7,JP", IpLocation.getInstance().getLocationString());

        // With lat removed, the new countryCode is taken but the new lon is not, giving
        // 35.6,139.7,DE, and parse returns without throwing.
        json.put("countryCode", "DE").put("lon", "13.4").remove("lat");
        IpLocation.getInstance().parse(json);
        assertEquals("35.6,139.7,DE", IpLocation.getInstance().getLocationString());
        IpLocation.instance = null;
        assertNull(IpLocation.getInstance().getLatitude());
    }
}
