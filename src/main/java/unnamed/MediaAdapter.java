package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows local files by path; paths and selections are read at the same position, so selections
 * needs at least as many entries as paths.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>{
    public List<String> paths;
    public Context context;
    public List<Boolean> selections;

    public MediaAdapter(List<String> paths, List<Boolean> selections, Context context) {
        this.paths = paths;
        this.context = context;
        this.selections = selections;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {
        // The prefix turns the stored bare path into a file URI.
        ImageRequest ir = GlideRequestManager.with(context)
                .load("file://" + paths.get(position));

        ir.override(153, 160);
        ir.centerCrop();
        ir.dontAnimate();
        ir.cacheSource();
        ir.skipMemoryCache(true);
        ir.into(holder.imageView);

        // A null entry in selections throws here.
        if(selections.get(position).equals(Boolean.TRUE))
        {

            holder.overlayView.setVisibility(View.VISIBLE);
            // ImageView's int alpha runs 0 to 255, so 150 is about 59% opaque.
            holder.overlayView.setAlpha(150);

        }else
        {
            // Holders are recycled, so an overlay left from an earlier selected item must be
            // hidden explicitly.
            holder.overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.media_item, parent, false);
        MediaViewHolder mvh = new MediaViewHolder(itemView);
        return mvh;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;
        public ImageView overlayView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(ViewIds2.image);
            overlayView = (ImageView)itemView.findViewById(ViewIds2.image2);
        }
    }
}
