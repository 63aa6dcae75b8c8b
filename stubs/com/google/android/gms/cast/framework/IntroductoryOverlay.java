// Stand-in for Cast's IntroductoryOverlay: a full-screen hint over the activity that a tap dismisses.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** With setSingleTime the overlay is shown once per app install (kept in SharedPreferences). */
public class IntroductoryOverlay {

    private static final String PREFS = "cast_introductory_overlay";

    private final Activity activity;
    private final String titleText;
    private final int overlayColorRes;
    private final boolean singleTime;
    private final OnOverlayDismissedListener listener;
    private TextView view;

    IntroductoryOverlay(Builder builder) {
        activity = builder.activity;
        titleText = builder.titleText;
        overlayColorRes = builder.overlayColorRes;
        singleTime = builder.singleTime;
        listener = builder.listener;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (view != null || (singleTime && prefs.getBoolean("shown", false))) {
            return;
        }
        prefs.edit().putBoolean("shown", true).apply();
        // Only the title is drawn here, over a full-screen colour, with no highlight around the
        // cast button and no dismiss button as on the real overlay.
        view = new TextView(activity);
        view.setText(titleText);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFFFFFFFF);
        if (overlayColorRes != 0) {
            view.setBackgroundColor(ContextCompat.getColor(activity, overlayColorRes));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (listener != null) {
                    listener.onOverlayDismissed();
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static class Builder {
        private final Activity activity;
        private String titleText;
        private int overlayColorRes;
        private boolean singleTime;
        private OnOverlayDismissedListener listener;

        /** The menu item is where the real overlay points; this one covers the whole screen. */
        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOverlayColor(int colorRes) {
            this.overlayColorRes = colorRes;
            return this;
        }

        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
