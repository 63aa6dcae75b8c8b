/*
 * Every call builds a new, empty request with no targeting or extras, so all three methods give
 * equivalent requests.
 */
package unnamed;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the AdMob request every ad load uses. createRequest and createAdRequest are the other
 * names the callers use for create.
 */
public class AdRequestFactory {

    public static AdRequest create() {
        return new AdRequest.Builder().build();
    }

    public static AdRequest createRequest() {
        return create();
    }

    public static AdRequest createAdRequest() {
        return create();
    }
}
