// Stand-in for ExoPlayer 2.4's SimpleExoPlayerView: shows the default artwork under the app's own controller layout; no video is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.iridiumgames.animaze.R;

/** The controller is the app's layout exo_playback_control_view, so the app finds its buttons in it. */
public class SimpleExoPlayerView extends FrameLayout {

    private final ImageView artworkView;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The controller never hides here, unlike ExoPlayer's, which hides after a timeout.
        LayoutInflater.from(context).inflate(R.layout.exo_playback_control_view, this, true);
    }

    /** Nothing is rendered, so the view only keeps the player it shows. */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setDefaultArtwork(Bitmap artwork) {
        // Always shown here, while ExoPlayer's view shows artwork only when there is no video.
        artworkView.setImageBitmap(artwork);
    }
}
