/*
 * Reads one manga chapter: it looks the chapter up from the intent extras, fetches the page image
 * URLs on a background task and shows them as a vertical list of images. The menu offers a PDF
 * download and the next chapter, which relaunches this activity with the index one lower. A
 * download gives a warning on a compromised device, runs at once when ActiveDeviceState reports
 * active, and otherwise waits for a rewarded video. Three interstitials are chained so each
 * failure loads the next. pageUrls is the shared state: filled by the fetch, then read by the page
 * adapter and by the PDF writer.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.os.ResultReceiver;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.iridiumgames.animaze.R;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActiveDeviceState;
import unnamed.AdRequestFactory;
import unnamed.AnimeDetails;
import unnamed.AnimeList;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AnimeDatabaseHelper;
import unnamed.DeviceSecurityChecker;
import unnamed.MangaChapter;
import unnamed.JsonLoader;

public class ReadMangaActivity extends AppCompatActivity {

    public ReadMangaActivity activity;

    public MangaChapter manga;
    public RecyclerView recyclerView;
    /**
     * Filled on a background thread before the adapter is attached; the same list object is later
     * shared with PageAdapter and read by savePdf.
     */
    public ArrayList<String> pageUrls = new ArrayList<>();
    public PageAdapter pageAdapter;
    public String location;
    /**
     * Index into source.getManga(); the next-chapter action moves to mangaId - 1 and stops at 0.
     */
    public int mangaId;
    public Toolbar toolbar;
    public ActionBar actionBar;
    /**
     * Tried in turn: chapterAd3 loads first, chapterAd2 only if it fails, chapterAd1 only if that
     * fails too.
     */
    public InterstitialAd chapterAd3;
    public InterstitialAd chapterAd2;
    public InterstitialAd chapterAd1;
    public RewardedVideoAd rewardedVideoAd;
    public String[] adUnitIds;
    /**
     * Blocks a second rewarded-video request while one is pending; every listener callback except
     * onRewardedVideoAdLoaded clears it.
     */
    public boolean adLoading = false;
    public static ResultReceiver resultReceiver;
    public AnimeDetails source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_manga_list);
        activity = this;

        // Without extras manga stays null, so no title is set and no pages are fetched.
        if (getIntent().getExtras() != null) {
            location = getIntent().getExtras().getString("ANIME_LOCATION");
            mangaId = getIntent().getExtras().getInt("MANGA_ID");
            AnimeList animeList = new AnimeList();
            // The list is loaded from location, and the same location is then used to pick the
            // entry out of it.
            animeList.load(location);
            source = animeList.findAnime(location);
            // A missing MANGA_ID extra reads as 0, the first chapter in the list.
            manga = source.getManga().get(mangaId);
        }

        // Found before loadChapter runs, because the fetch's completion attaches the adapter to
        // it.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initToolbarAndAds();
        if (manga != null) {
            loadChapter();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.read_manga_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_download_pdf) {
            // The device check comes first, so a compromised device never reaches either the
            // download or the ad.
            if (DeviceSecurityChecker.isDeviceCompromised(activity)) {
                DeviceSecurityChecker.showWarning(activity);
            } else {
                if (ActiveDeviceState.getInstance().isActive()) {
                    downloadChapter();
                } else {
                    if (!adLoading) {
                        // The ad unit is picked by the clock: with 3 ids and currentTimeMillis
                        // 1000, 1000 % 3 = 1 selects the second id.
                        rewardedVideoAd.loadAd(adUnitIds[((int) (System.currentTimeMillis() % adUnitIds.length))], AdRequestFactory.create());
                        adLoading = true;
                        Toast.makeText(activity, "Loading Video ad, Please wait...", Toast.LENGTH_SHORT)
                                .show();
                        // Replaced on every new request, so only the latest listener reacts.
                        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                            @Override
                            public void onRewarded(RewardItem rewardItem) {
                                // The download starts only once the reward is granted, not when
                                // the video merely opens.
                                downloadChapter();
                                adLoading = false;
                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication() {
                                adLoading = false;
                            }

                            @Override
                            public void onRewardedVideoAdClosed() {
                                adLoading = false;
                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int i) {
                                showAdUnavailableToast();
                                adLoading = false;
                            }

                            @Override
                            public void onRewardedVideoAdLoaded() {
                                // Shown as soon as it loads, so the video plays right after the
                                // tap.
                                rewardedVideoAd.show();
                            }

                            @Override
                            public void onRewardedVideoAdOpened() {
                                adLoading = false;
                            }

                            @Override
                            public void onRewardedVideoStarted() {
                                adLoading = false;
                            }
                        });
                    } else {
                        Toast.makeText(activity, "Already trying to load Video Ad. Please wait", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Shown on every tap by a non-active user, whether or not a video request was
                    // started.
                    Toast.makeText(activity, "Please get premium membership for unlimited downloads", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.action_next_chapter) {
            // For example, from index 2 the action opens 1, then 0, and at 0 it only shows this
            // toast.
            if (mangaId <= 0) {
                Toast.makeText(this, "No more new chapters", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(this, ReadMangaActivity.class);
                Bundle b = new Bundle();
                b.putString("ANIME_LOCATION", source.getLocation());
                b.putInt("MANGA_ID", mangaId - 1);
                i.putExtras(b);
                // The new chapter opens on top, leaving this one in the back stack.
                startActivity(i);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Updated on every resume so shared code sees the foreground activity.
        AppState.activity = this;
    }

    /**
     * Writes every page image into a PDF at path on a background task and shows progress in a
     * non-cancelable dialog; once that dialog is dismissed, the file, if it exists, is offered to
     * a PDF viewer.
     */
    @SuppressLint("StaticFieldLeak")
    public void savePdf(final String path) {
        // Not shown here; the first progress update shows it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Starting Download");
        AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // The first page is fetched once only to size the document's opening page,
                    // then fetched again inside the loop; with no pages, get(0) throws and the
                    // catch below handles it.
                    Image image = Image.getInstance(pageUrls.get(0));
                    Document document = new Document(image);
                    // The writer has to be attached before open() for the pages to reach the file.
                    PdfWriter.getInstance(document, new FileOutputStream(path));
                    document.open();
                    int pageNo = 0;
                    for (String url : pageUrls) {
                        pageNo++;
                        // For example "Downloading Page 3 / 12" on the third of twelve pages.
                        publishProgress("Downloading Page " + String.valueOf(pageNo) + " / " + pageUrls
                                .size());
                        Image page = Image.getInstance(url);
                        // Setting the size before newPage makes each page match its own image, and
                        // the 0,0 position places the image at the page's lower-left corner.
                        document.setPageSize(page);
                        document.newPage();
                        page.setAbsolutePosition(0, 0);
                        document.add(page);
                    }
                    // Closing finishes writing the file; without it the PDF would be incomplete.
                    document.close();
                } catch (Exception e) {
                    // The partial file goes, so the dismiss listener doesn't offer it.
                    new File(path).delete();
                    // Sent through onProgressUpdate so the dialog shows the error before
                    // onPostExecute dismisses it.
                    publishProgress("Error occured while downloading pdf");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // At least one progress message is always published, so the dialog is showing
                // here, and dismissing it fires the open-file listener.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                progressDialog.setMessage(values[0]);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        };
        // SERIAL_EXECUTOR runs one task at a time across the process, so a download started while
        // the page list is still loading waits for that fetch to finish.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Attached after execute, but the dialog is shown only from onProgressUpdate on the UI
        // thread, which cannot run before this method returns, so the listener is in place in
        // time.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                File file = new File(path);
                if (file.exists()) {
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                    Intent on = new Intent(Intent.ACTION_VIEW);
                    on.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    on.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Intent intent = Intent.createChooser(on, "Open File");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app available to open the PDF
                    }
                }
            }
        });
    }


    public final void downloadChapter() {
        Toast.makeText(this, "Please wait while we process your download", Toast.LENGTH_LONG).show();
        // Characters other than letters, digits, dots and hyphens become underscores: "Ch. 5:
        // Start!" is saved as "Ch._5__Start_.pdf"; a later download of the same chapter overwrites
        // it.
        savePdf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + manga.getEpisodeName().replaceAll("[^a-zA-Z0-9\\.-]", "_") + ".pdf");
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadPageUrls() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                String mangaUrl;
                // Relative locations are appended to the base URL; anything starting with "http",
                // https included, is used as is.
                if (!manga.getEpisodeLocation().startsWith("http")) {
                    mangaUrl = AppConfig.getInstance().getMangaBaseUrl() + manga.getEpisodeLocation();
                } else {
                    mangaUrl = manga.getEpisodeLocation();
                }
                try {
                    JSONObject chapter = JsonLoader.fetchJson(mangaUrl);
                    // Pages are keyed "1", "2", … and read until the first gap: keys 1, 2 and 4
                    // yield only the first two pages.
                    for (int i = 1; chapter.has(String.valueOf(i)); i++) {
                        pageUrls.add(chapter.getString(String.valueOf(i)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is attached only after the fetch, so it never sees the list while it
                // is being filled.
                attachAdapter(recyclerView);
                // These calls run whether or not the fetch succeeded.
                AnimeDatabaseHelper.getInstance().ensureManga(location, manga.getEpisodeLocation());
                AnimeDatabaseHelper.getInstance().incrementMangaViews(location, manga.getEpisodeLocation());
            }
        };
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public final void initToolbarAndAds() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the episode location with everything but letters, digits and dots
        // turned into spaces: "one-piece/chapter_10.json" shows as "one piece chapter 10.json".
        if (manga != null) getSupportActionBar().setTitle(Html.fromHtml(manga.getEpisodeLocation().toString().replaceAll("[^a-zA-Z0-9\\.]", " ")));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_previous);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The rewarded ad comes from MobileAds as a single shared instance.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        adUnitIds = activity.getResources().getStringArray(R.array.download_manga_video_ad);
        chapterAd1 = new InterstitialAd(this);
        chapterAd1.setAdUnitId(getResources().getString(R.string.am_chapter_popup_ad3));
        chapterAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Any interstitial load sets this shared flag, whether or not the ad is then
                // shown.
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    chapterAd1.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                ActiveDeviceState.getInstance().isActive();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }
        });

        chapterAd2 = new InterstitialAd(this);
        chapterAd2.setAdUnitId(getResources().getString(R.string.am_chapter_popup_ad2));
        chapterAd2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    chapterAd2.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Falls back to chapterAd1 unless the device is active.
                if (!ActiveDeviceState.getInstance().isActive()) {
                    chapterAd1.loadAd(AdRequestFactory.create());
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }
        });

        chapterAd3 = new InterstitialAd(this);
        chapterAd3.setAdUnitId(getResources().getString(R.string.am_chapter_popup_ad1));
        chapterAd3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    chapterAd3.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Falls back to chapterAd2 unless the device is active.
                if (!ActiveDeviceState.getInstance().isActive()) {
                    chapterAd2.loadAd(AdRequestFactory.create());
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }
        });
        // Only the head of the chain loads here; since a loaded ad starts no further load, at most
        // one interstitial shows each time the activity is created.
        if (!ActiveDeviceState.getInstance().isActive()) {
            chapterAd3.loadAd(AdRequestFactory.create());
        }
    }


    public void loadChapter() {
        loadPageUrls();
    }

    public final void attachAdapter(RecyclerView recyclerView) {
        // The adapter wraps the same list the fetch filled, so its count matches the pages
        // fetched.
        pageAdapter = new PageAdapter(this, pageUrls);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(pageAdapter);
    }

    public final void showAdUnavailableToast() {
        Toast.makeText(activity, "Unable to load video, ad Please try again after sometime", Toast.LENGTH_SHORT)
                .show();
    }


    /**
     * Shows each page URL as one image row, loaded by Picasso with a loading placeholder and the
     * launcher icon on error.
     */
    public static class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
        public final TypedValue selectableBackground = new TypedValue();
        public int backgroundRes;
        public Context context;
        public ArrayList<String> pageUrls;

        public PageAdapter(Context context, ArrayList<String> pageUrls) {
            // The theme's selectable background is resolved once, and its resource id is applied
            // to every inflated row for touch feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableBackground, true);
            this.context = context;
            this.backgroundRes = selectableBackground.resourceId;
            this.pageUrls = pageUrls;
        }

        @Override
        public void onBindViewHolder(final PageViewHolder holder, int position) {
            // The bound URL is kept on the holder; null entries skip the image load.
            holder.url = pageUrls.get(position);
            if (holder.url != null) {
                Picasso.with(context)
                        .load(holder.url)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.launcher)
                        .into(holder.coverImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_manga_list_item, parent, false);
            v.setBackgroundResource(backgroundRes);
            return new PageViewHolder(v);
        }


        @Override
        public int getItemCount() {
            // The count follows the shared list, so it reads 0 when the fetch returned no pages.
            return pageUrls.size();
        }


        /**
         * Holds one inflated row, its page image view and the URL last bound to it.
         */
        public static class PageViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final ImageView coverImage;
            public String url;

            public PageViewHolder(View view) {
                super(view);
                rootView = view;
                coverImage = (ImageView) view.findViewById(R.id.cover_image);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

}
