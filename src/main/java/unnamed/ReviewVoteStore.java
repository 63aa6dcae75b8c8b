/*
 * Returns the same instance that AnimeDatabaseHelper.getInstance returns, so votes read and
 * written through either name meet in one helper.
 */
package unnamed;

/**
 * This device's votes on reviews. AnimeDatabaseHelper already keeps them (isCommentLiked,
 * likeComment, ... also report each vote to the server), so this is that helper.
 */
public class ReviewVoteStore {

    public static AnimeDatabaseHelper getInstance() {
        return AnimeDatabaseHelper.getInstance();
    }
}
