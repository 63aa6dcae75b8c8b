/*
 * Checks how AnimeDetails and MangaChapter read catalogue JSON built by hand, comparing a plain
 * list entry with a detailed one that also carries RATING, SUMMARY and an EPISODES object. entry()
 * supplies the list-entry fields, and the detailed test adds its keys on top of them. Robolectric
 * runs the tests so the android and org.json classes work on the JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue entries the anime screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueParsingTest {

    /**
     * Each call builds a new object, so keys one test adds with put never reach another test.
     * ALTERNATIVE_TITLES uses " @# " separators and GENRE uses "/" with uneven spacing, and the
     * parser turns both into " / ".
     */
    private static JSONObject entry() throws Exception {
        return new JSONObject().put("ANIME_LOCATION", "sky").put("ANIME_TITLE", "Sky")
                .put("ANIME_FILE", "details/sky.json").put("COVER_URL", "img/sky.png")
                .put("ALTERNATIVE_TITLES", "Sora @# @#Ciel").put("GENRE", "Action/ Comedy")
                .put("LATEST_EPISODE", "2");
    }

    @Test
    public void listEntryIsNotDetailedAndMissingRatingIsMinusOne() throws Exception {
        AnimeDetails anime = new AnimeDetails(entry());
        assertEquals("Sky", anime.title);
        assertFalse(anime.detailed);
        assertNull(anime.episodes);
        // With no RATING key the rating is -1, not 0.
        assertEquals(-1f, anime.rating, 0f);
        assertEquals("Sora / Ciel", anime.alternativeTitles.toString());
        assertEquals("Action / Comedy", anime.genres.toString());
    }

    @Test
    public void detailedEntryReadsEpisodesInOrderRoundsRatingAndRewritesTheSiteName() throws Exception {
        // EPISODES holds COUNT plus the episodes keyed "0", "1" in order. The DOWNLOADS string
        // "12.0" must read as 0 downloads, while "7" reads as 7.
        JSONObject first = new JSONObject().put("EPISODE_LOCATION", "sky/1").put("EPISODE_NAME", "One")
                .put("DOWNLOADS", "12.0").put("LIKES", 4);
        JSONObject second = new JSONObject().put("EPISODE_LOCATION", "sky/2").put("EPISODE_NAME", "Two")
                .put("DOWNLOADS", "7");
        JSONObject json = entry().put("RATING", 3.456).put("SUMMARY", "Watch it on kissanime.ru")
                .put("EPISODES", new JSONObject().put("COUNT", 2).put("0", first).put("1", second));
        AnimeDetails anime = new AnimeDetails(json);
        assertTrue(anime.detailed);
        // 3.456 rounds to two decimals, giving 3.46, so the tolerance only covers float error.
        assertEquals(3.46f, anime.rating, 0.0001f);
        assertEquals("Watch it on streamhub.example", anime.summary);
        // The JSON has no AIRED key, so aired falls back to "?".
        assertEquals("?", anime.aired);
        assertEquals(2, anime.episodes.size());
        assertEquals("sky/1", anime.episodes.get(0).getLocation());
        assertEquals(0, anime.episodes.get(0).getDownloads());
        assertEquals(4, anime.episodes.get(0).getLikes());
        assertEquals(7, anime.episodes.get(1).getDownloads());
    }

    @Test
    public void chapterNeedsEveryKeyInOrder() throws Exception {
        // ANIME_LOCATION is given, yet getAnimeLocation must stay null. That is the behaviour this
        // test pins down.
        MangaChapter chapter = new MangaChapter(new JSONObject().put("EPISODE_LOCATION", "ch_1")
                .put("EPISODE_NAME", "Chapter 1").put("ANIME_LOCATION", "sky"));
        assertEquals("ch_1", chapter.getEpisodeLocation());
        assertNull(chapter.getAnimeLocation());
    }
}
