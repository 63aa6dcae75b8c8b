// Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent opens the stand-in SignInScreen.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInScreen.class)
                .putExtra(SignInScreen.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** The stand-in keeps no Google-side session (each sign-in asks again), so nothing is left to clear. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    /** As signOut: no grant is kept here, so there is nothing to revoke. */
    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
