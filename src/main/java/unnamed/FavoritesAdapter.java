/*
 * Keeps an anime list fragment's rows in step with a replacement list. The new list is stored in
 * the inherited field and, when an adapter exists, handed to it and redrawn.
 */
package unnamed;

import android.annotation.SuppressLint;

/**
 * AnimeListFragment under the name the home tabs and the Related tab use: a list of anime whose
 * rows open the detail screen. updateItems swaps in a new list; onFavoritesChanged is the name the
 * database helper calls it by when the favourites change.
 */
@SuppressLint("ValidFragment")
public class FavoritesAdapter extends AnimeListFragment {

    public FavoritesAdapter(AnimeList animeList) {
        super(animeList, false);
    }

    public void updateItems(AnimeList animeList) {
        this.animeList = animeList;
        // The adapter may still be null; then only the field is replaced and nothing is redrawn.
        if (adapter != null) {
            adapter.setAnimeList(animeList);
            adapter.notifyDataSetChanged();
        }
    }

    public void onFavoritesChanged(AnimeList favorites) {
        updateItems(favorites);
    }
}
