/*
 * Inflates the about layout, fills in the installed version name from the package manager, and
 * listens for the log-out button. Logging out writes the text NULL as both session ids, marks the
 * wall profile as not loaded, and opens home through Navigator.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iridiumgames.animaze.R;

/**
 * The wall's settings: the app's version, and logging out of the social account. Logging out
 * drops the stored session, as a refused session does, and routes again, which leads to the
 * log-in screen.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.axbits_about_info, container, false);
        TextView versionView = (TextView) rootView.findViewById(R.id.app_version);
        try {
            // Looks up this app's own package; if the lookup throws, the version view keeps the
            // text from its layout.
            versionView.setText(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        rootView.findViewById(R.id.logout).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        AppPrefs prefs = new AppPrefs(getActivity());
        prefs.setAccessId("NULL");
        prefs.setAuthId("NULL");
        // Reset along with the ids, so the wall no longer treats the profile as already loaded.
        WallState.profileLoaded = false;
        Navigator.openHome(getActivity());
    }
}
