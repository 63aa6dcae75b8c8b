/*
 * Builds a ListView whose adapter only forwards to three abstract hooks. The row count comes from
 * getCount, a row is inflated once and then rebound through bindRow, and a tap passes its position
 * to openRow. Subclasses hold the data and index it by position; setTexts is a shared helper for
 * bindRow.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iridiumgames.animaze.R;

/**
 * The detail screen's list tabs (episodes, manga chapters, characters): a list of anime_tab_row
 * rows. A subclass says how many rows there are, fills one, and opens what a tap chooses.
 */
public abstract class TabListFragment extends Fragment {

    public abstract int getCount();

    /**
     * Called for both new and recycled rows, so it must set every view it uses rather than rely on
     * what the row showed before.
     */
    public abstract void bindRow(View row, int position);

    public abstract void openRow(int position);

    /**
     * Sets a row's two lines, both read as HTML.
     */
    public static void setTexts(View row, String title, String details) {
        ((TextView) row.findViewById(R.id.anime_title)).setText(Html.fromHtml(title));
        ((TextView) row.findViewById(R.id.genere_text)).setText(Html.fromHtml(details));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because onCreateView returns the list and the framework attaches
        // it.
        ListView list = (ListView) inflater.inflate(R.layout.anime_tab_list, container, false);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return TabListFragment.this.getCount();
            }

            @Override
            public Integer getItem(int position) {
                // Items and ids are just positions; the subclass maps a position to its own data.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Only a row the list has no recycled view for is inflated; otherwise the old row
                // is reused and rebound.
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_tab_row, parent, false);
                }
                bindRow(view, position);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed on, and the subclass decides what to open.
                openRow(position);
            }
        });
        return list;
    }
}
