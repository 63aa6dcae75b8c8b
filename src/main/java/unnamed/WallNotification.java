/*
 * Holds one notification's fields and converts them to and from the JSONObject form that
 * WallLocalStore keeps. Every field is fixed except readStatus. toJson and fromJson use the same
 * seven upper-case keys, so a stored entry comes back with its read state.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One social notification from the notification listener. Type 0 is a new post, whose id the
 * ACTION field carries.
 */
public class WallNotification {
    public static final int UNREAD = 0;
    public static final int READ = 1;

    public final int id;
    public final String text;
    public final int type;
    public final String action;
    public final String notificationTime;
    public final String systemTime;
    /**
     * UNREAD for a new notification; fromJson overwrites it with the stored value.
     */
    public int readStatus = UNREAD;

    public WallNotification(int id, String text, int type, String action, String notificationTime, String systemTime) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.action = action;
        this.notificationTime = notificationTime;
        this.systemTime = systemTime;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns action unchanged, whatever the type.
     */
    public String getPostId() {
        return action;
    }

    /** Epoch milliseconds as text. */
    public String getTimeStamp() {
        return notificationTime;
    }

    /** 1 once read, 0 before. */
    public int getReadStatus() {
        return readStatus;
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("ID", id).put("TEXT", text).put("TYPE", type).put("ACTION", action)
                .put("NOTIFICATION_TIME", notificationTime).put("SYSTEM_TIME", systemTime)
                .put("READ_STATUS", readStatus);
    }

    /**
     * Every key is required; a missing or mistyped one throws JSONException.
     */
    public static WallNotification fromJson(JSONObject json) throws JSONException {
        WallNotification notification = new WallNotification(json.getInt("ID"), json.getString("TEXT"), json.getInt("TYPE"),
                json.getString("ACTION"), json.getString("NOTIFICATION_TIME"), json.getString("SYSTEM_TIME"));
        // Set after construction because the constructor always starts at UNREAD.
        notification.readStatus = json.getInt("READ_STATUS");
        return notification;
    }
}
