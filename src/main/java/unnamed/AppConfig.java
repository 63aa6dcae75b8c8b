/*
 * Parses the remote configuration JSON for the running app, first selecting the object keyed by
 * this package name and then the one keyed by its version code as a string. Each entry is copied
 * into fields exposed by getters. Construction also registers the object as the static instance
 * returned by getInstance. It stores two channel strings in PreferenceStore and, when they are
 * longer than six characters, copies them into AppState's service URLs. applySkipAnime records
 * excluded titles and unsubscribes from their Firebase topics. Any failure is only printed, so a
 * partly filled object can still become the instance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.json.JSONObject;

public class AppConfig {

    public String forcedUpdateUrl;
    public String activationUrl;
    public String accountStatusUrl;
    public String alternateAppUrl;
    public String updateTitle;
    public String manyServersUrl;
    public String updateMessage;
    public String updateUrl;
    public String tamperTitle;
    public String tamperMessage;
    public String baseUrl;
    public String baseImageUrl;
    public String malBaseUrl;
    public String mangaBaseUrl;
    public String accountPackages;
    public String accountActivatePackageUrl;
    public String animeList;
    public String recentList;
    public String hotList;
    public String animeListMd5;
    public String recentListMd5;
    public String hotListMd5;
    public String animeActionUrl;
    public String supportEmail;
    public String socialNetwork;
    public String signature;
    public String buyCoinsUrl;
    public String buyCoinsTitle;
    public String buyCoinsMessage;
    public String updatePackage;
    /**
     * Stays 0 when parsing stops before update_type is read.
     */
    public int updateType;
    /**
     * Defaults to 1 and keeps that value if parsing fails before minimum_premium_period is read.
     */
    public long premiumPeriod = 1;
    /**
     * Assigned at the very start of the constructor, before any parsing, so it points at the
     * newest object even when that object's parsing threw. It is null until the first
     * construction.
     */
    public static AppConfig instance;
    /**
     * Keys are the non-empty items split out of skip_anime. Values are always true, so only the
     * key set carries information.
     */
    public HashMap<String, Boolean> skippedAnime = new HashMap<>();
    public String watchHistoryUrl;
    public String earnCoinsUrl;
    public String earnCoinSecret;
    public String accountActivationAppUrl;

    public AppConfig(JSONObject jsonObject, Context c) {
        UpdateStatus status = UpdateStatus.FAILED_PARSING;
        instance = this;
        try {
            PackageManager manager = c.getPackageManager();
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
            // The integer build number is turned into text to use as a key: version code 42
            // selects the object stored under "42".
            int versionCode = info.versionCode;
            String str_ver = String.valueOf(versionCode);

            // Expected shape is { packageName: { versionCode: { keys } } }. A missing package or
            // version throws JSONException before any setter runs, which leaves every field at its
            // default.
            JSONObject jsonObject2 = jsonObject.getJSONObject(info.packageName);
            jsonObject2 = jsonObject2.getJSONObject(str_ver);

            // Each getString or getInt throws on a missing key or a wrong type, and that aborts
            // every later line. The order here therefore decides which fields get filled when the
            // JSON is incomplete, and all keys must be present for a complete object.
            setAccountActivatePackageUrl(jsonObject2.getString("account_activate_package_url"));
            setAccountPackages(jsonObject2.getString("account_packages"));
            setBaseUrl(jsonObject2.getString("base_url"));
            setBaseImageUrl(jsonObject2.getString("base_image_url"));
            setMalBaseUrl(jsonObject2.getString("mal_base_url"));
            setMalBaseImageUrl(jsonObject2.getString("mal_base_image_url"));
            setMangaBaseUrl(jsonObject2.getString("manga_base_url"));
            setMangaBaseImageUrl(jsonObject2.getString("manga_base_image_url"));
            setAnimeList(jsonObject2.getString("anime_list"));
            setAnimeListMd5(jsonObject2.getString("anime_list_md5"));
            setRecentList(jsonObject2.getString("recent_list"));
            setRecentListMd5(jsonObject2.getString("recent_list_md5"));
            setHotList(jsonObject2.getString("hot_list"));
            setHotListMd5(jsonObject2.getString("hot_list_md5"));
            setRapidPattern(jsonObject2.getString("rapid_pattern"));
            setRapidPatternGroup(jsonObject2.getInt("rapid_pattern_group"));
            setRapidLinkUrl(jsonObject2.getString("rapid_link_url"));
            setWorkStatus(UpdateStatus.WORK_NORMAL);
            setNamiUrl(jsonObject2.getString("nami_url"));
            setSupportEmail(jsonObject2.getString("support_email"));
            setSocialNetwork(jsonObject2.getString("social_network"));
            setUpdateType(jsonObject2.getInt("update_type"));
            setUpdateTitle(jsonObject2.getString("update_title"));
            setUpdateMessage(jsonObject2.getString("update_message"));
            setUpdateUrl(jsonObject2.getString("update_url"));
            setTamperTitle(jsonObject2.getString("tamper_title"));
            setTamperMessage(jsonObject2.getString("tamper_message"));
            setTamperUpdateUrl(jsonObject2.getString("tamper_update_url"));
            // Filled from the key signature3, not signature.
            setSignature(jsonObject2.getString("signature3"));
            setBuyCoinsMessage(jsonObject2.getString("buy_coins_message"));
            setBuyCoinsTitle(jsonObject2.getString("buy_coins_title"));
            setBuyCoinsUrl(jsonObject2.getString("buy_coins_url"));
            setEarnCoinsUrl(jsonObject2.getString("earn_coins_url"));
            setEarnCoinSecret(jsonObject2.getString("earn_coin_secret"));
            setForcedUpdateUrl(jsonObject2.getString("forced_update_url"));
            setAnimeActionUrl(jsonObject2.getString("anime_action_url"));
            // The int read here is widened to the long premiumPeriod.
            setPremiumPeriod(jsonObject2.getInt("minimum_premium_period"));
            setUpdatePackage(jsonObject2.getString("update_package"));
            // Runs in the middle of parsing, so its Firebase unsubscriptions and skippedAnime
            // entries take effect even if a later key is missing.
            applySkipAnime(jsonObject2.getString("skip_anime"));
            setAccountStatusUrl(jsonObject2.getString("account_status_url"));
            setAccountActivationAppUrl(jsonObject2.getString("account_activation_app_url"));
            // Both channel values are written to PreferenceStore before any length check, so they
            // are stored even when they are too short to be applied.
            PreferenceStore.put(c, "EPISODE_ERROR", jsonObject2.getString("report_channel"));
            PreferenceStore.put(c, "SERVER_ERROR", jsonObject2.getString("admin_channel"));


            // Reads the value back from storage rather than from the JSON. Six characters or fewer
            // leaves AppState.serviceUrl unchanged: "abc" is ignored, while a full URL replaces
            // it.
            if (PreferenceStore.get(c, "EPISODE_ERROR").length() > 6) {
                AppState.serviceUrl = PreferenceStore.get(c, "EPISODE_ERROR");
            }
            if (PreferenceStore.get(c, "SERVER_ERROR").length() > 6) {
                AppState.fallbackServiceUrl = PreferenceStore.get(c, "SERVER_ERROR");
            }
            // These four keys are read after the preference writes, so a failure here still leaves
            // the two channels stored and applied.
            setWatchHistoryUrl(jsonObject2.getString("get_watch_history"));
            setAlternateAppUrl(jsonObject2.getString("get_alternate_app"));
            setManyServersUrl(jsonObject2.getString("get_many_servers"));
            setAccountActivationUrl(jsonObject2.getString("ACCOUNT_ACTIVATION_URL"));
        } catch (Exception t) {
            t.printStackTrace();
        }
    }


    /**
     * Returns the most recently constructed AppConfig, or null if none has been built yet;
     * NotificationsFragment checks for that null before use.
     */
    public static AppConfig getInstance() {
        return (instance);
    }

    public final void applySkipAnime(String skipAnime) {
        String items[] = skipAnime.split("#@");
        for (String item : items) {
            if (item.length() > 0) {
                skippedAnime.put(item, true);
                // Every character outside ASCII letters and digits becomes an underscore to fit
                // Firebase topic-name rules. Different titles can therefore map to one topic:
                // "A-B" and "A B" both give Anime_A_B.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Anime_" + item.replaceAll("[^a-zA-Z0-9]", "_"));
            }
        }
    }

    public String getAccountActivatePackageUrl() {
        return this.accountActivatePackageUrl;
    }

    public String getAccountPackages() {
        return this.accountPackages;
    }

    public String getAnimeActionUrl() {
        return animeActionUrl;
    }

    public String getAnimeList() {
        return this.animeList;
    }

    public String getAnimeListMd5() {
        return this.animeListMd5;
    }

    public String getBaseImageUrl() {
        return this.baseImageUrl;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getBuyCoinsMessage() {
        return buyCoinsMessage;
    }

    public String getBuyCoinsTitle() {
        return buyCoinsTitle;
    }

    public String getBuyCoinsUrl() {
        return buyCoinsUrl;
    }

    public String getForcedUpdateUrl() {
        return forcedUpdateUrl;
    }

    public String getHotList() {
        return this.hotList;
    }

    public String getHotListMd5() {
        return this.hotListMd5;
    }


    public String getMalBaseUrl() {
        return this.malBaseUrl;
    }

    public String getMangaBaseUrl() {
        return this.mangaBaseUrl;
    }


    public String getRecentList() {
        return this.recentList;
    }


    public String getRecentListMd5() {
        return this.recentListMd5;
    }


    public String getSignature() {
        return this.signature;
    }

    public String getSocialNetwork() {
        return this.socialNetwork;
    }

    public String getSupportEmail() {
        return this.supportEmail;
    }


    public String getTamperMessage() {
        return this.tamperMessage;
    }

    public String getTamperTitle() {
        return this.tamperTitle;
    }

    public String getUpdateMessage() {
        return this.updateMessage;
    }

    public String getUpdatePackage() {
        return this.updatePackage;
    }

    public String getUpdateTitle() {
        return this.updateTitle;
    }

    public int getUpdateType() {
        return this.updateType;
    }

    public String getUpdateUrl() {
        return this.updateUrl;
    }

    public void setAccountActivatePackageUrl(String str) {
        this.accountActivatePackageUrl = str;
    }

    public void setAccountPackages(String str) {
        this.accountPackages = str;
    }

    public void setAnimeActionUrl(String str) {
        this.animeActionUrl = str;
    }

    public void setAnimeList(String str) {
        this.animeList = str;
    }

    public void setAnimeListMd5(String str) {
        this.animeListMd5 = str;
    }

    public void setBaseImageUrl(String str) {
        this.baseImageUrl = str;
    }

    public void setBaseUrl(String str) {
        this.baseUrl = str;
    }

    public void setBuyCoinsMessage(String str) {
        this.buyCoinsMessage = str;
    }

    public void setBuyCoinsTitle(String str) {
        this.buyCoinsTitle = str;
    }

    public void setBuyCoinsUrl(String str) {
        this.buyCoinsUrl = str;
    }

    public void setForcedUpdateUrl(String str) {
        this.forcedUpdateUrl = str;
    }

    public void setHotList(String str) {
        this.hotList = str;
    }

    public void setHotListMd5(String str) {
        this.hotListMd5 = str;
    }


    public void setMalBaseImageUrl(String str) {
    }

    public void setMalBaseUrl(String str) {
        this.malBaseUrl = str;
    }

    public void setMangaBaseImageUrl(String str) {
    }

    public void setMangaBaseUrl(String str) {
        this.mangaBaseUrl = str;
    }

    public void setNamiUrl(String str) {
    }

    public void setRapidLinkUrl(String str) {
    }

    public void setRapidPattern(String str) {
    }

    public void setRapidPatternGroup(int i) {
    }


    public void setRecentList(String str) {
        this.recentList = str;
    }

    public void setRecentListMd5(String str) {
        this.recentListMd5 = str;
    }

    public void setSignature(String str) {
        this.signature = str;
    }


    public void setSocialNetwork(String str) {
        this.socialNetwork = str;
    }

    public void setSupportEmail(String str) {
        this.supportEmail = str;
    }


    public void setTamperMessage(String str) {
        this.tamperMessage = str;
    }


    public void setTamperTitle(String str) {
        this.tamperTitle = str;
    }

    public void setTamperUpdateUrl(String str) {
    }

    public void setUpdateMessage(String str) {
        this.updateMessage = str;
    }

    public void setUpdatePackage(String str) {
        this.updatePackage = str;
    }

    public void setUpdateTitle(String str) {
        this.updateTitle = str;
    }

    public void setUpdateType(int i) {
        this.updateType = i;
    }

    public void setUpdateUrl(String str) {
        this.updateUrl = str;
    }

    public void setWorkStatus(UpdateStatus updateStatus) {
    }


    /**
     * Returns the field itself rather than a copy, so changes made by a caller are seen by every
     * other user of this config.
     */
    public HashMap<String, Boolean> getSkippedAnime() {
        return skippedAnime;
    }

    /**
     * Returns 1 until a config containing minimum_premium_period has been parsed.
     */
    public long getPremiumPeriod() {
        return premiumPeriod;
    }

    public void setPremiumPeriod(long premiumPeriod) {
        this.premiumPeriod = premiumPeriod;
    }

    /**
     * Backed by the field activationUrl, which is filled from the upper-case key
     * ACCOUNT_ACTIVATION_URL, the last key read.
     */
    public String getAccountActivationUrl() {
        return activationUrl;
    }

    public void setAccountActivationUrl(String activationUrl) {
        this.activationUrl = activationUrl;
    }

    public String getAccountStatusUrl() {
        return accountStatusUrl;
    }

    public void setAccountStatusUrl(String accountStatusUrl) {
        this.accountStatusUrl = accountStatusUrl;
    }


    /**
     * Filled from get_watch_history, which is read after the preference writes, so it stays null
     * when any earlier key is missing.
     */
    public String getWatchHistoryUrl() {
        return watchHistoryUrl;
    }

    public void setWatchHistoryUrl(String watchHistoryUrl) {
        this.watchHistoryUrl = watchHistoryUrl;
    }

    /**
     * Filled from get_alternate_app.
     */
    public String getAlternateAppUrl() {
        return alternateAppUrl;
    }

    public void setAlternateAppUrl(String alternateAppUrl) {
        this.alternateAppUrl = alternateAppUrl;
    }

    public String getEarnCoinSecret() {
        return earnCoinSecret;
    }

    public void setEarnCoinSecret(String earnCoinSecret) {
        this.earnCoinSecret = earnCoinSecret;
    }

    public String getEarnCoinsUrl() {
        return earnCoinsUrl;
    }

    public void setEarnCoinsUrl(String earnCoinsUrl) {
        this.earnCoinsUrl = earnCoinsUrl;
    }

    /**
     * Filled from get_many_servers, which is near the end of the parse, so it is null whenever any
     * earlier key was missing.
     */
    public String getManyServersUrl() {
        return manyServersUrl;
    }

    public void setManyServersUrl(String manyServersUrl) {
        this.manyServersUrl = manyServersUrl;
    }

    /**
     * Read by NotificationsFragment to build its APP LINK text.
     */
    public String getAccountActivationAppUrl() {
        return accountActivationAppUrl;
    }

    public void setAccountActivationAppUrl(String accountActivationAppUrl) {
        this.accountActivationAppUrl = accountActivationAppUrl;
    }
}
