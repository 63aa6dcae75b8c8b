/*
 * Lets the user search through a SearchView. A submitted query of at least four characters, after
 * trimming, is sent from a background task to the search URL, and each returned JSON object
 * becomes a UserInfo in the list adapter. The view moves between a searching state, with the
 * ripple running, submit disabled and the query listener removed, and a results or no-results
 * state that restores both, so the view starts one search at a time. onCreateView binds the views
 * before setupList, setupAds and the state methods, which all dereference those fields.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Starts empty; each finished search replaces its users list, and the next show method
     * notifies it.
     */
    public UserListAdapter adapter = new UserListAdapter(new ArrayList<>());
    public View rootView, defaultView,noResultsView;
    public RippleBackground rippleBackground;
    public ListView resultsList;
    public SearchView searchView;
    /**
     * Last submitted text; it starts null, and equalsIgnoreCase(null) is false, so the first query
     * is always searched.
     */
    public String lastQuery;
    public AdView adView;

    public final void setupList() {
        resultsList.setAdapter(adapter);
        // Expands the search field at once, so the user can type without tapping it open.
        searchView.onActionViewExpanded();
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
    }

    public final void bindViews() {
        rippleBackground = rootView.findViewById(R.id.ripple_searching);
        defaultView = rootView.findViewById(R.id.search_user_default);
        noResultsView = rootView.findViewById(R.id.no_results_found);
        resultsList = rootView.findViewById(R.id.search_result);
        searchView = rootView.findViewById(R.id.search_view);
    }

    public final void setupAds() {
        adView = rootView.findViewById(R.id.adView);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Toast.makeText(AppContext.getContext(),
                        "DO NOT BLOCK ANY ADS TO CONTINUE USING OUR SERVICE",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true when a background search was started, and false after showing a toast when the
     * text is too short.
     */
    public final boolean search(String str) {
        // Trim both ends by reversing the text twice
        String trimmed1 = new StringBuilder(str).reverse().toString().trim();
        // The second reversal restores the original order, so "  one piece " becomes "one piece".
        String trimmed2 = new StringBuilder(trimmed1).reverse().toString().trim();
        // Length is counted after trimming, so "  ab  " is rejected and "abcd" is accepted.
        if (trimmed2.length() >= 4) {
            showSearching();
            new AsyncTask<Void,Void,Void>(){
                // Starts as an empty array, so any failed or empty fetch ends in the no-results
                // view.
                public JSONArray results=new JSONArray();
                @Override
                public Void doInBackground(Void... voids) {
                    JSONObject params = new JSONObject();
                    try {
                        // The query goes under the key TEXT, is encoded by RequestEncoder and
                        // appended to the search URL.
                        params.put("TEXT",trimmed2);
                        String encoded = RequestEncoder.encode(params);
                        JSONObject result = JsonDownloader.fetchJson(ServerConfig.getSearchUrl() + encoded).getJSONObject(ResponseKeys.RESULT);
                        if(result.has("FEED_RESULT"))
                            this.results = result.getJSONArray("FEED_RESULT");
                    } catch (Exception e) {
                        // Encoding, network and JSON failures are swallowed here; results stays
                        // empty because it is assigned only in the last step.
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    ArrayList<UserInfo> users = new ArrayList<>();
                    try {
                        for (int i = 0; i < results.length(); ++i) {
                            JSONObject user = results.getJSONObject(i);
                            users.add(new UserInfo(user));
                        }
                        // The list is swapped before showResults or showNoResults calls
                        // notifyDataSetChanged.
                        adapter.users = users;
                        if(results.length()>0)
                            showResults();
                        else
                            showNoResults();
                    } catch (Exception e) {
                        // If any entry fails to parse, neither show method runs, so the searching
                        // state stays on screen with submit disabled.
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            return true;
        }
        Toast.makeText(AppContext.getContext(),"Need atleast 4 characters",Toast.LENGTH_LONG).show();
        return false;
    }

    public final void showNoResults() {
        rippleBackground.setVisibility(View.GONE);
        rippleBackground.stopRippleAnimation();
        defaultView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
    }

    public final void showResults() {
        rippleBackground.setVisibility(View.GONE);
        rippleBackground.stopRippleAnimation();
        defaultView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
    }

    public final void showSearching() {
        rippleBackground.setVisibility(View.VISIBLE);
        rippleBackground.startRippleAnimation();
        defaultView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        searchView.setSubmitButtonEnabled(false);
        // With the listener removed, submissions made during a search are ignored until a result
        // state reattaches it.
        searchView.setOnQueryTextListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.axbits_search_view, container, false);
        bindViews();
        setupList();
        // Dereferences the static HomeActivity.instance, so that activity must already exist.
        HomeActivity.instance.highlightTab(3);
        setupAds();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The comparison ignores case, so after "Naruto" a submit of "naruto" is skipped.
        if(!query.equalsIgnoreCase(lastQuery))
            search(query);
        // Stored even when the search was rejected, so resubmitting the same too-short text is
        // skipped silently.
        lastQuery=query;
        // Returning false leaves SearchView free to run its default submit handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the results view on return when the adapter still holds entries.
        if(resultsList!=null && resultsList.getAdapter()!=null)
        if (resultsList.getAdapter().getCount()>0)
            showResults();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone starts nothing; only a submit searches.
        return false;
    }

}
