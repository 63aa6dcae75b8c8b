// Stand-in for Google Sign-In's GoogleSignIn: turns the SignInScreen's result into a real Task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** A cancelled screen returns no data: the Task then fails with an ApiException (CANCELED). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A result without an e-mail extra counts as cancelled here, with Status.RESULT_CANCELED,
        // while the real library reports a cancelled sign-in with the status code
        // SIGN_IN_CANCELLED.
        if (data == null || data.getStringExtra(SignInScreen.EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInScreen.EXTRA_EMAIL),
                data.getStringExtra(SignInScreen.EXTRA_NAME),
                data.getStringExtra(SignInScreen.EXTRA_SERVER_CLIENT_ID)));
    }
}
