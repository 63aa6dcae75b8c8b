/*
 * Shows the ugc_policy screen with an accept and a decline button. Accepting stores the terms
 * agreement through AppPrefs and hands off to Navigator. Declining ends the whole process with
 * System.exit(0). onCreate must set the layout before ButterKnife.bind so the buttons exist, and
 * must bind before the listeners are attached.
 */
package com.evrozo.app.axbits.subactivities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.iridiumgames.animaze.R;

import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.DelayedActivity;
import unnamed.Navigator;

public class WelcomeActivity extends DelayedActivity implements View.OnClickListener {

    @BindView(R.id.ugc_accept) public Button acceptAndContinueButton;
    @BindView(R.id.ugc_decline) public Button declineAndExitButton;

    /**
     * Empty; onCreate calls it between binding the views and attaching the click listeners.
     */
    public void setupContent() {
    }

    public void bindClickListeners() {
        declineAndExitButton.setOnClickListener(this);
        acceptAndContinueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this one listener, so the view id decides the action; clicks from any
        // other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.ugc_accept:
                new AppPrefs(this).setTosAgreed(true);
                Navigator.openNextScreen(this);
                break;
            case R.id.ugc_decline:
                // This ends the whole process, not only this activity, so no lifecycle callbacks
                // or further screens run.
                System.exit(0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setCurrentActivity(this);

        setContentView(R.layout.ugc_policy);

        // The fields are filled from the layout set just above. Calling this earlier would find no
        // views, and bindClickListeners would then hit null fields.
        ButterKnife.bind(this);

        setupContent();
        bindClickListeners();
    }
}
