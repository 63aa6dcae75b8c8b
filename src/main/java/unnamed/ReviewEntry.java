/*
 * Plain setters for Review's fields. setVoteCount and setScore take the total and the net score,
 * not likes and dislikes, so a hand-made entry with 2 likes and 1 dislike sets 3 and 1.
 */
package unnamed;

/**
 * A Review as it is filled in: from the reviews JSON or by hand for the placeholder entry.
 */
public class ReviewEntry extends Review {

    public void setId(String id) {
        this.id = id;
    }

    public void setAuthorName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String html) {
        this.html = html;
    }

    public void setTimestamp(long time) {
        this.time = time;
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    public void setScore(long score) {
        this.score = score;
    }
}
