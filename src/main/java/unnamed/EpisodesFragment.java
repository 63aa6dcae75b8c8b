/*
 * Shows an anime's episodes as tab rows and starts the player for a tapped row. Row positions map
 * to EpisodeList indexes through indexAt. bindRow reads each episode's views and its stored
 * watched seconds from AnimeDatabaseHelper. openRow passes the anime location and a number counted
 * from the end of the list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.evrozo.app.home.EpisodePlayerActivity;
import com.iridiumgames.animaze.R;

/**
 * The Episodes tab of the detail screen: the episodes newest first; a tap plays one. The player
 * counts EXTRA_NUMBER from the end of the list, as the continue dialog does. Watched episodes
 * (more than 8 stored seconds) are coloured, and the last watched one is marked.
 */
@SuppressLint("ValidFragment")
public class EpisodesFragment extends TabListFragment {
    public Activity activity;
    public String animeLocation;
    public String animeTitle;
    public EpisodeList episodes;
    public String lastWatched;

    public EpisodesFragment(Activity activity, String animeLocation, String animeTitle, EpisodeList episodes, String lastWatched) {
        this.activity = activity;
        this.animeLocation = animeLocation;
        this.animeTitle = animeTitle;
        this.episodes = episodes;
        this.lastWatched = lastWatched;
    }

    /**
     * Row position to list index: row 0 is the latest episode.
     */
    public int indexAt(int position) {
        // Example: with 5 episodes, row 0 gives index 4 and row 4 gives index 0; a position
        // outside 0 to size-1 gives an index that episodes.get rejects.
        return episodes.size() - position - 1;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public void bindRow(View row, int position) {
        EpisodeInfo episode = episodes.get(indexAt(position));
        String details = AppUtils.formatCount(episode.getViews(), "views");
        // Compared without regard to case, so a stored location that differs only in letter case
        // still marks the row; a null lastWatched never matches.
        if (episode.getLocation().equalsIgnoreCase(lastWatched)) {
            details += " · last watched";
        }
        ((ImageView) row.findViewById(R.id.cover_image)).setImageResource(R.drawable.launcher);
        // The tab sits under the anime's title, so the name drops it as the player's list does.
        setTexts(row, episode.getName().replace(animeTitle, ""), details);
        // Strictly more than 8 seconds counts, so an episode stopped at 8 seconds or less stays
        // uncoloured.
        boolean watched = AnimeDatabaseHelper.getInstance().getWatchedSeconds(animeLocation, episode.getLocation()) > 8;
        // Colour 0 is transparent, which clears any colour the row view already carried from an
        // earlier bind.
        row.setBackgroundColor(watched ? ContextCompat.getColor(activity, R.color.watched) : 0);
    }

    @Override
    public void openRow(int position) {
        Intent intent = new Intent(activity, EpisodePlayerActivity.class);
        Bundle extras = new Bundle();
        extras.putString("EXTRA_LOCATION", animeLocation);
        // This works out to the row position itself: with 10 episodes, row 2 gives index 7 and
        // number 10 - 7 - 1 = 2, the third episode counted from the end.
        extras.putInt("EXTRA_NUMBER", episodes.size() - indexAt(position) - 1);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
