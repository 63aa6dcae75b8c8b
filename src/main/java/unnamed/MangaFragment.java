/*
 * Shows manga chapters as tab rows in list order and opens the reader for a tapped one. bindRow
 * looks up each chapter's view count in AnimeDatabaseHelper to mark it read. openRow passes the
 * chapter's anime location and its list index. Row positions and list indexes are the same, so no
 * mapping like EpisodesFragment's indexAt is needed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.evrozo.app.home.ReadMangaActivity;
import com.iridiumgames.animaze.R;

/**
 * The Manga tab of the detail screen: the chapters, newest first as MangaInfo holds them; a tap
 * opens the reader at that chapter (MANGA_ID is the list index). Chapters read before are
 * coloured.
 */
@SuppressLint("ValidFragment")
public class MangaFragment extends TabListFragment {
    public Activity activity;
    public MangaInfo chapters;

    public MangaFragment(Activity activity, MangaInfo chapters) {
        this.activity = activity;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public void bindRow(View row, int position) {
        MangaChapter chapter = chapters.get(position);
        // Any count above zero, even a single view, marks the chapter read.
        boolean read = AnimeDatabaseHelper.getInstance().getMangaViews(chapter.getAnimeLocation(), chapter.getEpisodeLocation()) > 0;
        ((ImageView) row.findViewById(R.id.cover_image)).setImageResource(R.drawable.launcher);
        setTexts(row, chapter.getEpisodeName(), read ? "read" : "");
        // Colour 0 is transparent, which clears a colour left on the row view by an earlier bind.
        row.setBackgroundColor(read ? ContextCompat.getColor(activity, R.color.watched) : 0);
    }

    @Override
    public void openRow(int position) {
        Intent intent = new Intent(activity, ReadMangaActivity.class);
        Bundle extras = new Bundle();
        extras.putString("ANIME_LOCATION", chapters.get(position).getAnimeLocation());
        // Position and index coincide here: row 3 sends MANGA_ID 3, the fourth chapter in the
        // list.
        extras.putInt("MANGA_ID", position);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
