/*
 * Builds a comment record from a JSON object whose upper-case keys give the id, text, like and
 * dislike counts, timestamp, parent id and a nested USER object turned into UserInfo. The
 * constructor fills each field through its setter. A missing or mistyped key makes the org.json
 * getter throw, and the constructor passes that on, so no half-filled Comment is returned.
 */
package unnamed;

import org.json.JSONObject;

public class Comment {
    /**
     * Filled from LIKES and DISLIKES; org.json getLong also accepts numeric strings.
     */
    public long likes,dislikes;
    public String commentText;
    public String commentId;
    public String parentId;
    public String timeStamp;
    public UserInfo user;

    public Comment(JSONObject jo) throws Exception {
        setCommentId(jo.getString("COMMENTS_ID"));
        setCommentText(jo.getString("COMMENTS_TEXT"));
        setLikes(jo.getLong("LIKES"));
        setDislikes(jo.getLong("DISLIKES"));
        // getLong is evaluated before the call, so a missing or non-numeric SUB_COMMENTS still
        // aborts construction.
        setSubCommentCount(jo.getLong("SUB_COMMENTS"));
        setTimeStamp(jo.getString("TIME_STAMP"));
        setParentId(jo.getString("PARENT_ID"));
        setUser(new UserInfo(jo.getJSONObject("USER")));
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public long getDislikes() {
        return dislikes;
    }

    public long getLikes() {
        return likes;
    }

    public void setSubCommentCount(long subCommentCount) {
    }

    public String getParentId() {
        return parentId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setDislikes(long dislikes) {
        this.dislikes = dislikes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
