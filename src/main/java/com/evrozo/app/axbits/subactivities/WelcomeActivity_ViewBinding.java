/*
 * Fills WelcomeActivity's two button fields from a root view, looking each one up by its layout
 * id, and unbind clears them again. findRequiredViewAsType throws when a view is missing or has
 * another type, and the quoted field name goes into that error. The held target is what makes
 * unbind a one-shot call.
 */
package com.evrozo.app.axbits.subactivities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iridiumgames.animaze.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
    public WelcomeActivity target;

    @UiThread
    public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
        this.target = target;

        target.acceptAndContinueButton = Utils.findRequiredViewAsType(source, R.id.ugc_accept, "field 'acceptAndContinueButton'", Button.class);
        target.declineAndExitButton = Utils.findRequiredViewAsType(source, R.id.ugc_decline, "field 'declineAndExitButton'", Button.class);
    }

    public void unbind() {
        WelcomeActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of silently
        // doing nothing.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.acceptAndContinueButton = null;
            target.declineAndExitButton = null;
        }
    }
}
