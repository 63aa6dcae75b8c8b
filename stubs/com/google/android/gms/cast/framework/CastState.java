// Stand-in for Cast's CastState: the states the stand-in's CastContext reports.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
