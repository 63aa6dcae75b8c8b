// Stand-in for Cast's CastStateListener: told each time the cast state changes.
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
