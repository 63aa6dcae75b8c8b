/*
 * Keeps server endpoint URLs, a signature and an app status title and message as process-wide
 * static fields, filled in one pass by parse and read through static getters. Before parse runs,
 * fields with an empty-string initializer return "", the other URLs return null and appStatus is
 * 0. parse reads keys in a fixed order with getInt and getString, which throw JSONException on a
 * missing key; fields set before that key keep their new values and the rest keep their earlier
 * ones.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLs and status values read from a JSON configuration object.
 */
public class ServerConfig {
    /**
     * No initializer, so this and the six URL fields after it are null until parse or a setter
     * assigns them.
     */
    public static String baseUrl;

    public static String accountUrl;

    public static String apiUrl;

    public static String uploadFileUrl;

    public static String listUrl;

    public static String postInfoUrl;

    public static String newsFeedInfoUrl;

    /**
     * Starts as "" so getters return an empty string rather than null before configuration.
     */
    public static String increaseCountUrl = "";

    public static String deletePostUrl = "";

    public static String followActionUrl = "";

    public static String notificationListenerUrl = "";

    public static String searchUrl = "";

    public static String reportUrl = "";

    public static String registerUrl = "";

    public static String profileServiceUrl = "";

    public static String commentsServiceUrl = "";

    public static String updateUrl = "";

    public static String signature = "";

    /**
     * Stays 0 until parse reads APP_STATUS.
     */
    public static int appStatus;

    public static String statusTitle = "", statusMessage = "";

    /**
     * Each setter assigns its argument as given, with no checks, so passing null replaces the ""
     * default.
     */
    public static void setIncreaseCountUrl(String increaseCountUrl) {
        ServerConfig.increaseCountUrl = increaseCountUrl;
    }

    public static void setStatusUrl(String statusUrl) {
    }

    public static void setApiUrl(String apiUrl) {
        ServerConfig.apiUrl = apiUrl;
    }

    public static void setListUrl(String listUrl) {
        ServerConfig.listUrl = listUrl;
    }

    public static void setUpdateUrl(String updateUrl) {

        ServerConfig.updateUrl = updateUrl;
    }

    public static void setUploadFileUrl(String uploadFileUrl) {
        ServerConfig.uploadFileUrl = uploadFileUrl;
    }

    public static void setPostInfoUrl(String postInfoUrl) {
        ServerConfig.postInfoUrl = postInfoUrl;
    }

    public static void setNewsFeedInfoUrl(String newsFeedInfoUrl) {
        ServerConfig.newsFeedInfoUrl = newsFeedInfoUrl;
    }

    public static void setFollowActionUrl(String followActionUrl) {
        ServerConfig.followActionUrl = followActionUrl;
    }

    public static void setNotificationListenerUrl(String notificationListenerUrl) {
        ServerConfig.notificationListenerUrl = notificationListenerUrl;
    }

    public static void setSearchUrl(String searchUrl) {
        ServerConfig.searchUrl = searchUrl;
    }

    public static void setReportUrl(String reportUrl) {
        ServerConfig.reportUrl = reportUrl;
    }

    public static void setProfileServiceUrl(String profileServiceURL) {
        ServerConfig.profileServiceUrl = profileServiceURL;
    }

    public static void setRegisterUrl(String registerUrl) {
        ServerConfig.registerUrl = registerUrl;
    }

    public static void setCommentsServiceUrl(String commentsServiceUrl) {
        ServerConfig.commentsServiceUrl = commentsServiceUrl;
    }

    /**
     * The signature is kept as a plain string and returned unchanged by getSignature.
     */
    public static void setSignature(String signature) {
        ServerConfig.signature = signature;
    }

    public static void setAccountUrl(String accountUrl) {
        ServerConfig.accountUrl = accountUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        ServerConfig.baseUrl = baseUrl;
    }

    public static void setDeletePostUrl(String deletePostUrl) {
        ServerConfig.deletePostUrl = deletePostUrl;
    }

    /**
     * Returns 0 before parse has run.
     */
    public static int getAppStatus() {
        return ServerConfig.appStatus;
    }

    public static String getBaseUrl() {
        return ServerConfig.baseUrl;
    }

    public static String getCommentsServiceUrl() {
        return ServerConfig.commentsServiceUrl;
    }

    public static String getDeletePostUrl() {
        return ServerConfig.deletePostUrl;
    }

    public static String getFollowActionUrl() {
        return ServerConfig.followActionUrl;
    }

