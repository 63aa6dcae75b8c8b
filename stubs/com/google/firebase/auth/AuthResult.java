// Stand-in for Firebase Auth's AuthResult: the result type of a sign-in; the callers read the user from FirebaseAuth.
package com.google.firebase.auth;

public class AuthResult {

    /**
     * No getUser here, unlike the real AuthResult.
     */
    AuthResult() {
    }
}
