package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AlbumAdapter
        extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Read by the same index. imagePaths must be at least as long as titles, which sets the item
     * count, or binding throws IndexOutOfBoundsException.
     */
    public List<String> titles;
    public List<String> imagePaths;

    public Context context;

    public AlbumAdapter(List<String> titles, List<String> imagePaths, Context context) {
        this.titles = titles;
        this.imagePaths = imagePaths;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        titles.get(position);

        holder.title.setText(titles.get(position));

        // imagePaths hold local file paths; the prefix turns each one into a file URI.
        ImageRequest imageRequest = GlideRequestManager.with(context).load("file://" + imagePaths.get(position));

        // Decoded at 300x300 and center-cropped to fill the view.
        imageRequest.override(300, 300);
        imageRequest.centerCrop();
        imageRequest.into(holder.image);

    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Not attached here, because RecyclerView adds the row itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.album_item, parent, false);

        return new AlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }


    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;

        public AlbumViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(ViewIds2.title);
            image = (ImageView) view.findViewById(ViewIds2.image);

        }

    }
}
