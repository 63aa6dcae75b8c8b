/*
 * Shows a fixed set of anime details in a fragment. The constructor stores the values,
 * onCreateView inflates the layout, bindViews looks up the text views and handles the banner, and
 * populate writes the stored values into those views. bindViews must run before populate, because
 * populate dereferences the view fields that bindViews assigns.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.iridiumgames.animaze.R;

@SuppressLint("ValidFragment")
public class AboutAnimeFragment extends Fragment {
    public TextView otherNamesText,genresText,dateAiredText,statusText,viewsText;
    public String otherNames,genres,dateAired,status;
    public long views;
    public View rootView;

    /**
     * Values are held only in fields, and this is the class's only constructor.
     */
    public AboutAnimeFragment(String otherNames, String genres, String dateAired, String status, long views) {
        this.otherNames = otherNames;
        this.genres = genres;
        this.dateAired = dateAired;
        this.status = status;
        this.views = views;
    }

    public final void bindViews(){
        otherNamesText = rootView.findViewById(R.id.anime_other_names);
        genresText = rootView.findViewById(R.id.genres_text);
        dateAiredText = rootView.findViewById(R.id.date_aired);
        statusText = rootView.findViewById(R.id.status);
        viewsText = rootView.findViewById(R.id.views);
        AdView adView = rootView.findViewById(R.id.adView);

        // The ad loads only when ActiveDeviceState reports the device as not active; otherwise the
        // banner is hidden.
        if(!ActiveDeviceState.getInstance().isActive()) {
            AdRequest request = AdRequestFactory.create();
            adView.loadAd(request);
        }
        else
            adView.setVisibility(View.GONE);
    }

    public final void populate(){
        otherNamesText.setText(otherNames);
        genresText.setText(genres);
        dateAiredText.setText(dateAired);
        statusText.setText(status);
        // The long is turned into its decimal text, so 1500 is shown as "1500".
        viewsText.setText(String.valueOf(views));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false attaches nothing here, because the fragment's container adds the returned
        // view itself.
        rootView = inflater.inflate(R.layout.about_anime,container,false);
        bindViews();
        populate();

        return rootView;
    }
}
