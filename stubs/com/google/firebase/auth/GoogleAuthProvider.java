// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google ID token in a credential.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** The callers pass no access token; the ID token alone names the account. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
