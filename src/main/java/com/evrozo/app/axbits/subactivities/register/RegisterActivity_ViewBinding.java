/*
 * Assigns the five RegisterActivity view fields from the layout and clears them again, in the form
 * ButterKnife's binder uses. The constructor looks up each id under source and casts it, failing
 * if a view is missing or has another type. unbind sets the fields back to null and may run only
 * once.
 */
package com.evrozo.app.axbits.subactivities.register;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iridiumgames.animaze.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  public RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.usernameView = Utils.findRequiredViewAsType(source, R.id.login_username, "field 'usernameView'", EditText.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'passwordView'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", Button.class);
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.register_button, "field 'registerButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the activity after unbind.
    this.target = null;

    target.usernameView = null;
    target.passwordView = null;
    target.loginButton = null;
    target.registerButton = null;
    target.progressBar = null;
  }
}
