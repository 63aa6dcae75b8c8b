/*
 * Loads one page of posts into one of three static adapter list sets and then signals the caller
 * through a ResultReceiver. With no USER_NAME extra the request is location-based and fills
 * FeedAdapter. With a name equal to the signed-in user it fills OwnNewsFeedAdapter, and with
 * PREVIEW it fills NewsFeedAdapter. With LOADMORE the offset is the target list's current size;
 * without it the target lists are cleared before the new items are appended. The receiver gets
 * 1100 after a successful fill and 666 otherwise.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiActions;
import unnamed.App;
import unnamed.AppPrefs;
import unnamed.FeedAdapter;
import unnamed.FeedItem;
import unnamed.FeedKeys;
import unnamed.IpLocation;
import unnamed.JsonDownloader;
import unnamed.NewsFeedAdapter;
import unnamed.OwnNewsFeedAdapter;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.UserSession;

public class GetNewsFeedListService extends IntentService {
    public GetNewsFeedListService() {
        super(GetNewsFeedListService.class.getName());
    }

    /**
     * A null username means a location feed: latitude and longitude come from IpLocation, fetched
     * first if not yet known. Otherwise the name is sent. The loop runs at most once, since both
     * success and the catch leave it, and an exception returns null.
     */
    public JSONObject fetchNewsFeed(String username, int offset) {
        JSONObject data = null;
        boolean success = false;
        while (!success) {
            try {
                JSONObject auth = new JSONObject();
                JSONObject payload = new JSONObject();
                if (username == null) {
                    // a failed location lookup is tried again here, on each request, before the feed
                    if (IpLocation.getInstance().getLatitude() == null) {
                        IpLocation.getInstance().parse(new JSONObject(RequestEncoder.readUrl("http://ip-api.com/json")));
                    }
                    // Double.parseDouble throws on a null or non-numeric coordinate, which ends
                    // the request through the catch.
                    payload.put(FeedKeys.LATITUDE_KEY, Double.parseDouble(IpLocation.getInstance().getLatitude()));
                    payload.put(FeedKeys.LONGITUDE_KEY, Double.parseDouble(IpLocation.getInstance().getLongitude()));
                } else {
                    payload.put(FeedKeys.USER_NAME_KEY, username);
                }
                payload.put(FeedKeys.OFFSET_KEY, offset);
                // The payload is nested under GET_NEWS_FEED before being encoded into the URL.
                auth.put("GET_NEWS_FEED", payload);
                String urlParams = RequestEncoder.encode(auth);
                data = JsonDownloader.fetchJson(ServerConfig.getNewsFeedInfoUrl() + urlParams);
                success = true;
            } catch (Exception e) {
                try {
                    Thread.sleep(5000);
                    data.put(ResponseKeys.STATUS_KEY, false);
                } catch (Exception nE) {
                }
                e.printStackTrace();
                // a failure ends the request; the receiver hears 666 and the person can pull again
                break;
            }
        }
        return data;
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        String host_username = null;
        boolean load_more = false;
        boolean preview = false;
        if (intent.getExtras().containsKey("USER_NAME")) {
            host_username = intent.getExtras().getString("USER_NAME");
        }
        if (intent.getExtras().containsKey("LOADMORE")) {
            load_more = true;
        }
        if (intent.getExtras().containsKey("PREVIEW")) {
            preview = true;
        }
        int offset = 0;
        if (load_more) {
            if (host_username == null) {
                // The offset is how many post ids the target list already holds. For example, 20
                // loaded ids ask for the page starting at 20.
                offset = FeedAdapter.postIds.size();
            } else {
                // UserSession must already hold a username here, and the comparison ignores case.
                if (UserSession.getSession().getUsername().equalsIgnoreCase(host_username)) {
                    offset = OwnNewsFeedAdapter.postIds.size();
                } else {
                    // Another user's profile without PREVIEW always starts from offset 0.
                    offset = 0;
                }

                // PREVIEW overrides the offset chosen above, even when the name is the signed-in
                // user's.
                if (preview) {
                    offset = NewsFeedAdapter.postIds.size();
                }
            }
        }
        final Bundle resultBundle = new Bundle();
        ResultReceiver rec = intent.getParcelableExtra("RESULT_RECEIVER");
        JSONObject newDetails = fetchNewsFeed(host_username, offset);
        int res_code = 666;
        if (newDetails != null) {
            if (newDetails.has(ResponseKeys.STATUS_KEY)) {
                try {
                    String status = newDetails.getString(ResponseKeys.STATUS_KEY);
                    AppPrefs appPrefs = new AppPrefs(App.getCurrentActivity());
                    if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                        JSONObject data = newDetails.getJSONObject(ResponseKeys.DATA_KEY);
                        JSONArray feed_results = data.getJSONArray("FEED_RESULT");
                        // A fresh load clears only the lists that the append loop below fills, so
                        // the three parallel lists stay aligned.
                        if (!load_more) {
                            if (host_username == null) {
                                FeedAdapter.postIds.clear();
                                FeedAdapter.entries.clear();
                                FeedAdapter.timestamps.clear();
                            } else {
                                // The own-profile and preview targets exclude each other, and
                                // preview wins even for the signed-in user's name. Another user's
                                // name without PREVIEW clears and fills nothing but still ends
                                // with 1100.
                                if (!preview && UserSession.getSession().getUsername().equalsIgnoreCase(host_username)) {
                                    OwnNewsFeedAdapter.postIds.clear();
                                    OwnNewsFeedAdapter.entries.clear();
                                    OwnNewsFeedAdapter.timestamps.clear();

                                }
                                if (preview) {
                                    NewsFeedAdapter.postIds.clear();
                                    NewsFeedAdapter.entries.clear();
                                    NewsFeedAdapter.timestamps.clear();
                                }
                            }
                        }
                        // postIds, entries and timestamps are appended together, so one index
                        // refers to the same post in each list. An item missing POST_ID, POSTS or
                        // LAST_MODIFIED throws, keeping the items added before it and leaving the
                        // code at 666.
                        for (int i = 0; i < feed_results.length(); i++) {
                            JSONObject feed = feed_results.getJSONObject(i);
                            String post_id = feed.getString("POST_ID");
                            FeedItem post = new FeedItem(feed.getJSONObject("POSTS"));
                            String lastModified = feed.getString("LAST_MODIFIED");
                            if (host_username == null) {
                                FeedAdapter.timestamps.addLast(lastModified);
                                FeedAdapter.entries.addLast(post);
                                FeedAdapter.postIds.addLast(post_id);
                            } else {
                                if (!preview && UserSession.getSession().getUsername().equalsIgnoreCase(host_username)) {
                                    OwnNewsFeedAdapter.timestamps.addLast(lastModified);
                                    OwnNewsFeedAdapter.entries.addLast(post);
                                    OwnNewsFeedAdapter.postIds.addLast(post_id);
                                }
                                if (preview) {
                                    NewsFeedAdapter.postIds.addLast(post_id);
                                    NewsFeedAdapter.entries.addLast(post);
                                    NewsFeedAdapter.timestamps.addLast(lastModified);
                                }
                            }
                        }
                        res_code = 1100;
                    } else if (status.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {
                        // A failure reply with any code other than 2 empties the preview lists,
                        // whichever list this request targeted. Code 2 leaves them as they were.
                        int code = newDetails.getInt(ResponseKeys.CODE_KEY);
                        if (code != 2) {
                            NewsFeedAdapter.postIds.clear();
                            NewsFeedAdapter.entries.clear();
                            NewsFeedAdapter.timestamps.clear();
                        }
                        res_code = 666;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The bundle carries no data; the loaded items exist only in the static adapter lists.
        rec.send(res_code, resultBundle);
    }
}
