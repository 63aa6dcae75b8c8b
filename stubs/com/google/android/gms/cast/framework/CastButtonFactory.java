// Stand-in for Cast's CastButtonFactory: the cast menu item is shown only while a cast device is there.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        // Visibility is set only once here, while the real button keeps following devices as they
        // come and go.
        item.setVisible(CastContext.getSharedInstance(context).getCastState() != CastState.NO_DEVICES_AVAILABLE);
        return item;
    }
}
