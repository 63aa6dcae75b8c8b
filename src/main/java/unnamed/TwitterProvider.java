package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Passes itself to authorize, so the login result is delivered to this Callback.
 */
public class TwitterProvider extends Callback<TwitterSession> implements IdpProvider {
    public TwitterAuthClient authClient;

    public TwitterProvider(Context context) {
        // Twitter.initialize must run before the TwitterAuthClient is created, because the client
        // reads the initialized Twitter instance.
        initTwitter(context);
        authClient = new TwitterAuthClient();
    }

    /**
     * Reads the consumer key and secret from string resources on each call.
     */
    public static void initTwitter(Context context) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                context.getString(R.string.twitter_consumer_key),
                context.getString(R.string.twitter_consumer_secret));
        Twitter.initialize(new TwitterConfig.Builder(context)
                .twitterAuthConfig(authConfig)
                .build());
    }

    @Override
    public String getProviderName(Context context) {
        return context.getString(R.string.fui_idp_name_twitter);
    }

    @Override
    @LayoutRes
    public int getButtonLayout() {
        return R.layout.fui_idp_button_twitter;
    }

    @Override
    public void signIn(final Activity activity) {
        authClient.authorize(
                activity,
                this);
    }

    /**
     * The host activity must forward its result here, or authorize never completes and the
     * callback is never invoked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        authClient.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSignInResult(SignInResult signInResult) {

    }
}
