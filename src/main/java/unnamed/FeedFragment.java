/*
 * Shows the shared feed lists in a plain ListView built in code. The fragment's own FeedAdapter is
 * attached when the view is made and notified on every resume, which copies the current lists into
 * its snapshots.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The home feed as a bare list, without the composer: the posts the home tab has loaded into
 * FeedAdapter's lists.
 */
public class FeedFragment extends Fragment {
    public final FeedAdapter adapter = new FeedAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists may have grown or shrunk while another tab was shown.
        adapter.notifyDataSetChanged();
    }
}
