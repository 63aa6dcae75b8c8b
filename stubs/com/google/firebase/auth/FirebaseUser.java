// Stand-in for Firebase Auth's FirebaseUser: the Google account a sign-in was made with.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    /**
     * No getUid here, unlike the real FirebaseUser.
     */
    private final String email;
    private final String displayName;

    FirebaseUser(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The stand-in's sign-in screen takes no photo, so there is none. */
    public Uri getPhotoUrl() {
        return null;
    }
}
