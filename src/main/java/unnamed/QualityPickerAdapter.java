/*
 * Builds one radio row per quality label from QualityAdapter, checked when the label matches
 * selected ignoring case. A new check is forwarded to EpisodePlayerActivity.qualityHandler as
 * message what 0, with the label as obj. Tapping the name checks the radio button, which goes
 * through the same listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.evrozo.app.home.EpisodePlayerActivity;
import com.iridiumgames.animaze.R;

import java.util.Set;

/**
 * The player's quality picker: QualityAdapter's rows with the current quality checked. Checking
 * a row posts its label to EpisodePlayerActivity.qualityHandler, which switches to it.
 */
public class QualityPickerAdapter extends QualityAdapter {
    public String selected;

    public QualityPickerAdapter(Context context, Set<String> qualities, String selected) {
        super(context, qualities);
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every row, so convertView is never reused and no listener
        // from an earlier row stays attached.
        View view = LayoutInflater.from(context).inflate(R.layout.quality_radiobuiton_item, parent, false);
        final QualityViewHolder holder = new QualityViewHolder();
        holder.bindViews(view);
        final String quality = getItem(position);
        holder.qualityNameView.setText(quality);
        holder.qualityValueView.setText(quality);
        // The current quality is checked before the listener is set, so drawing it does not post a
        // switch to it.
        holder.radioButton.setChecked(quality.equalsIgnoreCase(selected));
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    EpisodePlayerActivity.qualityHandler.obtainMessage(0, quality).sendToTarget();
                }
            }
        });
        holder.qualityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioButton.setChecked(true);
            }
        });
        return view;
    }
}
