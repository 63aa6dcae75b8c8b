/*
 * Application subclass that installs MultiDex while its base context is attached, before other
 * startup work runs.
 */
package com.evrozo.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class App extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
