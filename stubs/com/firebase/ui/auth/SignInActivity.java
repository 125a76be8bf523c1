/*
 * Stand-in for FirebaseUI's sign-in screen (see AuthUI): it shows the app's logo, signs a new
 * local user in through the FirebaseAuth stand-in and finishes with RESULT_OK.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(getIntent().getIntExtra(AuthUI.EXTRA_LOGO, 0));
        setContentView(logo);

        if (getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS).contains("password")) {
            getSharedPreferences(FirebaseAuth.STORE, MODE_PRIVATE).edit()
                    .putString(FirebaseAuth.UID, UUID.randomUUID().toString()).commit();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
