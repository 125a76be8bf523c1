package com.ellanor.home.lycee_v2.Fragments.NotificationsFragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ellanor.home.lycee_v2.R;

/**
 * The notification settings: the "notifications" master switch and a toggle per voucher and deal
 * category, stored in the default preferences that NotificationsActivity listens to.
 */
public class NotificationsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notifications_preferences);
    }
}
