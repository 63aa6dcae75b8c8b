// Stand-in for Google Sign-In's GoogleSignInAccount: the account typed into SignInScreen, with an unsigned ID token.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    /**
     * The id is derived from the e-mail address, so one address always has one id. The ID token is
     * the URL-safe Base64 of {"sub", "email", "name", "aud"}; it is not signed, as no Google server
     * exists here. The Firebase Auth stand-in reads the account back from it.
     */
    GoogleSignInAccount(String email, String displayName, String serverClientId) {
        id = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
        try {
            JSONObject claims = new JSONObject().put("sub", id).put("email", email)
                    .put("name", displayName).put("aud", serverClientId);
            idToken = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
