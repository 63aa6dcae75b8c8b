/*
 * Runs the manga reader against the local BackendServer returned by Host.prepare, with a new user
 * signed in through the launcher in each test. setUp resets the static app state and singletons
 * that the reader, ads and database share. openChapter walks through sign-in, the detail screen
 * and the chapter list, and readerWithPages waits for a reader whose pages have loaded. Tests then
 * check page URLs and images, the view recorded locally and on the backend, and next-chapter
 * navigation. They also cover the PDF download for premium and other users, the tamper warning,
 * interstitial ads and an empty launch. assertPdfOffered waits for the offer to open the saved
 * file and counts its pages.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.iridiumgames.animaze.R;
import com.lowagie.text.pdf.PdfReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import host.Host;
import unnamed.ActiveDeviceState;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.JsonRequestEncoder;

/**
 * The manga reader, reached as a user reaches it: launcher, sign-in, the detail
 * screen of Sky Pirates (chapter 2 is the newest, MANGA_ID 0), a tap on its Manga tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadMangaActivityTest {

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Host.prepare returns the backend that the page and history URLs point at; backend.url
        // builds addresses on it.
        backend = Host.prepare();
        FirebaseAuth.getInstance().signOut();
        // Both service URLs point at the same address, so a fallback request reaches the same
        // place.
        AppState.serviceUrl = AppState.fallbackServiceUrl = "http://mirror.videoservice.example/New/AppService?data=";
        AppState.debugMode = true;
        AppState.interstitialLoaded = false;
        // Clearing the singletons makes each test build fresh instances instead of reusing a
        // previous test's.
        ActiveDeviceState.instance = null;
        AnimeDatabaseHelper.instance = null;
        // Ads load successfully unless a test sets this to false.
        MobileAds.standInFill = true;
    }

    @After
    public void tearDown() {
        // The flag is static, so it is restored after every test, including those that set it to
        // false.
        MobileAds.standInFill = true;
    }

    @Test
    public void readsEveryPageWholeInOrderAndRecordsTheView() throws Exception {
        ReadMangaActivity reader = openChapter("reader1@example.com", "Chapter 1");

        // The title is the show and chapter names in lower case.
        assertEquals("sky pirates chapter 1", reader.getSupportActionBar().getTitle().toString());
        assertEquals(3, reader.recyclerView.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Page URLs follow the chapter's page order: page-1 to page-3 for i = 0 to 2.
            assertEquals(backend.url("/anime/img/page-" + (i + 1) + ".png"), reader.pageUrls.get(i));
        }
        final ImageView page = (ImageView) reader.recyclerView.getChildAt(0).findViewById(R.id.cover_image);
        // Waits until Picasso has put the loaded image into the view.
        host.until(new Callable<Boolean>() {
            public Boolean call() {
                return page.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
        // a whole page keeps its corners (a circle crop leaves them transparent)
        assertEquals(0xFF, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);

        AnimeDatabaseHelper db = AnimeDatabaseHelper.getInstance();
        // The read counts as a manga view keyed by the chapter location, not as a watched episode.
        assertEquals(1, db.getMangaViews("sky-pirates", "sky-pirates/chapter-1"));
        assertFalse(db.hasEpisode("sky-pirates", "sky-pirates/chapter-1"));
        // The history request is the watch history URL followed by the encoded JSON {DATA: {EMAIL:
        // address}}.
        final String historyUrl = AppConfig.getInstance().getWatchHistoryUrl() + JsonRequestEncoder.encodeRequest(
                new JSONObject().put("DATA", new JSONObject().put("EMAIL", "reader1@example.com")));
        host.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the backend until it reports exactly one manga history entry, under key 0,
                // for this chapter.
                JSONObject manga = new JSONObject(AppUtils.readUrlText(historyUrl)).getJSONObject("MANGA_HISTORY");
                return manga.getInt("COUNT") == 1
                        && manga.getJSONObject("0").getString("EPISODE_LOCATION").equals("sky-pirates/chapter-1");
            }
        });
    }

    @Test
    public void nextChapterOpensTheNewerOneAndTheNewestSaysSo() throws Exception {
        ReadMangaActivity older = openChapter("reader2@example.com", "Chapter 1");

        // Next chapter from chapter 1 opens chapter 2, the newest, which has two pages.
        shadowOf(older).clickMenuItem(R.id.action_next_chapter);
        // The old reader is passed in so the wait skips it and returns the new one.
        ReadMangaActivity newest = readerWithPages(older);
        assertEquals(0, newest.getIntent().getIntExtra("MANGA_ID", -1));
        assertEquals("sky pirates chapter 2", newest.getSupportActionBar().getTitle().toString());
        assertEquals(2, newest.pageUrls.size());

        // On the newest chapter the menu item only toasts, and the same reader stays current.
        shadowOf(newest).clickMenuItem(R.id.action_next_chapter);
        host.settle(300, 100);
        assertEquals("No more new chapters", ShadowToast.getTextOfLatestToast());
        assertSame(newest, host.current());
    }

    @Test
    public void premiumSavesEveryPageIntoOnePdfAtOnceAndOffersToOpenIt() throws Exception {
        // Premium ends one day (86 400 000 ms) after now.
        backend.setPremium("reader3@example.com", System.currentTimeMillis() + 86400000L);
        ReadMangaActivity reader = openChapter("reader3@example.com", "Chapter 1");
        // premium users get no interstitial, and need no rewarded ad
        assertFalse(AppState.interstitialLoaded);
        // Ads now fail to load, so the download below can succeed only because premium skips the
        // rewarded ad.
        MobileAds.standInFill = false;

        shadowOf(reader).clickMenuItem(R.id.action_download_pdf);
        assertPdfOffered("Chapter_1.pdf", 3);
    }

    @Test
    public void othersDownloadOnlyAfterTheRewardedAdsReward() throws Exception {
        ReadMangaActivity reader = openChapter("reader4@example.com", "Chapter 2");
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Chapter_2.pdf");

        // With failing ads the rewarded ad cannot load, so a toast appears and nothing is written.
        MobileAds.standInFill = false;
        shadowOf(reader).clickMenuItem(R.id.action_download_pdf);
        host.settle(1000, 300);
        assertTrue(ShadowToast.showedToast("Unable to load video, ad Please try again after sometime"));
        assertFalse(pdf.exists());

        // Once ads fill, the reward lets the download go ahead, and chapter 2 gives a two-page
        // PDF.
        MobileAds.standInFill = true;
        shadowOf(reader).clickMenuItem(R.id.action_download_pdf);
        assertPdfOffered("Chapter_2.pdf", 2);
    }

    @Test
    public void aPageThatFailsToDownloadLeavesNoPdfToOpen() throws Exception {
        ReadMangaActivity reader = openChapter("reader7@example.com", "Chapter 1");
        // The third page now points at an address the backend does not serve, so one page download
        // fails.
        reader.pageUrls.set(2, backend.url("/anime/img/page-gone.png"));
        shadowOf(reader).clickMenuItem(R.id.action_download_pdf);
        host.settle(3000, 1000);
        // Nothing reaches host.outside, and no partial file is left behind.
        assertTrue(host.outside.isEmpty());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Chapter_1.pdf").exists());
    }

    @Test
    public void aTamperedAppGetsTheWarningAndNoDownload() throws Exception {
        backend.setPremium("reader5@example.com", System.currentTimeMillis() + 86400000L);
        ReadMangaActivity reader = openChapter("reader5@example.com", "Chapter 1");
        // The package's signatures are replaced with a different one at run time, so the check
        // made on download fails even for a premium user.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0badc0de")};

        shadowOf(reader).clickMenuItem(R.id.action_download_pdf);
        host.settle(1000, 300);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The warning is identified by the tamper title from AppConfig.
        assertEquals(AppConfig.getInstance().getTamperTitle(), shadowOf(warning).getTitle().toString());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Chapter_1.pdf").exists());
    }

    @Test
    public void othersGetAnInterstitialOnOpenAndTheChapterStillReadsWithoutOne() throws Exception {
        ReadMangaActivity older = openChapter("reader6@example.com", "Chapter 1");
        // A non-premium user gets an interstitial when the reader opens.
        assertTrue(AppState.interstitialLoaded);

        // With the flag reset and ads failing, the next reader must still load its two pages
        // without an interstitial.
        AppState.interstitialLoaded = false;
        MobileAds.standInFill = false;
        shadowOf(older).clickMenuItem(R.id.action_next_chapter);
        ReadMangaActivity newest = readerWithPages(older);
        assertFalse(AppState.interstitialLoaded);
        assertEquals(2, newest.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void opensWithoutExtrasAsAnEmptyReader() throws Exception {
        // With no extras the reader has no chapter: zero pages and no next chapter.
        ReadMangaActivity reader = (ReadMangaActivity) host.launch(new Intent(app, ReadMangaActivity.class));

        assertEquals(0, reader.pageUrls.size());
        shadowOf(reader).clickMenuItem(R.id.action_next_chapter);
        assertEquals("No more new chapters", ShadowToast.getTextOfLatestToast());
    }

    /** Signs a new user in from the launcher and taps the chapter on Sky Pirates' Manga tab. */
    private ReadMangaActivity openChapter(String email, String chapter) throws Exception {
        // The sign-in activity is started by class name with ACTION_MAIN, as the launcher would
        // start it.
        host.launch(new Intent(Intent.ACTION_MAIN).setClassName(app, "com.evrozo.app.GoogleSignInActivity"));
        host.find("sign_in_button").performClick();
        host.settle(2000, 200);
        ((TextView) host.find("\"E-mail address\"")).setText(email);
        ((TextView) host.find("\"Name\"")).setText("Reader");
        host.find("\"Sign in\"").performClick();
        // Sign-in finishes asynchronously, so the helper waits until home is current.
        host.until(new Callable<Boolean>() {
            public Boolean call() {
                return host.current() instanceof HomeActivity;
            }
        });
        host.launch(new Intent(host.current(), AnimeDetailActivity.class).putExtra("ANIME_DETAIL", "sky-pirates"));
        final String text = "\"" + chapter + "\"";
        // The chapter list fills after loading; host.find throws IllegalStateException until the
        // text exists, which counts as not yet.
        host.until(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    return host.find(text) != null;
                } catch (IllegalStateException notYet) {
                    return false;
                }
            }
        });
        // Cleared just before the tap, so afterwards the flag reflects only the reader's opening
        // and not earlier screens.
        AppState.interstitialLoaded = false;
        View row = host.find(text);
        // The text view sits inside the row; climbing until the parent is the ListView yields the
        // item view and its position for performItemClick.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The detail screen is passed in as the previous screen.
        return readerWithPages(host.current());
    }

    private ReadMangaActivity readerWithPages(final Object previous) throws Exception {
        host.until(new Callable<Boolean>() {
            public Boolean call() {
                // The identity check matters after next chapter, when the old reader is still a
                // ReadMangaActivity; a non-null pageAdapter means the pages have arrived.
                return host.current() instanceof ReadMangaActivity && host.current() != previous
                        && ((ReadMangaActivity) host.current()).pageAdapter != null;
            }
        });
        // A short settle lets the list lay out its page views before callers inspect them.
        host.settle(300, 100);
        return (ReadMangaActivity) host.current();
    }

    /** Waits for the download's offer to open the PDF and checks the file has a page a chapter page. */
    private void assertPdfOffered(String name, int pages) throws Exception {
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        Intent chooser;
        // Polls for up to 10 s; the real sleep gives the download work time, and idling the main
        // looper runs what it posts.
        long end = System.currentTimeMillis() + 10000;
        while ((chooser = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue("no offer to open the PDF", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The started intent is a chooser that wraps a VIEW intent for the file.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
        // The PDF must hold one page per chapter page.
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(pages, reader.getNumberOfPages());
        reader.close();
    }
}
