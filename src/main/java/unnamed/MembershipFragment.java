/*
 * Runs a coin-based membership screen: it shows the coin balance and daily rate, lets the user
 * earn coins by watching rewarded video ads, and turns a chosen number of days into a coin cost to
 * activate premium membership through a server request. onCreateView inflates the layout,
 * initViews binds views and the ad listener, and updateMembershipUi compares the stored expiry
 * with the current time to pick the purchase panel or the active-membership panel. Clicks lead to
 * an ad load, the buy-coins dialog or the activation dialog. Background AsyncTasks make the
 * network calls while the main thread shows progress and result dialogs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.iridiumgames.animaze.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fragment that takes its Context through the constructor and acts as its own click listener and
 * rewarded-ad listener, so all callbacks come into the methods below.
 */
@SuppressLint("ValidFragment")
public class MembershipFragment extends Fragment implements View.OnClickListener, RewardedVideoAdListener {
    /**
     * Set once in the constructor and used for resources, toasts and dialogs; anonymous inner
     * classes reach it through contextOf.
     */
    public Context context = null;
    public View rootView;
    public TextView buyCoinsButton;
    public TextView coinsText;
    public TextView earnCoinsButton;
    public RewardedVideoAd rewardedVideoAd;
    public View startMembershipView;
    public TextView membershipCoinsView;
    public ProgressDialog progressDialog;
    public View startMembershipContainer;
    public TextView membershipBillingDateView;
    public View premiumMembershipInfoContainer;
    /**
     * Ad unit ids loaded from resources in initViews; onClick picks one for each load request.
     */
    public String[] rewardVideoAdUnits;
    /**
     * True from an earn-coins click until the next ad callback. It blocks a second load while one
     * is pending, and every listener method clears it.
     */
    public boolean isLoadingVideoAd;

    public MembershipFragment(Context c) {
        isLoadingVideoAd = false;
        context = c;
    }

    /**
     * Hides and dims the start-membership view and stops it taking clicks; updateMembershipUi
     * calls it while a membership is still active.
     */
    public void disableStartMembership() {
        startMembershipView.setVisibility(View.GONE);
        startMembershipView.setBackgroundColor(getResources().getColor(R.color.transparent_black_low_dense));
        startMembershipView.setEnabled(false);
    }

    /**
     * Reverse of disableStartMembership: shows the view in the primary color and lets it take
     * clicks again.
     */
    public void enableStartMembership() {
        startMembershipView.setVisibility(View.VISIBLE);
        if (startMembershipView != null) {
            startMembershipView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            startMembershipView.setEnabled(true);
        }
    }

