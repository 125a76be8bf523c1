/*
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here. The signed-in user is
 * kept in the app's preferences, as Firebase keeps it across starts; the stand-in sign-in screen
 * (com.firebase.ui.auth.AuthUI) puts a new local user there.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseAuth {

    /** Preferences file and key that hold the signed-in user's id. */
    public static final String STORE = "firebase_auth";
    public static final String UID = "uid";

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        String uid = ActivityThread.currentApplication()
                .getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }
}
