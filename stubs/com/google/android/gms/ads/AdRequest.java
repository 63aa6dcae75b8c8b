// Stand-in for Google Mobile Ads' AdRequest: a request with no targeting; every load is answered by the stand-in.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
