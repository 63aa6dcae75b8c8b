/*
 * Holds one stored notification as an immutable value: the constructor sets every final field
 * once, and the getters hand those fields back under the names the list code reads, several of
 * which differ from the field they return.
 */
package unnamed;

/**
 * One row of the local notifications table. The title is shown as the sender, the action decides
 * what a tap opens (NEW_EPISODE, OPEN_WEBSITE) and data is what it opens.
 */
public class NotificationItem {
    public final int id;
    public final String title;
    public final String action;
    public final String data;
    public final String message;
    public final String arrivalTime;
    public final String sentTime;
    public final String coverUrl;
    public final String readTime;
    /**
     * The read flag is stored on its own; nothing here derives it from readTime.
     */
    public final boolean read;

    /**
     * Arguments follow the field order, and most are Strings, so swapping two of them still
     * compiles but stores the values in the wrong fields.
     */
    public NotificationItem(int id, String title, String action, String data, String message, String arrivalTime,
                            String sentTime, String coverUrl, String readTime, boolean read) {
        this.id = id;
        this.title = title;
        this.action = action;
        this.data = data;
        this.message = message;
        this.arrivalTime = arrivalTime;
        this.sentTime = sentTime;
        this.coverUrl = coverUrl;
        this.readTime = readTime;
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return title;
    }

    public String getType() {
        return action;
    }

    public String getExtra() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return coverUrl;
    }

    /**
     * The arrival time: this device's clock in milliseconds, as text. The sent time is stored as
     * the sender wrote it and need not be a number.
     */
    public String getTimestamp() {
        return arrivalTime;
    }

    public boolean isRead() {
        return read;
    }
}
