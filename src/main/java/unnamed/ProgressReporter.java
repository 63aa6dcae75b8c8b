/*
 * Reports viewing activity to the server. Each static method builds a JSON request with an outer
 * ACTION and a DATA object that holds the user's email from AppState, the anime and episode
 * locations and, for progress, the watched seconds. The request is encoded by JsonRequestEncoder,
 * appended to the action URL from AppConfig and fetched on an AsyncTask background thread. The
 * parsed reply is then handed on the main thread to ResponseHandler together with
 * HomeActivity.instance. Failures are only printed, so ResponseHandler then receives null.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.evrozo.app.home.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressReporter {

    /**
     * Returns as soon as the task is queued; the caller gets no result, and the outcome goes only
     * through ResponseHandler.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendDownloadRecord(final String animeLocation, final String episodeLocation) {

        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after
            // doInBackground returns; it stays null if building, fetching or parsing fails.
            public JSONObject jo;

            @Override
            public Void doInBackground(Void... voids) {
                JSONObject reqJson;
                try {
                    reqJson = new JSONObject();
                    JSONObject data = new JSONObject();

                    // DATA.ACTION DOWNLOADS is what sets this record apart from
                    // sendEpisodeProgress, which sends the same outer ACTION.
                    data.put("ACTION", "DOWNLOADS");
                    data.put("EMAIL", AppState.userEmail);
                    data.put("ANIME_LOCATION", animeLocation);
                    data.put("EPISODE_LOCATION", episodeLocation);
                    reqJson.put("ACTION", "USER PROGRESS_EPISODE");
                    reqJson.put("DATA", data);

                    // All request data, the email included, is carried inside the URL string built
                    // here.
                    String actionUrl = AppConfig.getInstance().getAnimeActionUrl() + JsonRequestEncoder.encodeRequest
                            (reqJson);
                    try {
                        String JsonResponse = AppUtils.readUrlText(actionUrl);
                        jo = new JSONObject(JsonResponse);

                    } catch (Exception e) {
                        // Network or parse failures are caught here and never reach the outer
                        // JSONException handler; either way jo is left null.
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread; HomeActivity.instance is read now, not when the request
                // started, and jo is null if doInBackground failed.
                ResponseHandler.handle(HomeActivity.instance, jo);
            }
        }.execute();


    }


    /**
     * Differs from sendEpisodeProgress only in the outer ACTION, UPDATE_PROGRESS_CHAPTER; the DATA
     * object, with WATCHED_SECONDS and SECONDS, is built the same way.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendChapterProgress(final String animeLocation, final String episodeLocation, final String
            seconds) {

        new AsyncTask<Void, Void, Void>() {
            public JSONObject jo;

            @Override
            public Void doInBackground(Void... voids) {
                JSONObject reqJson;
                try {
                    reqJson = new JSONObject();
                    JSONObject data = new JSONObject();

                    data.put("ACTION", "WATCHED_SECONDS");
                    data.put("EMAIL", AppState.userEmail);
                    data.put("ANIME_LOCATION", animeLocation);
                    data.put("EPISODE_LOCATION", episodeLocation);
                    data.put("SECONDS", seconds);
                    reqJson.put("ACTION", "UPDATE_PROGRESS_CHAPTER");
                    reqJson.put("DATA", data);

                    String actionUrl = AppConfig.getInstance().getAnimeActionUrl() + JsonRequestEncoder.encodeRequest
                            (reqJson);
                    try {
                        String JsonResponse = AppUtils.readUrlText(actionUrl);
                        jo = new JSONObject(JsonResponse);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ResponseHandler.handle(HomeActivity.instance, jo);
            }
        }.execute();


    }




    /**
     * Sends watched seconds under the outer ACTION USER PROGRESS_EPISODE; seconds is passed on as
     * given, with no check that it is numeric.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendEpisodeProgress(final String animeLocation, final String episodeLocation, final String seconds) {

        new AsyncTask<Void, Void, Void>() {
            public JSONObject jo;

            @Override
            public Void doInBackground(Void... voids) {
                JSONObject reqJson;
                try {
                    reqJson = new JSONObject();
                    JSONObject data = new JSONObject();

                    data.put("ACTION", "WATCHED_SECONDS");
                    data.put("EMAIL", AppState.userEmail);
                    data.put("ANIME_LOCATION", animeLocation);
                    data.put("EPISODE_LOCATION", episodeLocation);
                    // seconds is sent as a string under SECONDS.
                    data.put("SECONDS", seconds);
                    reqJson.put("ACTION", "USER PROGRESS_EPISODE");
                    reqJson.put("DATA", data);

                    String actionUrl = AppConfig.getInstance().getAnimeActionUrl() + JsonRequestEncoder.encodeRequest
                            (reqJson);
                    try {
                        String JsonResponse = AppUtils.readUrlText(actionUrl);
                        jo = new JSONObject(JsonResponse);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ResponseHandler.handle(HomeActivity.instance, jo);
            }
        }.execute();


    }

}
