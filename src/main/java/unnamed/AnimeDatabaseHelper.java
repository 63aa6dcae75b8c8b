/*
 * Keeps the app's local SQLite record of favorites, notifications, per-episode and
 * per-manga-chapter history, and comment votes, and pairs each local change with server reports,
 * push-topic subscriptions and screen refreshes. Most write methods first call an ensure method so
 * that a row keyed by anime and episode location, or by comment id, exists, then update one or two
 * columns of that row. Readers run a query, take the first row or a count, and close the cursor. A
 * few readers also close the database, so writers that call them check isOpen and reopen before
 * updating. Notification changes post a message to NotificationActivity.handler and rebuild
 * HomeActivity's options menu so the unread state shown there follows the table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.evrozo.app.home.HomeActivity;
import com.evrozo.app.home.NotificationActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One SQLiteOpenHelper over the database file named by DATABASE_NAME. The table and column
 * constants below are shared by the schema in onCreate and by every query, so a renamed constant
 * changes both at once. Existing installs only get a new schema through onUpgrade.
 */
public class AnimeDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ultimate";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * drops every table along with its rows.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The five table names. Each is created in onCreate and dropped in onUpgrade, so adding a
     * table means adding it in both places.
     */
    private static final String FAVORITES = "favorites";
    private static final String NOTIFICATIONS = "notifications";
    private static final String EPISODE_INFO = "episode_info";
    private static final String COMMENTS = "comments_table";
    private static final String MANGA_INFO = "manga_info";

    /**
     * Every table uses _id as an INTEGER PRIMARY KEY. getFavorites and getNotifications order by
     * it to get insertion order.
     */
    private static final String FIELD_ID = "_id";
    private static final String FIELD_ANIME_LOCATION = "anime_location";
    private static final String FIELD_EPISODE_LOCATION = "episode_location";
    private static final String FIELD_LIKED = "liked";
    private static final String FIELD_DISLIKED = "disliked";
    private static final String FIELD_DOWNLOAD = "download";
    private static final String FIELD_VIEWS = "views";
    private static final String FIELD_LAST_UPDATED = "last_updated";
    private static final String FIELD_WATCHED_SECONDS = "watched_seconds";
    private static final String FIELD_READ_PAGES = "read_pages";
    private static final String FIELD_COMMENT_ID = "comment_id";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_ACTION = "action";
    private static final String FIELD_DATA = "data";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_COVER_URL = "cover_url";
    private static final String FIELD_ARRIVAL_TIME = "arrival_time";
    private static final String FIELD_SENT_TIME = "sent_time";
    private static final String FIELD_READ_TIME = "read_time";
    private static final String FIELD_IS_READ = "is_read";

    /**
     * The two text values stored in is_read. In a descending text sort "UN_READ_NOTIFICATIONS"
     * comes before "READ_NOTIFICATIONS" because U follows R, and getNotifications relies on this
     * to list unread rows first.
     */
    private static final String NOTIFICATION_IS_READ = "READ_NOTIFICATIONS";
    private static final String NOTIFICATION_UN_READ = "UN_READ_NOTIFICATIONS";

    /**
     * Lazily built helper bound to HomeActivity.activity. Callers of the no-argument getInstance
     * need that activity to be set before the first call.
     */
    public static AnimeDatabaseHelper instance;
    /**
     * A second, separate helper for callers that pass their own Context. Only the first Context
     * given is kept, and later arguments are ignored. Both helpers open the same file.
     */
    public static AnimeDatabaseHelper contextInstance;
    /**
     * No locking here, so two threads that race on the first call may each build a helper.
     */
    public static AnimeDatabaseHelper getInstance(){
        if(instance == null){
            instance = new AnimeDatabaseHelper(HomeActivity.activity);
        }
        return instance;
    }
    public static AnimeDatabaseHelper getInstance(Context context){
        if(contextInstance == null){
            contextInstance = new AnimeDatabaseHelper(context);
        }
        return contextInstance;
    }

    /**
     * Walks manga_info from the newest last_updated down and collects distinct anime locations. A
     * location for which list.find already returns a match is skipped, so each series counts once
     * toward the limit.
     */
    public AnimeList getRecentMangaLocations(int limit){
        AnimeList list = new AnimeList();
        SQLiteDatabase db = this.getWritableDatabase();
        int inserted = 0;
        String selectQuery = "SELECT  * FROM " + MANGA_INFO + " ORDER BY " + FIELD_LAST_UPDATED + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String animeLocation = cursor.getString(cursor.getColumnIndex(FIELD_ANIME_LOCATION));

                if(list.find(animeLocation) == null){
                    list.add(animeLocation);
                    inserted++;
                }
                // A limit of zero or below means no cap. With limit 3 and rows A, A, B, C, D, the
                // list ends as A, B, C and the loop stops right after C.
                if(limit> 0 && inserted>= limit) {
                    break;
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
    /**
     * Returns the anime location of the single most recently updated episode_info row, or null
     * when the table is empty.
     */
    public String getLastWatchedLocation(){
        String lastWatchedLocation = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // "limit 0,1" means offset 0 and count 1, so only the top row is fetched. In SQLite, NULL
        // last_updated values sort last in a descending order.
        String selectQuery = "Select * from " + EPISODE_INFO + " order by " + FIELD_LAST_UPDATED + " desc limit 0,1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor == null || cursor.getCount() > 0){

            if(cursor != null && cursor.getCount() > 0){
                if (cursor != null && cursor.moveToFirst()) {
                    lastWatchedLocation = cursor.getString(cursor.getColumnIndex(FIELD_ANIME_LOCATION));

                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return lastWatchedLocation;
    }
    /**
     * Same distinct, newest-first walk as getRecentMangaLocations, but over episode_info, whose
     * last_updated is set by view counts, watch progress and sync.
     */
    public AnimeList getRecentEpisodeLocations(int limit){
        AnimeList list = new AnimeList();
        SQLiteDatabase db = this.getWritableDatabase();
        int inserted = 0;
        String selectQuery = "SELECT  * FROM " + EPISODE_INFO + " ORDER BY " + FIELD_LAST_UPDATED + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String animeLocation = cursor.getString(cursor.getColumnIndex(FIELD_ANIME_LOCATION));

                if(list.find(animeLocation) == null){
                    list.add(animeLocation);

                    inserted++;
                }
                if(limit> 0 && inserted>= limit) {
                    break;
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * The parent constructor only records the name and version. The file is created or upgraded on
     * the first get*Database call.
     */
    public AnimeDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null,DATABASE_VERSION);
    }


    /**
     * Runs when the database file is first created, and again from onUpgrade. Every column other
     * than _id is TEXT, so numbers written through ContentValues come back as text and are cast
     * where a query compares them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables, executes SQL statement
        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + FAVORITES + " (" +
                FIELD_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                FIELD_ANIME_LOCATION + " TEXT " +
                ")";
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + NOTIFICATIONS + " (" +
                FIELD_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                FIELD_TITLE + " TEXT," +
                FIELD_ACTION + " TEXT," +
                FIELD_DATA + " TEXT," +
                FIELD_MESSAGE + " TEXT," +
                FIELD_COVER_URL + " TEXT," +
                FIELD_ARRIVAL_TIME + " TEXT," +
                FIELD_SENT_TIME + " TEXT," +
                FIELD_READ_TIME + " TEXT," +
                FIELD_IS_READ + " TEXT " +
                ")";

        // Despite the variable name, this builds episode_info: one row per anime and episode
        // location pair, holding vote flags, counts, last_updated and watched_seconds.
        String CREATE_ANIME_INFO_TABLE = "CREATE TABLE " + EPISODE_INFO + " (" +
                FIELD_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                FIELD_ANIME_LOCATION + " TEXT," +
                FIELD_EPISODE_LOCATION + " TEXT," +
                FIELD_LIKED + " TEXT," +
                FIELD_DISLIKED + " TEXT," +
                FIELD_DOWNLOAD + " TEXT," +
                FIELD_VIEWS + " TEXT," +
                FIELD_LAST_UPDATED + " TEXT," +
                FIELD_WATCHED_SECONDS + " TEXT" +
                ")";

        // One row per comment id. liked and disliked hold "0" or "1" and are written independently
        // of each other.
        String CREATE_COMMENTS_TABLE = "CREATE TABLE " + COMMENTS + " (" +
                FIELD_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                FIELD_COMMENT_ID + " TEXT," +
                FIELD_LIKED + " TEXT," +
                FIELD_DISLIKED + " TEXT" +
                ")";

        // Mirrors episode_info for manga chapters, with read_pages in place of watched_seconds.
        String CREATE_MANGA_INFO_TABLE = "CREATE TABLE " + MANGA_INFO + " (" +
                FIELD_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                FIELD_ANIME_LOCATION + " TEXT," +
                FIELD_EPISODE_LOCATION + " TEXT," +
                FIELD_LIKED + " TEXT," +
                FIELD_DISLIKED + " TEXT," +
                FIELD_DOWNLOAD + " TEXT," +
                FIELD_VIEWS + " TEXT," +
                FIELD_LAST_UPDATED + " TEXT," +
                FIELD_READ_PAGES + " TEXT" +
                ")";

        db.execSQL(CREATE_FAVORITES_TABLE);
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        db.execSQL(CREATE_ANIME_INFO_TABLE);
        db.execSQL(CREATE_COMMENTS_TABLE);
        db.execSQL(CREATE_MANGA_INFO_TABLE);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // a downgrade also drops and recreates all tables
        onUpgrade(db,newVersion,oldVersion);
    }

    /**
     * oldVersion and newVersion are not consulted. Any version change drops all five tables,
     * losing favorites, history, votes and notifications, and onCreate then rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITES);
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + EPISODE_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + COMMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + MANGA_INFO);

        onCreate(db);
    }

    /**
     * True when any favorites row has this exact anime_location. The argument is bound as a
     * parameter, and String.valueOf turns a null argument into the literal text "null".
     */
    public boolean isFavorite(String animeLocation) {
        boolean isFavorite = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + FAVORITES + " where anime_location = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation)});

        if (cursor == null || cursor.getCount() > 0) {
            isFavorite = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return isFavorite;
    }
    /**
     * Existence check on the manga_info pair key. ensureManga and saveMangaJson use it to choose
     * between insert and update.
     */
    public boolean hasMangaEntry(String animeLocation,String episodeLocation) {
        boolean hasEntry = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + MANGA_INFO + " where anime_location = ? AND episode_location = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

        if (cursor == null || cursor.getCount() > 0) {
            hasEntry = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return hasEntry;
    }
    /**
     * The int id is concatenated straight into the SQL. For id 7 the filter reads _id = 7 AND
     * is_read = 'READ_NOTIFICATIONS', so a missing id and an unread row both give false.
     */
    public boolean isNotificationRead(int id) {
        boolean isRead = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + NOTIFICATIONS + " where " + FIELD_ID + " = " + id + " AND " + FIELD_IS_READ + " = '" + NOTIFICATION_IS_READ +"'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor == null || cursor.getCount() > 0) {
            isRead = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return isRead;
    }
    /**
     * Matches only rows whose liked column is the text '1'. A row created by ensureComment with
     * "0" reports false.
     */
    public boolean isCommentLiked(String commentId) {
        boolean isLiked = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + COMMENTS + " where " + FIELD_COMMENT_ID + " = ? AND  " + FIELD_LIKED +"='1'";
        // Reopens the database if an earlier reader closed the shared connection.
        if(!db.isOpen())
            db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(commentId)});

        if (cursor == null || cursor.getCount() > 0) {
            isLiked = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        // return liked
        return isLiked;
    }
    /**
     * Counterpart of isCommentLiked for the disliked column.
     */
    public boolean isCommentDisliked(String commentId) {
        boolean isDisliked = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + COMMENTS + " where " + FIELD_COMMENT_ID + " = ? AND "+ FIELD_DISLIKED + "='1'";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(commentId)});

        if (cursor == null || cursor.getCount() > 0) {
            isDisliked = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return isDisliked;
    }
    /**
     * Existence check used by ensureComment so that each comment id gets at most one row from it.
     */
    public boolean hasComment(String commentId) {
        boolean exists = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + COMMENTS + " where " + FIELD_COMMENT_ID + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(commentId)});

        if (cursor == null || cursor.getCount() > 0) {
            exists = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }
    /**
     * True only when the pair's row exists and liked is '1'. The disliked column is not looked at.
     */
    public boolean isEpisodeLiked(String animeLocation,String episodeLocation) {
        boolean isLiked = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? AND  " + FIELD_LIKED +"='1'";
        if(!db.isOpen())
            db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

        if (cursor == null || cursor.getCount() > 0) {
            isLiked = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return isLiked;
    }
    /**
     * Counterpart of isEpisodeLiked for the disliked column.
     */
    public boolean isEpisodeDisliked(String animeLocation,String episodeLocation) {
        boolean isDisliked = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? AND "+ FIELD_DISLIKED + "='1'";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

        if (cursor == null || cursor.getCount() > 0) {
            isDisliked = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return isDisliked;
    }
    /**
     * Existence check on the episode_info pair key. ensureEpisode and saveEpisodeJson use it to
     * decide between insert and update.
     */
    public boolean hasEpisode(String animeLocation,String episodeLocation) {
        boolean exists = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

        if (cursor == null || cursor.getCount() > 0) {
            exists = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }
    /**
     * Inserts a comment row with both flags "0" when none exists, so the later update in the like
     * and dislike methods has a row to hit.
     */
    public void ensureComment(String commentId){
        if(!hasComment(commentId)) {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(FIELD_COMMENT_ID,commentId);
            values.put(FIELD_LIKED, "0");
            values.put(FIELD_DISLIKED, "0");
            db.insert(COMMENTS, null, values);
        }
    }
    /**
     * New chapter rows get last_updated set to now, so they show up at once in
     * getRecentMangaLocations. views and read_pages stay NULL until written.
     */
    public void ensureManga(String animeLocation,String episodeLocation){
        if(!hasMangaEntry(animeLocation,episodeLocation)) {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(FIELD_ANIME_LOCATION, animeLocation);
            values.put(FIELD_EPISODE_LOCATION, episodeLocation);
            values.put(FIELD_LAST_UPDATED,System.currentTimeMillis());

            db.insert(MANGA_INFO, null, values);
        }
    }
    /**
     * Unlike ensureManga, this leaves last_updated NULL, so a row created only here sorts after
     * every timestamped row in the newest-first queries.
     */
    public void ensureEpisode(String animeLocation,String episodeLocation){
        if(!hasEpisode(animeLocation, episodeLocation)) {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(FIELD_ANIME_LOCATION, animeLocation);
            values.put(FIELD_EPISODE_LOCATION, episodeLocation);

            db.insert(EPISODE_INFO, null, values);
        }
    }
    /**
     * Defaults to telling the server as well as updating the local table.
     */
    public void removeFavorite(String animeLocation){
        removeFavorite(animeLocation,true);
    }
    /**
     * Order of steps: delete the local row, push a fresh getFavorites result to the listener,
     * optionally tell the server, leave the push topic, then toast. The toast title comes from a
     * newly constructed AnimeList looked up by location.
     */
    public void removeFavorite(String animeLocation,boolean reportToServer) {
        if(isFavorite(animeLocation)) {
            animeLocation = animeLocation.trim();
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(FAVORITES, FIELD_ANIME_LOCATION + " = ?",
                    new String[]{animeLocation});
            AnimeList list = new AnimeList();
            if (HomeActivity.favoritesListener != null)
                HomeActivity.favoritesListener.onFavoritesChanged(getFavorites());
            if(reportToServer) {
                WatchApiRequests.removeFavorite(animeLocation);
            }
            // Topic names keep only ASCII letters and digits. For example "one-piece/ep 1" becomes
            // "Anime_one_piece_ep_1", and addFavorite builds the same name so subscribe and
            // unsubscribe match.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Anime_" + animeLocation.replaceAll("[^a-zA-Z0-9]", "_"));
            Toast.makeText(HomeActivity.activity, Html.fromHtml(list.get(animeLocation).getTitle()) + " is successfully removed your favorites list", Toast.LENGTH_SHORT).show();
        }
    }
    public void addFavorite(String animeLocation) {
        addFavorite(animeLocation,true);
    }
    /**
     * Mirrors removeFavorite. Here the toast is shown only when reportToServer is true, so calls
     * with false add the favorite without a message.
     */
    public void addFavorite(String animeLocation,boolean reportToServer) {
        if(!isFavorite(animeLocation)) {
            animeLocation = animeLocation.trim();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(FIELD_ANIME_LOCATION, animeLocation);

            db.insert(FAVORITES, null, values);
            if (HomeActivity.favoritesListener != null)
                HomeActivity.favoritesListener.onFavoritesChanged(getFavorites());

            FirebaseMessaging.getInstance().subscribeToTopic("Anime_" + animeLocation.replaceAll("[^a-zA-Z0-9]", "_"));
            AnimeList list = new AnimeList();
            if (reportToServer) {
                WatchApiRequests.addFavorite(animeLocation);
                Toast.makeText(HomeActivity.activity, Html.fromHtml(list.get(animeLocation).getTitle()) + " is successfully added to your favorites list", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The server request is sent first, whatever the local state, then the row is ensured and
     * liked is set to "1". The disliked column is left as it was.
     */
    public void likeEpisode(String animeLocation,String episodeLocation) {
        WatchApiRequests.likeEpisode(animeLocation,episodeLocation);
        ensureEpisode(animeLocation,episodeLocation);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_LIKED, "1");

        db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Sends the like removal, then sets liked back to "0", creating the row first if needed.
     */
    public void unlikeEpisode(String animeLocation,String episodeLocation) {
        WatchApiRequests.removeEpisodeLike(animeLocation,episodeLocation);
        ensureEpisode(animeLocation,episodeLocation);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_LIKED, "0");

        db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Sets disliked to "1" after reporting. The liked column is untouched, and the isOpen check
     * reopens a connection closed by an earlier reader.
     */
    public void dislikeEpisode(String animeLocation,String episodeLocation) {
        WatchApiRequests.dislikeEpisode(animeLocation,episodeLocation);
        ensureEpisode(animeLocation,episodeLocation);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_DISLIKED, "1");
        if(!db.isOpen())
            db = this.getWritableDatabase();
        db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Clears disliked to "0" after sending the removal to the server.
     */
    public void undislikeEpisode(String animeLocation,String episodeLocation) {
        WatchApiRequests.removeEpisodeDislike(animeLocation,episodeLocation);
        ensureEpisode(animeLocation,episodeLocation);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_DISLIKED, "0");
        if(!db.isOpen())
            db = this.getWritableDatabase();
        db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Same pattern as likeEpisode, keyed by comment id: report, ensure the row, set liked to "1".
     */
    public void likeComment(String commentId) {
        WatchApiRequests.likeReview(commentId);
        ensureComment(commentId);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_LIKED, "1");

        db.update(COMMENTS, values, FIELD_COMMENT_ID + " = ?" ,new String[] { commentId });
    }
    /**
     * Writes only when the row is not already read, so read_time keeps the time of the first read.
     * A missing id also passes the check, but the update then matches no row.
     */
    public void markNotificationRead(int id) {

        if(!isNotificationRead(id)) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(FIELD_IS_READ, NOTIFICATION_IS_READ);
            values.put(FIELD_READ_TIME, String.valueOf(System.currentTimeMillis()));

            db.update(NOTIFICATIONS, values, FIELD_ID + " = ?", new String[]{String.valueOf(id)});

            // An empty message only wakes the handler. What it refreshes is up to
            // NotificationActivity.
            if (NotificationActivity.handler != null){
                NotificationActivity.handler.obtainMessage().sendToTarget();
            }
            // Rebuilding the options menu lets HomeActivity redraw anything that depends on
            // getUnreadNotificationCount.
            if (HomeActivity.activity != null)
                HomeActivity.activity.invalidateOptionsMenu();
        }
    }
    /**
     * Reports removal of the comment like, then stores liked as "0".
     */
    public void unlikeComment(String commentId) {
        WatchApiRequests.removeReviewLike(commentId);
        ensureComment(commentId);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_LIKED, "0");

        db.update(COMMENTS, values, FIELD_COMMENT_ID + " = ?" ,new String[] { commentId });
    }
    /**
     * Reports the dislike, then stores disliked as "1". liked is unchanged.
     */
    public void dislikeComment(String commentId) {
        WatchApiRequests.dislikeReview(commentId);
        ensureComment(commentId);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_DISLIKED, "1");

        db.update(COMMENTS, values, FIELD_COMMENT_ID + " = ?" ,new String[] { commentId });
    }
    /**
     * Reports removal of the dislike, then stores disliked as "0".
     */
    public void undislikeComment(String commentId) {
        WatchApiRequests.removeReviewDislike(commentId);
        ensureComment(commentId);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_DISLIKED, "0");

        db.update(COMMENTS, values, FIELD_COMMENT_ID + " = ?", new String[]{commentId});
    }
    /**
     * Reports the view, ensures the row, then writes views plus one. A stored views of "4" becomes
     * 5. Updating last_updated moves the episode to the front of the recent lists.
     */
    public void incrementEpisodeViews(String animeLocation,String episodeLocation) {
        WatchApiRequests.markAnimeViewed(animeLocation,episodeLocation);
        ensureEpisode(animeLocation,episodeLocation);
        SQLiteDatabase db = this.getWritableDatabase();

        // getViews returns 0 when views is still NULL for a new row, so the first call writes 1.
        int currentViewCount = getViews(animeLocation,episodeLocation);
        ContentValues values = new ContentValues();
        values.put(FIELD_VIEWS, currentViewCount + 1);
        values.put(FIELD_LAST_UPDATED, System.currentTimeMillis());
        // getViews closes the database, so reopen it if needed
        if(!db.isOpen())
            db = this.getWritableDatabase();
        db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Stores watched seconds for the pair and stamps last_updated. Unless force is true, short
     * positions are dropped before any report or write.
     */
    public void saveWatchProgress(String animeLocation,String episodeLocation,int seconds,boolean force) {
        if(!force){
            // For example, 5 seconds with force false returns here, while 5 seconds with force
            // true is reported and stored.
            if(seconds < 8){
                return;
            }
        }
        // Progress goes to ProgressReporter before the local row is touched.
        ProgressReporter.sendEpisodeProgress(animeLocation,episodeLocation,String.valueOf(seconds));
        ensureEpisode(animeLocation,episodeLocation);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_WATCHED_SECONDS, seconds);
        values.put(FIELD_LAST_UPDATED, System.currentTimeMillis());
        if(!db.isOpen())
            db = this.getWritableDatabase();
        db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Counterpart of incrementEpisodeViews for manga_info. It does not call WatchApiRequests and
     * reports through ProgressReporter.sendChapterProgress instead.
     */
    public void incrementMangaViews(String animeLocation,String episodeLocation) {
        ensureManga(animeLocation,episodeLocation);
        SQLiteDatabase db = this.getWritableDatabase();

        // getMangaViews closes the database, which is why the isOpen check follows before the
        // update.
        int currentViewCount = getMangaViews(animeLocation,episodeLocation);
        ContentValues values = new ContentValues();
        values.put(FIELD_VIEWS, currentViewCount + 1);
        values.put(FIELD_LAST_UPDATED, System.currentTimeMillis());
        if(!db.isOpen())
            db = this.getWritableDatabase();
        // The progress value passed is the fixed string "10", not the view count.
        ProgressReporter.sendChapterProgress(animeLocation,episodeLocation,"10");
        db.update(MANGA_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Upserts a manga_info row from a JSON object keyed ANIME_LOCATION, EPISODE_LOCATION, DATA,
     * SECONDS and ACTION. DATA goes to download and SECONDS to read_pages.
     */
    public String saveMangaJson(JSONObject object){
        String timeStamp = "";

        try {
            String animeLocation = object.getString("ANIME_LOCATION");
            String episodeLocation = object.getString("EPISODE_LOCATION");
            String data = object.getString("DATA");
            String readPages =  object.getString("SECONDS");
            // The ACTION value is stored as last_updated and is also what the method returns.
            timeStamp = object.getString("ACTION");
            if(!hasMangaEntry(animeLocation, episodeLocation)){

                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(FIELD_ANIME_LOCATION, animeLocation);
                values.put(FIELD_EPISODE_LOCATION, episodeLocation);
                values.put(FIELD_DOWNLOAD, data);
                values.put(FIELD_READ_PAGES, readPages);
                values.put(FIELD_LAST_UPDATED, timeStamp);

                db.insert(MANGA_INFO, null, values);
            }else{

                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(FIELD_DOWNLOAD, data);
                values.put(FIELD_READ_PAGES, readPages);
                values.put(FIELD_LAST_UPDATED, timeStamp);
                if(!db.isOpen())
                    db = this.getWritableDatabase();
                db.update(MANGA_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                        new String[] { animeLocation, episodeLocation });

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return timeStamp;
    }
    /**
     * Upserts an episode_info row from a JSON object with keys anime, episode, watched (int) and
     * time_stamp (long). Both numbers are turned into strings before storing.
     */
    public String saveEpisodeJson(JSONObject object){
        String timeStamp = "";

        try {
            String animeLocation = object.getString("anime");
            String episodeLocation = object.getString("episode");
            // A missing or non-numeric watched throws before time_stamp is read, so the method
            // returns "" and nothing is written.
            String data = "" + object.getInt("watched");
            timeStamp = "" + object.getLong("time_stamp");
            if(!hasEpisode(animeLocation, episodeLocation)){

                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(FIELD_ANIME_LOCATION, animeLocation);
                values.put(FIELD_EPISODE_LOCATION, episodeLocation);
                // Synced rows get download reset to "0" on both insert and update, replacing any
                // local download count.
                values.put(FIELD_DOWNLOAD, "0");
                values.put(FIELD_WATCHED_SECONDS, data);
                values.put(FIELD_LAST_UPDATED, timeStamp);

                db.insert(EPISODE_INFO, null, values);
            }else{

                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(FIELD_DOWNLOAD, "0");
                values.put(FIELD_WATCHED_SECONDS, data);
                values.put(FIELD_LAST_UPDATED, timeStamp);
                if(!db.isOpen())
                    db = this.getWritableDatabase();
                db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                        new String[] { animeLocation, episodeLocation });

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return timeStamp;
    }
    /**
     * Reports to both WatchApiRequests and ProgressReporter, then writes the stored count plus
     * one. For example, a NULL or "0" count becomes 1.
     */
    public void incrementDownloadCount(String animeLocation,String episodeLocation) {
        WatchApiRequests.recordDownload(animeLocation,episodeLocation);
        ProgressReporter.sendDownloadRecord(animeLocation,episodeLocation);
        ensureEpisode(animeLocation,episodeLocation);
        SQLiteDatabase db = this.getWritableDatabase();

        int downloadCount = getDownloadCount(animeLocation,episodeLocation);
        ContentValues values = new ContentValues();
        values.put(FIELD_DOWNLOAD, downloadCount + 1);
        if(!db.isOpen())
            db = this.getWritableDatabase();
        db.update(EPISODE_INFO, values, FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ? ",
                new String[] { animeLocation, episodeLocation });

    }
    /**
     * Reads download for the pair. It returns 0 when no row exists and, unlike getViews, leaves
     * the database open.
     */
    public int getDownloadCount(String animeLocation,String episodeLocation) {
        int downloadCount = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

        if(cursor == null || cursor.getCount() > 0){

            if(cursor != null && cursor.getCount() > 0){
                if (cursor != null && cursor.moveToFirst()) {
                    downloadCount = cursor.getInt(cursor.getColumnIndex(FIELD_DOWNLOAD));

                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadCount;
    }
    /**
     * Reads watched_seconds for the pair and then closes the database. It catches only
     * SQLiteCantOpenDatabaseException, returning 0 in that case.
     */
    public int getWatchedSeconds(String animeLocation,String episodeLocation) {
        int watchedSeconds = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selectQuery = "Select * from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

            if (cursor == null || cursor.getCount() > 0) {

                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor != null && cursor.moveToFirst()) {
                        watchedSeconds = cursor.getInt(cursor.getColumnIndex(FIELD_WATCHED_SECONDS));

                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Closing here closes the helper's shared connection. Any later get*Database call on
            // this helper opens a new one.
            if (db != null) {
                db.close();
            }
        }catch (SQLiteCantOpenDatabaseException ex){
            ex.printStackTrace();
        }
        return watchedSeconds;
    }
    /**
     * Reads views from manga_info and closes the database, so callers that hold a db reference
     * must check isOpen before using it.
     */
    public int getMangaViews(String animeLocation,String episodeLocation) {
        int views = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + MANGA_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

        if(cursor == null || cursor.getCount() > 0){

            if(cursor != null && cursor.getCount() > 0){
                if (cursor != null && cursor.moveToFirst()) {
                    views = cursor.getInt(cursor.getColumnIndex(FIELD_VIEWS));

                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return views;
    }
    /**
     * Same lookup as getMangaViews but on episode_info. Any exception is printed and the method
     * returns 0.
     */
    public int getViews(String animeLocation,String episodeLocation)  {
        int views = 0;
        try {


            SQLiteDatabase db = this.getReadableDatabase();

            String selectQuery = "Select * from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + FIELD_EPISODE_LOCATION + " = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation), String.valueOf(episodeLocation)});

            if (cursor == null || cursor.getCount() > 0) {

                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor != null && cursor.moveToFirst()) {
                        views = cursor.getInt(cursor.getColumnIndex(FIELD_VIEWS));

                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return views;
    }
    /**
     * Empties manga_info but keeps the table and its schema.
     */
    public void clearManga() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM " + MANGA_INFO);

    }
    /**
     * Empties episode_info, which also resets watch progress, votes and counts for every episode.
     */
    public void clearEpisodes() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM " + EPISODE_INFO);

    }
    /**
     * Lists favorites by descending _id, which puts the most recently inserted locations first
     * because each insert normally gets a larger rowid.
     */
    public AnimeList getFavorites() {
        AnimeList animes = new AnimeList();
        String selectQuery = "SELECT  * FROM " + FAVORITES + " ORDER BY " + FIELD_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String animeLocation = cursor.getString(cursor.getColumnIndex(FIELD_ANIME_LOCATION));

                animes.add(animeLocation);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return animes;
    }
    /**
     * Returns the episode_location of the newest-updated row for one anime, or null when that
     * anime has no rows.
     */
    public String getLastEpisodeLocation(String animeLocation){
        String lastWatchedLocation = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? order by " + FIELD_LAST_UPDATED + " desc limit 0,1";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation)});

        if(cursor == null || cursor.getCount() > 0){

            if(cursor != null && cursor.getCount() > 0){
                if (cursor != null && cursor.moveToFirst()) {
                    lastWatchedLocation = cursor.getString(cursor.getColumnIndex(FIELD_EPISODE_LOCATION));

                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return lastWatchedLocation;
    }
    /**
     * Counts the anime's episodes with at least 10 watched seconds. Rows whose watched_seconds is
     * NULL cast to NULL and fail the comparison, so a row with "12" counts and a row from
     * ensureEpisode alone does not.
     */
    public int getWatchedEpisodeCount(String animeLocation){

        String selectQuery = "Select COUNT(*) from " + EPISODE_INFO + " where " + FIELD_ANIME_LOCATION + " = ? AND " + "CAST(" + FIELD_WATCHED_SECONDS + " AS INTEGER) >= 10";
        int num = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation)});

        if(cursor == null || cursor.getCount() > 0){

            if(cursor != null && cursor.getCount() > 0){
                if (cursor != null && cursor.moveToFirst()) {
                    num = cursor.getInt(0);

                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return  num;
    }

    /**
     * Counts every chapter row stored for the anime, whether or not it has views or read_pages.
     */
    public int getMangaCount(String animeLocation){

        String selectQuery = "Select COUNT(*) from " + MANGA_INFO + " where " + FIELD_ANIME_LOCATION + " = ?";
        int num = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(animeLocation)});

        if(cursor == null || cursor.getCount() > 0){

            if(cursor != null && cursor.getCount() > 0){
                if (cursor != null && cursor.moveToFirst()) {
                    num = cursor.getInt(0);

                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return  num;
    }
    /**
     * Builds NotificationItems with unread rows first, by the descending text order of is_read,
     * and newest _id first within each group.
     */
    public ArrayList<NotificationItem> getNotifications() {
        ArrayList<NotificationItem> items = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + NOTIFICATIONS + " ORDER BY " + FIELD_IS_READ + " DESC,"+ FIELD_ID +" DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
                String title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
                String action = cursor.getString(cursor.getColumnIndex(FIELD_ACTION));
                String data = cursor.getString(cursor.getColumnIndex(FIELD_DATA));
                String message = cursor.getString(cursor.getColumnIndex(FIELD_MESSAGE));
                String arrivalTime = cursor.getString(cursor.getColumnIndex(FIELD_ARRIVAL_TIME));
                String sentTime = cursor.getString(cursor.getColumnIndex(FIELD_SENT_TIME));
                String coverUrl = cursor.getString(cursor.getColumnIndex(FIELD_COVER_URL));
                String readTime = cursor.getString(cursor.getColumnIndex(FIELD_READ_TIME));
                String readyTxt = cursor.getString(cursor.getColumnIndex(FIELD_IS_READ));
                // A row whose is_read holds anything other than the read marker is treated as
                // unread here.
                boolean isRead = readyTxt.equalsIgnoreCase(NOTIFICATION_IS_READ);

                items.add(new NotificationItem(id,title,action,data,message,arrivalTime,sentTime,coverUrl,readTime,isRead));

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return items;
    }
    /**
     * Counts only rows whose is_read is exactly the unread marker. The ORDER BY does not change a
     * single COUNT row.
     */
    public long getUnreadNotificationCount() {
        long unreadCount = 0L;
        String selectQuery =  "SELECT  COUNT(*) FROM " + NOTIFICATIONS + " WHERE "+ FIELD_IS_READ + " = '" + NOTIFICATION_UN_READ + "' ORDER BY " + FIELD_IS_READ + " ASC,"+ FIELD_ID +" DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The count is read as an int and widened to the long result.
            unreadCount = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return unreadCount;
    }
    /**
     * Deletes every notification, then refreshes the same two views as markNotificationRead.
     */
    public void clearNotifications(){
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause makes delete remove all rows, so the empty argument array binds
        // nothing.
        db.delete(NOTIFICATIONS, null,
                new String[]{});

        if(NotificationActivity.handler != null) {
            NotificationActivity.handler.obtainMessage().sendToTarget();
        }
        if(HomeActivity.activity != null)
            HomeActivity.activity.invalidateOptionsMenu();

    }
    /**
     * Deletes one row by _id and wakes the notification handler. The HomeActivity menu is not
     * rebuilt here.
     */
    public void removeNotification(int id){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(NOTIFICATIONS, FIELD_ID + " = ?",
                new String[] { String.valueOf(id) });

        if(NotificationActivity.handler != null) {
            NotificationActivity.handler.obtainMessage().sendToTarget();
        }


    }
    /**
     * Inserts a notification as unread, with arrival_time set to the current epoch milliseconds as
     * text. read_time stays NULL until markNotificationRead sets it.
     */
    public void addNotification(String title,String action,String data,String message,String sendTime,String coverUrl) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_ACTION, action);
        values.put(FIELD_DATA, data);
        values.put(FIELD_MESSAGE, message);
        values.put(FIELD_SENT_TIME, sendTime);
        values.put(FIELD_COVER_URL, coverUrl);
        values.put(FIELD_TITLE,title);
        values.put(FIELD_IS_READ,NOTIFICATION_UN_READ);
        values.put(FIELD_ARRIVAL_TIME,String.valueOf(System.currentTimeMillis()));
        db.insert(NOTIFICATIONS,null,values);

        // Both refreshes are skipped when their target is null, so notifications can be stored
        // while neither screen exists.
        if(NotificationActivity.handler != null) {
            NotificationActivity.handler.obtainMessage().sendToTarget();
        }
        if(HomeActivity.activity != null)
            HomeActivity.activity.invalidateOptionsMenu();

    }
}
