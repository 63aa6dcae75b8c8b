/*
 * Checks how three list types split delimited input: TagList on '/' with trimming and empty parts
 * dropped, SearchableList on '@#' with matching that ignores case, and StringList on '#@' keeping
 * inner empties.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The delimited lists behind search, the genre filter and related anime. */
@RunWith(RobolectricTestRunner.class)
public class TextListsTest {

    @Test
    public void genresFillTheFilterMapAndMatchOnlyWhenAllAreThere() {
        // TagList fills the shared static genreFilter, so it is cleared first; the size check then
        // counts only these three genres, each set to false.
        AppState.genreFilter.clear();
        TagList genres = new TagList(" Action / Comedy//Drama ");
        assertEquals(Arrays.asList("Action", "Comedy", "Drama"), genres.tags);
        assertEquals(3, AppState.genreFilter.size());
        assertFalse(AppState.genreFilter.get("Comedy"));
        assertTrue(genres.containsAll(new ArrayList<String>()));
        assertTrue(genres.containsAll(new ArrayList<>(Arrays.asList("Drama", "Action"))));
        assertFalse(genres.containsAll(new ArrayList<>(Arrays.asList("Action", "Horror"))));
    }

    @Test
    public void alternativeTitlesMatchByPrefixOrPartIgnoringCase() {
        SearchableList titles = new SearchableList("Sora no Kaizoku @# Sky Pirates");
        assertTrue(titles.startsWithText(" sky "));
        assertFalse(titles.startsWithText("pirates"));
        assertTrue(titles.containsText("PIRATES"));
        assertFalse(titles.containsText("ninja"));
    }

    @Test
    public void relatedLocationsKeepInnerEmptiesAndDropTrailingOnes() {
        // "a #@ #@b#@" gives a, an empty middle once its space is trimmed, and b; the trailing
        // empty part is dropped. An empty string still gives one item.
        StringList related = new StringList("a #@ #@b#@");
        assertEquals(Arrays.asList("a", "", "b"), related.items);
        assertEquals(1, new StringList("").size());
    }
}
