// Stand-in for Facebook Audience Network's AdSettings: test devices and the stand-in's fill switch.
package com.facebook.ads;

public final class AdSettings {

    /**
     * Stand-in only: true (the default) answers every load with a fill; a test sets false to have
     * every load fail with AdError 1001 (no fill).
     */
    public static volatile boolean standInFill = true;

    private AdSettings() {
    }

    /** A test device only changes what a real network serves; nothing is served here. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
