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

import com.evrozo.app.home.ReadMangaActivity;
import com.iridiumgames.animaze.R;

/**
 * The Manga tab of the detail screen: the chapters, newest first as MangaInfo holds them; a tap
 * opens the reader at that chapter (MANGA_ID is the list index). Chapters read before are
 * coloured.
 */
@SuppressLint("ValidFragment")
public class MangaFragment extends Fragment {
    public Activity activity;
    public MangaInfo chapters;

    public MangaFragment(Activity activity, MangaInfo chapters) {
        this.activity = activity;
        this.chapters = chapters;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.anime_tab_list, container, false);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return chapters.size();
            }

            @Override
            public EpisodeInfo2 getItem(int position) {
                return chapters.get(position);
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
                EpisodeInfo2 chapter = getItem(position);
                int views = AnimeDatabaseHelper.getInstance().getMangaViews(chapter.getAnimeLocation(), chapter.getEpisodeLocation());
                ((ImageView) view.findViewById(R.id.cover_image)).setImageResource(R.drawable.launcher);
                ((TextView) view.findViewById(R.id.anime_title)).setText(Html.fromHtml(chapter.getEpisodeName()));
                ((TextView) view.findViewById(R.id.genere_text)).setText(views > 0 ? "read" : "");
                view.setBackgroundColor(views > 0 ? ContextCompat.getColor(activity, R.color.watched) : 0);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ReadMangaActivity.class);
                Bundle extras = new Bundle();
                extras.putString("ANIME_LOCATION", chapters.get(position).getAnimeLocation());
                extras.putInt("MANGA_ID", position);
                intent.putExtras(extras);
                activity.startActivity(intent);
            }
        });
        return list;
    }
}
