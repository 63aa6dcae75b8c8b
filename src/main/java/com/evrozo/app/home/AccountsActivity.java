/*
 * Hosts MembershipFragment under a toolbar whose arrow acts as back, and registers itself in
 * AppState each time it resumes. The fragment is added in onCreate, which therefore runs it afresh
 * for every new screen.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.iridiumgames.animaze.R;

import unnamed.AppState;
import unnamed.MembershipFragment;

/**
 * The account screen the home toolbar's icon opens: coins and premium membership
 * (MembershipFragment).
 */
public class AccountsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar below returns this toolbar only because it has been set as the
        // action bar first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.accounts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow simply closes this screen, as back does, rather than navigating to
                // a parent screen.
                onBackPressed();
            }
        });
        // replace rather than add, so the container never holds two membership fragments.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.accounts_container, new MembershipFragment(this))
                .commit();
    }

    /**
     * Does not call super, so MembershipFragment, which takes its context only through its
     * constructor, is built anew rather than re-created without it.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The membership dialogs are built on AppState.activity.
        AppState.activity = this;
    }
}
