/*
 * Inflates the summary layout and sets its text view to the summary parsed as HTML, so tags become
 * styling and entities are decoded.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iridiumgames.animaze.R;

/**
 * The Summary tab of the detail screen: the anime's summary as HTML.
 */
@SuppressLint("ValidFragment")
public class SummaryFragment extends Fragment {
    public String summary;

    /**
     * The text comes from the constructor and is used once, in onCreateView; changing the field
     * later does not affect a view that already exists.
     */
    public SummaryFragment(String summary) {
        this.summary = summary;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.anime_summary, container, false);
        ((TextView) view.findViewById(R.id.summary_text)).setText(Html.fromHtml(summary));
        return view;
    }
}
