/*
 * Wraps the list it is given without copying it, so addComment and removeComment change the
 * caller's list, and both refresh the view. getView reuses rows through the holder stored as each
 * view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iridiumgames.animaze.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The comments of one post, one CommentViewHolder row each, in the order they were added.
 */
public class CommentListAdapter extends BaseAdapter {
    public final ArrayList<Comment> comments;

    public CommentListAdapter(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void addComment(Comment comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }

    public void removeComment(String commentId) {
        // Removing through the iterator avoids ConcurrentModificationException, and every comment
        // with that id goes, not only the first.
        Iterator<Comment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getCommentId().equals(commentId)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            // Inflated from the AppContext context (the current activity, or the application
            // context without one), not from the parent.
            LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.axbits_comment_item, parent, false);
            holder = new CommentViewHolder();
            // Views are looked up once per inflated row; reused rows only bind.
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        holder.bind(comments.get(position));
        return convertView;
    }
}
