/*
 * Lists quality names as radio-button rows, in the iteration order of the set passed to the
 * constructor. Changing a row's button posts message 0 with that quality string to
 * EpisodePlayerActivity.downloadHandler.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.evrozo.app.home.EpisodePlayerActivity;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class QualityAdapter extends BaseAdapter {

    public Context context;
    /**
     * The constructor replaces this TreeSet with its argument, so row order is whatever that set
     * iterates in.
     */
    public Set<String> qualities = new TreeSet<>();

    public QualityAdapter(Context context, Set<String> qualities) {
        super();
        this.context = context;
        this.qualities = qualities;
    }

    @Override
    public int getCount() {
        return qualities.size();
    }

    @Override
    public String getItem(int position) {
        // Walks the set from the start on every call, so lookup costs O(position); for the set {a,
        // b, c}, position 2 skips a and b and returns c.
        Iterator iterator = qualities.iterator();
        int i = 0;
        while (iterator.hasNext()) {

            if (position == i) {
                return (String) iterator.next();
            }
            iterator.next();
            i++;
        }
        // Reached for a position below 0 or at least getCount(), where the row shows Unknown
        // instead of throwing.
        return "Unknown";

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused: each call inflates a new row and builds a fresh holder and
        // listener.
        View view = inflater.inflate(R.layout.quality_radiobuiton_item, parent, false);

        QualityViewHolder viewHolder = new QualityViewHolder();
        viewHolder.bindViews(view);
        view.setTag(viewHolder);
        viewHolder.bindQuality(getItem(position));

        return view;
    }

    public static class QualityViewHolder {
        public RadioButton radioButton;
        public TextView qualityNameView, qualityValueView;

        public void bindViews(View itemView) {
            radioButton = itemView.findViewById(R.id.quality_radio_button);
            qualityNameView = itemView.findViewById(R.id.genre_name);
            qualityValueView = itemView.findViewById(R.id.genre_value);
        }

        public void bindQuality(final String quality) {
            qualityNameView.setText(quality);
            // The name and value views both show the same string.
            qualityValueView.setText(quality);
            // This fires on both check and uncheck, sending message what=0 with the quality as obj
            // either way.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    EpisodePlayerActivity.downloadHandler.obtainMessage(0, quality).sendToTarget();
                }
            });
            qualityNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking the button fires the listener above only if it was not already
                    // checked.
                    radioButton.setChecked(true);
                }
            });
        }
    }
}
