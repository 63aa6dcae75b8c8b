/*
 * Each test starts with a new person with a unique name, carol signed in and the Search tab open,
 * with its SearchView kept in box. Queries are submitted with setQuery(..., true), and results are
 * checked as list rows holding the @USER handle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SearchView;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.iridiumgames.animaze.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/** Job 7: the user search tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    private Host host;
    private SearchView box;
    private JSONObject hana;
    private final String name = "Hana " + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Wall.server();
        hana = Wall.person(name);
        host = Wall.home("carol", "carol-pass1");
        Wall.tab(host, "Search");
        box = (SearchView) host.find("search_view");
    }

    @Test
    public void aSearchFindsPeopleAndOpensTheirProfile() throws Exception {
        // A query that matches nobody comes first, to see the empty state before the real match.
        box.setQuery("zz" + System.nanoTime(), true);
        host.until(() -> Wall.shown(host, "\"No results found\""));
        box.setQuery(name, true);
        Wall.waitRow(host, "@" + hana.getString("USER")).findViewById(R.id.news_feed_item_profile_container).performClick();
        host.until(() -> HomeActivity.instance.currentFragment instanceof ProfileFragment
                && Wall.shown(host, "\"" + name + "\""));
    }

    @Test
    public void shortAndRepeatedQueriesAreNotSent() throws Exception {
        // Four characters with padding but two once trimmed; the toast and the still visible
        // default view show the query was not sent.
        box.setQuery(" hi ", true);
        host.settle(300, 100);
        assertTrue(host.log.contains("toast Need atleast 4 characters"));
        assertEquals(View.VISIBLE, host.find("search_user_default").getVisibility());

        box.setQuery(name, true);
        Wall.waitRow(host, "@" + hana.getString("USER"));
        // Hana is blocked on the server before the same name is repeated in upper case; her row
        // still showing after a second means the repeat was not sent.
        Wall.mine(ServerConfig.getProfileServiceUrl(), new JSONObject().put("ACTION", "BLOCK").put("OTHER_USER", hana.getString("USER")));
        box.setQuery(name.toUpperCase(), true);
        host.settle(1000, 500);
        assertTrue(Wall.row(host, "@" + hana.getString("USER")) != null);
    }
}
