// Stand-in for Google's account picker: a small screen where a person types the e-mail address and name to sign in with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Returns RESULT_OK with the typed account in its extras. Back returns RESULT_CANCELED with no
 * data, which GoogleSignIn turns into a failed Task.
 */
public class SignInScreen extends Activity {

    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
        final EditText email = new EditText(this);
        email.setHint("E-mail address");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                String displayName = name.getText().toString().trim();
                // Any well-formed address and non-empty name are accepted, with no Google account
                // behind them, unlike the real sign-in, which signs in only existing Google
                // accounts.
                if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    email.setError("Type an e-mail address");
                } else if (displayName.isEmpty()) {
                    name.setError("Type a name");
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, address)
                            .putExtra(EXTRA_NAME, displayName)
                            .putExtra(EXTRA_SERVER_CLIENT_ID, getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID)));
                    finish();
                }
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(email);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }
}
