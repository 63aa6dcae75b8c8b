/*
 * Lists the genre draft map as check boxes. Positions map to genres through the map's key order,
 * and each box shows the stored flag. Toggling a box writes straight back to
 * AppState.genreFilterDraft, the single state shared between this list and the code that applies
 * the filter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iridiumgames.animaze.R;

import java.util.ArrayList;

/**
 * The search screen's genre filter: one check box per genre of AppState.genreFilterDraft (the
 * genres TagList collects), writing true or false into that map; Apply reads it back.
 */
public class GenreFilterAdapter extends BaseAdapter {
    public Context context;

    public GenreFilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return AppState.genreFilterDraft.size();
    }

    @Override
    public String getItem(int position) {
        // The keys are copied on every call, so position n names the same genre only while the
        // map's iteration order stays unchanged; a position outside the map throws.
        return new ArrayList<>(AppState.genreFilterDraft.keySet()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a fresh box, so no listener from another
        // row survives on it.
        CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.genre_filter_item, parent, false);
        final String genre = getItem(position);
        checkBox.setText(genre);
        // A genre mapped to null or false shows unchecked.
        checkBox.setChecked(Boolean.TRUE.equals(AppState.genreFilterDraft.get(genre)));
        // The listener is attached after setChecked, so setting the initial state does not write
        // back into the map.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppState.genreFilterDraft.put(genre, checked);
            }
        });
        return checkBox;
    }
}
