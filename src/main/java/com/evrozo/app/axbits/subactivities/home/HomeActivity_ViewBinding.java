/*
 * Assigns HomeActivity's tabLayout and container fields from a root view by layout id, and unbind
 * nulls them. A missing view or a view of the wrong type makes findRequiredViewAsType throw,
 * naming the field in its message. Clearing target makes a second unbind call throw.
 */
package com.evrozo.app.axbits.subactivities.home;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iridiumgames.animaze.R;

public class HomeActivity_ViewBinding implements Unbinder {
    public HomeActivity target;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.home_tab, "field 'tabLayout'", TabLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    }

    public void unbind() {
        HomeActivity target = this.target;
        // A null target means unbind already ran.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tabLayout = null;
            target.container = null;
        }
    }
}
