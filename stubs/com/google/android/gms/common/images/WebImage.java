// Stand-in for Play services' WebImage: the address of an image a cast receiver would show.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {

    /**
     * No getUrl here, unlike the real WebImage.
     */
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
