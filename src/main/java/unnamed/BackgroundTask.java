/*
 * Builds its view in code: a black frame with a centred VideoView and a MediaController anchored
 * on it. Playback starts only when the player reports itself prepared. current is set when the
 * view is made and cleared through cancel, which onDestroyView also calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a post's video full screen. The one being shown is current, so that a back press can
 * stop it (cancel) before the screen closes.
 */
@SuppressLint("ValidFragment")
public class BackgroundTask extends Fragment {
    /**
     * Static, so a back press elsewhere can reach the fragment whose view was made last.
     */
    public static BackgroundTask current;

    public final String videoUrl;
    public VideoView videoView;

    public BackgroundTask(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(inflater.getContext());
        // Full width and content height, centred, so the video sits letterboxed on black.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controller = new MediaController(inflater.getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The listener is set before the URI, so it is already in place when preparation begins.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
        current = this;
        return root;
    }

    /** Stops the playback; the screen itself is closed by the back press that called this. */
    public void cancel() {
        // videoView is null when no view was ever created.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // current is only cleared while it is still this fragment, so a newer player stays
        // registered.
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The playback also stops when the view goes away by some other route than a back press.
        cancel();
        super.onDestroyView();
    }
}