    /**
     * Binds views to fields and wires the listeners. It must run after rootView is inflated and
     * before updateMembershipUi, which reads the fields set here.
     */
    public final void initViews() {
        earnCoinsButton = rootView.findViewById(R.id.earn_coins_action);
        buyCoinsButton = rootView.findViewById(R.id.buy_coins_action);
        earnCoinsButton.setOnClickListener(this);
        // The buy-coins entry is visible and clickable only in debug mode; otherwise it stays
        // hidden with no listener attached.
        if (AppState.debugMode) {
            buyCoinsButton.setVisibility(View.VISIBLE);
            buyCoinsButton.setOnClickListener(this);
        } else {
            buyCoinsButton.setVisibility(View.GONE);
        }
        coinsText = rootView.findViewById(R.id.coins_text);

        startMembershipView = rootView.findViewById(R.id.start_membership);
        startMembershipContainer = rootView.findViewById(R.id.start_membership_container);
        // Starts dimmed and disabled; updateMembershipUi then decides whether to enable it.
        startMembershipView.setBackgroundColor(context.getResources().getColor(R.color.transparent_black_low_dense));
        startMembershipView.setEnabled(false);
        startMembershipView.setOnClickListener(this);

        premiumMembershipInfoContainer = rootView.findViewById(R.id.premium_membership_info_container);
        membershipBillingDateView = rootView.findViewById(R.id.membership_billing_date_view);
        membershipCoinsView = rootView.findViewById(R.id.membership_coins_view);

        // Registers this fragment as the listener, so the rewarded-ad callbacks below credit coins
        // and reset the loading flag.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardVideoAdUnits = context.getResources().getStringArray(R.array.reward_video_ad);

        AdView adView = rootView.findViewById(R.id.adView);
        // The banner ad is requested only when the device is not marked active; otherwise the
        // banner is hidden.
        if (!ActiveDeviceState.getInstance().isActive()) {
            AdRequest adRequest = AdRequestFactory.create();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no progress dialog has been created yet.
     */
    public final void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Asks whether to buy coins. On yes it first tries to launch an installed app named in a store
     * URL, then opens the URL itself, and opens the social network URL if no activity handles the
     * buy URL.
     */
    public void showUpgradeDialog() {
        AlertDialog.Builder pauseAdsDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        pauseAdsDialog.setMessage(AppConfig.getInstance().getBuyCoinsMessage());
        pauseAdsDialog.setTitle(AppConfig.getInstance().getBuyCoinsTitle());
        pauseAdsDialog.setCancelable(true);
        pauseAdsDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        boolean didOpenPlayStore = false;
                        if (AppConfig.getInstance().getBuyCoinsUrl().contains("play.google.com")) {

                            String playStoreAppId = AppConfig.getInstance().getBuyCoinsUrl();

                            // Takes everything after '?id=' as the package name, so a URL ending
                            // in '?id=a.b.c' gives 'a.b.c'. If '?id=' is absent, indexOf returns
                            // -1 and the substring starts at index 3.
                            playStoreAppId = playStoreAppId.substring(playStoreAppId.indexOf("?id=") + 4);

                            // getLaunchIntentForPackage returns null when the package is not
                            // installed or has no launcher entry; the flag then stays false and
                            // the URL path below runs.
                            Intent launchIntent = MembershipFragment.this.contextOf(MembershipFragment.this).getPackageManager().getLaunchIntentForPackage(playStoreAppId);
                            if (launchIntent != null) {
                                didOpenPlayStore = true;
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//null pointer check in case package name was not found
                                startActivity(launchIntent);
                            }

                        }
                        // Reached for URLs that are not store URLs, and for store URLs whose app
                        // did not launch.
                        if (!didOpenPlayStore) {
                            Uri buyCoinsUri = Uri.parse(AppConfig.getInstance().getBuyCoinsUrl());
                            Intent buyCoinsIntent = new Intent(Intent.ACTION_VIEW, buyCoinsUri);
                            buyCoinsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(buyCoinsIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getSocialNetwork()));
                                startActivity(browserIntent);
                            }
                        }
                        dialog.cancel();
                    }
                });

        pauseAdsDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = pauseAdsDialog.create();
        if (alert != null && !alert.isShowing())
            alert.show();
    }

    /**
     * Opens a dialog where the user types a number of days. The coin cost updates as they type,
     * and the start button activates membership when the days meet the premium minimum and the
     * balance covers the cost.
     */
    public void showActivateMembershipDialog() {
        Toast.makeText(context, "You must select atleast " + AppConfig.getInstance().getPremiumPeriod() + " Days ", Toast.LENGTH_SHORT).show();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popup_activate_membership);
        final EditText editText = dialog.findViewById(R.id.edit_text);
        final TextView countText = dialog.findViewById(R.id.counts_count_text);
        final Button startButton = dialog.findViewById(R.id.start_membership_button);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int cou) {
                try {
                    if (s.toString().length() > 0 && Integer.parseInt(s.toString()) > 0) {
                        long daysSelected = Integer.parseInt(s.toString());
                        // The button is enabled here once the minimum is reached; the click
                        // handler checks the minimum again before activating.
                        if (daysSelected >= AppConfig.getInstance().getPremiumPeriod()) {
                            startButton.setEnabled(true);
                            startButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        }
                        countText.setText((daysSelected * MonthlyFeesStore.getInstance().getCoinsPerDay()) + " Coins");

                    } else {
                        countText.setText("0 Coins");
                        startButton.setEnabled(false);
                        startButton.setBackgroundColor(getResources().getColor(R.color.color_inactive_grey));
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        startButton.setEnabled(false);
        startButton.setBackgroundColor(getResources().getColor(R.color.color_inactive_grey));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the cost from the current text, so 20 days at 5 coins per day need
                // 100 coins and pass with a balance of 100 or more.
                long days = Integer.parseInt(editText.getText().toString());
                int coinsRequired = (int) (days * MonthlyFeesStore.getInstance().getCoinsPerDay());
                if (CoinsStore.getInstance().getCoins() >= coinsRequired) {
                    // The dialog closes before the minimum-days check, so a selection that is too
                    // short ends with a toast and no dialog.
                    dialog.dismiss();
                    if (days >= AppConfig.getInstance().getPremiumPeriod()) {
                        // activateMembership only starts the background task. Its onPostExecute
                        // runs on the main thread after this click handler returns, so the
                        // progress dialog shown next is already up when dismissProgress is called.
                        activateMembership((int) days);
                        showProgress();
                    } else
                        Toast.makeText(contextOf(MembershipFragment.this), "You must select atleast " + AppConfig.getInstance().getPremiumPeriod() + " Days", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(contextOf(MembershipFragment.this), "Not enough coins for selected days", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Prefills ten days; setText also fires the watcher above.
        editText.setText("10");

        // Sets the initial cost text and button state directly from the prefilled value, by the
        // same rules as the watcher; if the premium minimum is above ten, the button starts
        // disabled.
        if (editText.getText().toString().length() > 0 && Integer.parseInt(editText.getText().toString()) > 0) {
            long daysSelected = Integer.parseInt(editText.getText().toString());
            if (daysSelected >= AppConfig.getInstance().getPremiumPeriod()) {
                startButton.setEnabled(true);
                startButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            countText.setText((daysSelected * MonthlyFeesStore.getInstance().getCoinsPerDay()) + " Coins");

        } else {
            countText.setText("0 Coins");
            startButton.setEnabled(false);
            startButton.setBackgroundColor(getResources().getColor(R.color.color_inactive_grey));
        }

        dialog.show();

    }

    @SuppressLint("StaticFieldLeak")
    public final void activateMembership(final int days) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    // The request nests the membership action under DATA inside an ACCOUNTS_ACTION
                    // envelope, and the whole object is then encoded onto the action URL.
                    JSONObject accountsAction = new JSONObject();
                    PackageManager manager = contextOf(MembershipFragment.this).getPackageManager();
                    PackageInfo info = manager.getPackageInfo(contextOf(MembershipFragment.this).getPackageName(), 0);
                    String versionName = info.versionName;
                    JSONObject action = new JSONObject();
                    action.put("ACTION", "ACTIVATE_MEMBERSHIP");
                    action.put("EMAIL", AppState.userEmail);
                    action.put("DAYS", days);
                    action.put("DEVICE_ID", AppUtils.getDeviceId(contextOf(MembershipFragment.this)));
                    action.put("PACKAGES", "WAU");
                    action.put("VERSION", versionName);
                    accountsAction.put("ACTION", "ACCOUNTS_ACTION");
                    accountsAction.put("DATA", action);

                    String activateUrl = AppConfig.getInstance().getAnimeActionUrl() + JsonRequestEncoder.encodeRequest(accountsAction);
                    try {
                        // The response text is not used. Failures are only printed, and
                        // onPostExecute still runs and shows the thank-you dialog.
                        AppUtils.readUrlText(activateUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Closes the progress dialog shown by the start button before the result dialog
                // appears.
                dismissProgress();
                // Built on AppState.activity, the same activity whose finishAffinity runs when the
                // user exits.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppState.activity, AlertDialog.THEME_HOLO_DARK);
                builder.setCancelable(false);
                builder.setTitle("Thanks for your activation!");
                builder.setMessage("Please restart the app to activate premium membership");
                builder.setPositiveButton("EXIT APP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // finishAffinity closes this activity and those below it in its task, and
                        // System.exit then ends the process, so the user must relaunch as the
                        // dialog message asks.
                        AppState.activity.finishAffinity();
                        System.exit(0);
                    }
                });


                AlertDialog alertDialog = builder.create();
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        }.execute();

    }

    /**
     * Chooses the panel by expiry. An expiry later than now shows the membership info with its
     * formatted date and disables the start button; otherwise the start panel is shown and
     * enabled. Both branches then refresh the balance and the per-day rate.
     */
    public final void updateMembershipUi() {
        if (ActiveDeviceState.getInstance().getExpiryDate() > System.currentTimeMillis()) {
            if (startMembershipContainer != null)
                startMembershipContainer.setVisibility(View.GONE);
            if (premiumMembershipInfoContainer != null)
                premiumMembershipInfoContainer.setVisibility(View.VISIBLE);
            // The pattern gives a leading space, a two-digit day, a short month name, a comma and
            // a four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat(" dd MMM,yyyy");
            Date currentDate = new Date(ActiveDeviceState.getInstance().getExpiryDate());
            if (membershipBillingDateView != null)
                membershipBillingDateView.setText(dateFormat.format(currentDate));
            disableStartMembership();
        } else {
            enableStartMembership();
            if (startMembershipContainer != null)
                startMembershipContainer.setVisibility(View.VISIBLE);
            if (premiumMembershipInfoContainer != null)
                premiumMembershipInfoContainer.setVisibility(View.GONE);
        }

        coinsText.setText(CoinsStore.getInstance().getCoins() + "");
        // A rate of 5 coins per day shows '5 coins / day'.
        membershipCoinsView.setText((MonthlyFeesStore.getInstance().getCoinsPerDay()) + " coins / day");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.earn_coins_action:
                if (!isLoadingVideoAd) {
                    isLoadingVideoAd = true;
                    // Picks an ad unit from the clock: with 3 units and a time of 1000 ms, 1000 %
                    // 3 = 1 selects the second unit. An empty array makes the modulo throw.
                    int rand = (int) (System.currentTimeMillis() % rewardVideoAdUnits.length);
                    // The ad is not shown here; onRewardedVideoAdLoaded shows it once loading
                    // finishes.
                    rewardedVideoAd.loadAd(rewardVideoAdUnits[rand], AdRequestFactory.create());
                } else {
                    Toast.makeText(context, "Already trying to load Video Ad. Please wait", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.buy_coins_action:
                showUpgradeDialog();
                break;
            case R.id.start_membership:
                showActivateMembershipDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.membership, container, false);
        initViews();
        updateMembershipUi();
        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onRewarded(RewardItem rewardItem) {
        isLoadingVideoAd = false;
        int amount = rewardItem.getAmount();
        CoinsStore.getInstance().setCoins(CoinsStore.getInstance().getCoins() + amount);
        coinsText.setText(CoinsStore.getInstance().getCoins() + "");
        new AsyncTask<Void, Void, Void>() {
            // Both values are read when the task object is created, on the calling thread, before
            // the background work starts.
            public String secret = AppConfig.getInstance().getEarnCoinSecret();
            public String earnUrl = AppConfig.getInstance().getEarnCoinsUrl();

            // Builds a signed GET request. uid and id are MD5 hashes of the custom id plus the
            // current time, and the verifier hashes id, uid, amount, the literal 'coins', the
            // secret and the custom id in that order, so changing the order or any field changes
            // the verifier.
            public void grantCoins(String customId, String rewardAmount) throws IOException {
                String uid = AppUtils.md5(customId + String.valueOf(System.currentTimeMillis()));
                String id = AppUtils.md5(customId + String.valueOf(System.currentTimeMillis()));
                // retries, a second apart, until a response code is received or three tries failed
                for (int attempt = 0; attempt < 3; attempt++) {
                    try {
                        String verifier = AppUtils.md5(id + uid + rewardAmount + "coins" + secret + customId);
                        // Amount, custom id and verifier are URL-encoded; uid and id are appended
                        // without encoding.
                        String urlParams = "uid=" + uid + "&id=" + id + "&amount=" + (URLEncoder.encode(rewardAmount) + "&currency=coins&custom_id=" + URLEncoder.encode(customId) + "&verifier=" + URLEncoder.encode(verifier));
                        URL obj = new URL(earnUrl + urlParams);
                        System.out.println(earnUrl + urlParams);
                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                        con.setRequestMethod("GET");
                        int responseCode = con.getResponseCode();
                        System.out.println("GET Response Code :: " + responseCode);
                        // Any response code, success or not, ends the method; only an exception
                        // leads to the one-second pause and another try. The body read on success
                        // is discarded.
                        if (responseCode == HttpURLConnection.HTTP_OK) { // success
                            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer();
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            in.close();
                            return;

                        } else {
                            return;

                        }
                    } catch (Exception e) {
                        // After the third failed try the loop ends and the method returns without
                        // reporting the failure.
                        SystemClock.sleep(1000);
                    }
                }


            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    grantCoins(AppState.userEmail, String.valueOf(amount));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        isLoadingVideoAd = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        isLoadingVideoAd = false;
        Toast.makeText(context, "No ads available at the moment, Please try clicking again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        isLoadingVideoAd = false;

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the ad as soon as it loads, so one earn click leads straight to playback.
        isLoadingVideoAd = false;
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        isLoadingVideoAd = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        isLoadingVideoAd = false;
    }

    public final void showProgress() {
        // Created on first use and reused after that, so repeated calls reopen the same
        // indeterminate dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "Processing", "please wait while we process your request", true);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Forwards to activateMembership; like the static helpers below, it only calls the instance
     * method on the given fragment.
     */
    public static void requestActivation(MembershipFragment fragment, int days) {
        fragment.activateMembership(days);
    }

    public static void showProgressFor(MembershipFragment fragment) {
        fragment.showProgress();
    }

    /**
     * Used inside anonymous classes to reach the stored context without going through the outer
     * instance.
     */
    public static Context contextOf(MembershipFragment fragment) {
        return fragment.context;
    }

    public static void dismissProgressFor(MembershipFragment fragment) {
        fragment.dismissProgress();
    }
}
