/*
 * Wraps a growing ArrayList in insertion order; getReview throws IndexOutOfBoundsException for any
 * position outside 0 to getCount minus one.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The reviews of one episode, oldest first.
 */
public class ReviewList {
    public final ArrayList<Review> reviews = new ArrayList<>();

    public int getCount() {
        return reviews.size();
    }

    public Review getReview(int position) {
        return reviews.get(position);
    }

    public void addReview(Review review) {
        reviews.add(review);
    }
}
