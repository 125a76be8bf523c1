/*
 * Stand-in for FirebaseUI's AuthUI, the front of a sign-in service that is not rebuilt here. The
 * Intent it builds opens SignInActivity, a plain stand-in screen.
 */
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    static final String EXTRA_LOGO = "logo";
    static final String EXTRA_PROVIDERS = "providers";

    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A way to sign in; only email is offered by the app. */
    public static class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    public static class SignInIntentBuilder {
        private int logo;
        private List<IdpConfig> providers = new ArrayList<>();

        /** Smart Lock keeps passwords with Google; the stand-in keeps none either way. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public Intent build() {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig provider : providers) {
                ids.add(provider.providerId);
            }
            return new Intent(ActivityThread.currentApplication(), SignInActivity.class)
                    .putExtra(EXTRA_LOGO, logo)
                    .putStringArrayListExtra(EXTRA_PROVIDERS, ids);
        }
    }
}
