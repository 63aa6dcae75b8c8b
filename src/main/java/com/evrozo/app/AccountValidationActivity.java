/*
 * Shows the activation request screen and wires one button that leaves it for the axbits
 * MainActivity, carrying along any extras this activity was started with.
 */
package com.evrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iridiumgames.animaze.R;

public class AccountValidationActivity
        extends Activity {
    public final void setupVisitSocialButton() {
        findViewById(R.id.visit_social)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AccountValidationActivity.this,
                                com.evrozo.app.axbits.MainActivity.class);
                        // Extras are copied only when present, so the next screen receives the
                        // same launch data; finish then removes this screen from the back stack.
                        if (getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }

                        startActivity(intent);
                        finish();

                    }
                });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activation_request);
        setupVisitSocialButton();
    }
}
