package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrozo.app.home.EpisodePlayerActivity;
import com.iridiumgames.animaze.R;

/**
 * The Episodes tab of the detail screen: the episodes newest first; a tap plays one. The player
 * counts EXTRA_NUMBER from the end of the list, as the continue dialog does. Watched episodes
 * (more than 8 stored seconds) are coloured, and the last watched one is marked.
 */
@SuppressLint("ValidFragment")
public class EpisodesFragment extends Fragment {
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
        return episodes.size() - position - 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.anime_tab_list, container, false);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return episodes.size();
            }

            @Override
            public EpisodeInfo getItem(int position) {
                return episodes.get(indexAt(position));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_tab_row, parent, false);
                }
                EpisodeInfo episode = getItem(position);
                ((ImageView) view.findViewById(R.id.cover_image)).setImageResource(R.drawable.launcher);
                // The tab sits under the anime's title, so the name drops it as the player's list does.
                ((TextView) view.findViewById(R.id.anime_title)).setText(Html.fromHtml(episode.getName().replace(animeTitle, "")));
                String details = AppUtils.formatCount(episode.getViews(), "views");
                if (episode.getLocation().equalsIgnoreCase(lastWatched)) {
                    details += " · last watched";
                }
                ((TextView) view.findViewById(R.id.genere_text)).setText(details);
                boolean watched = AnimeDatabaseHelper.getInstance().getWatchedSeconds(animeLocation, episode.getLocation()) > 8;
                view.setBackgroundColor(watched ? ContextCompat.getColor(activity, R.color.watched) : 0);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, EpisodePlayerActivity.class);
                Bundle extras = new Bundle();
                extras.putString("EXTRA_LOCATION", animeLocation);
                extras.putInt("EXTRA_NUMBER", episodes.size() - indexAt(position) - 1);
                intent.putExtras(extras);
                activity.startActivity(intent);
            }
        });
        return list;
    }
}
