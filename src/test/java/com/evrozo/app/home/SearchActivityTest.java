/*
 * Checks the search screen opened from the home screen's menu. It types queries into the search
 * field and reads result titles straight from the activity's adapter. It then checks matching by
 * alternative title, the order of prefix matches, and that the genre filter narrows the typed
 * query and resets it. A shared Host drives the screens and the waiting.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.iridiumgames.animaze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * A fresh Host per test instance, so its stack and log start empty for every test.
     */
    private final Host host = new Host();

    /**
     * Clicking search_button opens the search view's text field, so search_src_text exists before
     * type() looks for it.
     */
    private SearchActivity openSearch(String email) throws Exception {
        HomeActivity home = AnimeStart.home(host, email);
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = AnimeStart.until(host, SearchActivity.class);
        AnimeStart.click(host, "search_button");
        return search;
    }

    private void type(String query) throws Exception {
        ((TextView) host.find("search_src_text")).setText(query);
        // Runs up to a second and stops after 200 ms with nothing happening, giving the query time
        // to reach the adapter before shown() reads it.
        host.settle(1000, 200);
    }

    /** The titles of the result list, top to bottom. */
    private List<String> shown() {
        // Reads the adapter of whatever screen is on top, so the caller must still be on
        // SearchActivity.
        SearchActivity.ResultsAdapter results = ((SearchActivity) host.current()).adapter;
        List<String> shown = new ArrayList<>();
        // Bounded by getItemCount rather than the list's own size, so only rows the adapter
        // reports as shown are counted.
        for (int i = 0; i < results.getItemCount(); i++) {
            shown.add(results.animeList.get(i).getTitle());
        }
        return shown;
    }

    @Test
    public void typingFindsAnAnimeByAnAlternativeTitleAndOpensIt() throws Exception {
        openSearch("search.open@example.com");
        assertEquals(4, shown().size());
        // "KAIZOKU" is not in the shown title "Sky Pirates", so this passes only if alternative
        // titles are matched, and matched regardless of case.
        type("KAIZOKU");
        assertEquals(Arrays.asList("Sky Pirates"), shown());

        // find returns the first root_view in depth-first order, which with one result is the "Sky
        // Pirates" row.
        AnimeStart.click(host, "root_view");
        assertEquals("sky-pirates", AnimeStart.until(host, AnimeDetailActivity.class).getIntent().getStringExtra("ANIME_DETAIL"));
    }

    @Test
    public void prefixMatchesComeFirstAndTheGenreFilterNarrowsTheQuery() throws Exception {
        SearchActivity search = openSearch("search.filter@example.com");
        type("i");
        // All four titles contain an "i". Only "Iron Chef Z" starts with it, so it leads and the
        // other matches follow.
        assertEquals(Arrays.asList("Iron Chef Z", "Sky Pirates", "Moon Academy", "Forest Spirits"), shown());

        shadowOf(search).clickMenuItem(R.id.action_filter);
        host.settle(500, 100);
        List<String> genres = new ArrayList<>(host.texts());
        // Keeps only the known genre names found among the visible texts, so eight means each
        // listed genre appears in the filter dialog.
        genres.retainAll(Arrays.asList("Action", "Adventure", "Comedy", "Cooking", "Drama", "Fantasy", "School", "Slice of Life"));
        assertEquals(8, genres.size());
        host.find("\"Fantasy\"").performClick();
        AnimeStart.click(host, "apply_filter");
        // The "i" query stays in force, so only the Fantasy titles that also match it remain.
        assertEquals(Arrays.asList("Sky Pirates", "Forest Spirits"), shown());

        shadowOf(search).clickMenuItem(R.id.action_filter);
        host.settle(500, 100);
        AnimeStart.click(host, "reset_button");
        assertEquals(Arrays.asList("Iron Chef Z", "Sky Pirates", "Moon Academy", "Forest Spirits"), shown());
    }
}
