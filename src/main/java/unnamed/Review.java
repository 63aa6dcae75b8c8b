/*
 * Keeps two vote totals and derives likes and dislikes from them.
 */
package unnamed;

/**
 * One review of an episode. voteCount is the number of votes and score the likes minus the
 * dislikes, so the likes and dislikes shown follow from the two.
 */
public class Review {
    public String id;
    public String name;
    public String email;
    public String html;
    public long time;
    public long voteCount;
    public long score;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHtml() {
        return html;
    }

    /**
     * Epoch milliseconds.
     */
    public long getTime() {
        return time;
    }

    public long getLikes() {
        // With 7 likes and 3 dislikes, voteCount is 10 and score is 4, so likes give (10+4)/2 = 7
        // and dislikes give (10-4)/2 = 3.
        return (voteCount + score) / 2;
    }

    public long getDislikes() {
        return (voteCount - score) / 2;
    }
}