    public static String getPostInfoUrl() {
        return ServerConfig.postInfoUrl;
    }

    public static String getApiUrl() {
        return ServerConfig.apiUrl;
    }

    public static String getNewsFeedInfoUrl() {
        return ServerConfig.newsFeedInfoUrl;
    }

    public static String getIncreaseCountUrl() {
        return ServerConfig.increaseCountUrl;
    }

    public static String getListUrl() {
        return ServerConfig.listUrl;
    }

    public static String getNotificationListenerUrl() {
        return ServerConfig.notificationListenerUrl;
    }

    public static String getProfileServiceUrl() {
        return ServerConfig.profileServiceUrl;
    }

    public static String getAccountUrl() {
        return ServerConfig.accountUrl;
    }

    public static String getRegisterUrl() {
        return ServerConfig.registerUrl;
    }

    public static String getReportUrl() {
        return ServerConfig.reportUrl;
    }

    public static String getSearchUrl() {
        return ServerConfig.searchUrl;
    }

    public static String getSignature() {
        return ServerConfig.signature;
    }

    /**
     * Returns "" until parse or setStatusMessage assigns a value.
     */
    public static String getStatusMessage() {
        return ServerConfig.statusMessage;
    }

    public static String getStatusTitle() {
        return ServerConfig.statusTitle;
    }

    public static String getUpdateUrl() {
        return ServerConfig.updateUrl;
    }

    public static String getUploadFileUrl() {
        return ServerConfig.uploadFileUrl;
    }

    public static void setAppStatus(int appStatus) {
        ServerConfig.appStatus = appStatus;
    }

    public static void setStatusTitle(String statusTitle) {
        ServerConfig.statusTitle = statusTitle;
    }

    public static void setStatusMessage(String statusMessage) {
        ServerConfig.statusMessage = statusMessage;
    }

    /**
     * Status values are read first, so a failure on a later URL key still leaves the new status in
     * place. For example, if SEARCH_URL is missing, every field through the notification listener
     * URL is updated while report, profile, register and comments URLs keep their previous values.
     */
    public static void parse(JSONObject serverConfig) throws JSONException {
        setAppStatus(serverConfig.getInt("APP_STATUS"));
        setStatusTitle(serverConfig.getString("STATUS_TITLE"));
        setStatusMessage(serverConfig.getString("STATUS_MESSAGE"));
        ServerConfig.setStatusUrl(serverConfig.getString("STATUS_URL"));
        ServerConfig.setUpdateUrl(serverConfig.getString("UPDATE_URL"));
        ServerConfig.setSignature(serverConfig.getString("SIGNATURE"));
        // The base, account, API and list URL keys come from ResponseKeys constants; the other
        // keys are literals.
        ServerConfig.setBaseUrl(serverConfig.getString(ResponseKeys.BASE_URL));
        ServerConfig.setDeletePostUrl(serverConfig.getString("GET_DELETE_POST_URL"));
        ServerConfig.setIncreaseCountUrl(serverConfig.getString("GET_INCREASE_COUNT_URL"));
        ServerConfig.setAccountUrl(serverConfig.getString(ResponseKeys.ACCOUNT_URL));
        ServerConfig.setApiUrl(serverConfig.getString(ResponseKeys.API_URL));
        ServerConfig.setUploadFileUrl(serverConfig.getString("UPLOAD_NEW_FILE_URL"));
        ServerConfig.setListUrl(serverConfig.getString(ResponseKeys.LIST_URL));
        ServerConfig.setPostInfoUrl(serverConfig.getString("GET_POST_INFO_URL"));
        ServerConfig.setNewsFeedInfoUrl(serverConfig.getString("GET_NEWS_FEED_INFO_URL"));
        ServerConfig.setFollowActionUrl(serverConfig.getString("FOLLOW_ACTION_URL"));
        ServerConfig.setNotificationListenerUrl(serverConfig.getString("NOTIFICATION_LISTENER_URL"));
        ServerConfig.setSearchUrl(serverConfig.getString("SEARCH_URL"));
        ServerConfig.setReportUrl(serverConfig.getString("REPORT_URL"));
        ServerConfig.setProfileServiceUrl(serverConfig.getString("PROFILE_SERVICE_URL"));
        ServerConfig.setRegisterUrl(serverConfig.getString("REGISTER_URL"));
        ServerConfig.setCommentsServiceUrl(serverConfig.getString("COMMENTS_SERVICE_URL"));
    }
}
