// Stand-in for Firebase Auth: the signed-in user is the Google account whose ID token was given, kept in memory until signOut.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    /**
     * The user is held only in memory, so it is null after each process start, while the real
     * FirebaseAuth keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Reads the account from the Google Sign-In stand-in's ID token. A missing or unreadable token
     * fails the Task and leaves the current user as it was.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(credential.idToken, Base64.URL_SAFE),
                    StandardCharsets.UTF_8));
            currentUser = new FirebaseUser(claims.getString("email"), claims.getString("name"));
            return Tasks.forResult(new AuthResult());
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Invalid Google ID token", e));
        }
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
