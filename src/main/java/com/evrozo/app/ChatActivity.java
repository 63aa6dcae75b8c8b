/*
 * Activity that only calls its superclass onCreate; it sets no layout or views.
 */
package com.evrozo.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ChatActivity
        extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
