/*
 * Checks the About section opened from the navigation drawer: its text from data/about_text, its
 * three rows, and the link each row opens. Each case reopens the section through Fixtures.section
 * so that the fragment loads again from the Firebase database. The second test shows values kept
 * from an earlier load answering when the server no longer has them. A row that cannot open shows
 * one toast when no value has been loaded and another when the value is the text "null".
 */
package com.ellanor.home.lycee_v2.Fragments.About_Fragments;

import static com.ellanor.home.lycee_v2.Fixtures.put;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * Toast for a link that has never been loaded.
     */
    private static final String OFFLINE = "Not Available, Check Internet Connection";
    /**
     * Toast for a link whose value is the text "null".
     */
    private static final String MAINTENANCE = "Under maintenance, please try again later";

    @Test
    public void aboutShowsItsTextAndRowsAndOpensTermsAndPrivacy() {
        put("data/about_text", "All about Lycee");
        put("data/terms_and_conditions", "https://lycee.example/terms");
        put("data/privacy_policy", "https://lycee.example/privacy");
        Activity activity = Fixtures.section(R.id.nav_about);

        assertEquals("All about Lycee", ((TextView) activity.findViewById(R.id.about_text)).getText().toString());
        ListView list = activity.findViewById(R.id.about_list);
        assertEquals(Arrays.asList("Application Version · Version 1.1", "Terms and Conditions", "Privacy Policy"),
                Fixtures.rows(list));
        // Rows 1 and 2 open their links, while row 0, the version, opens nothing.
        assertEquals("https://lycee.example/terms", tap(activity, 1));
        assertEquals("https://lycee.example/privacy", tap(activity, 2));
        assertEquals(null, tap(activity, 0));

        // A field that the server lacks keeps its row, and tapping it does nothing.
        put("data/terms_and_conditions", null);
        // Reopening loads the data without terms; the list still has three rows and privacy still
        // opens.
        Activity noTerms = Fixtures.section(R.id.nav_about);
        assertEquals(3, Fixtures.rows((ListView) noTerms.findViewById(R.id.about_list)).size());
        assertEquals("https://lycee.example/privacy", tap(noTerms, 2));
        put("data/privacy_policy", null);
        // Once privacy_policy is also removed, a fresh section opens nothing from row 2.
        assertEquals(null, tap(Fixtures.section(R.id.nav_about), 2));
    }

    @Test
    public void offlineTheStoredLinksAreUsedAndNullMeansMaintenance() {
        Activity offline = Fixtures.section(R.id.nav_about);
        // Before any load nothing is stored, so each link row only shows the offline toast.
        assertEquals(null, tap(offline, 1));
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(null, tap(offline, 2));
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());

        // The text "null", unlike a missing field, means maintenance.
        put("data/terms_and_conditions", "null");
        put("data/privacy_policy", "https://lycee.example/privacy");
        Activity online = Fixtures.section(R.id.nav_about);
        assertEquals(null, tap(online, 1));
        assertEquals(MAINTENANCE, ShadowToast.getTextOfLatestToast());

        // The data node is gone: the copies stored by the last load answer.
        put("data", null);
        // The stored copies come from the load at the previous opening: privacy still opens, and
        // terms, stored as "null", still gives the maintenance toast.
        Activity stored = Fixtures.section(R.id.nav_about);
        assertEquals(3, Fixtures.rows((ListView) stored.findViewById(R.id.about_list)).size());
        assertEquals("https://lycee.example/privacy", tap(stored, 2));
        // The reset makes sure the toast checked next comes from this tap and not an earlier one.
        ShadowToast.reset();
        assertEquals(null, tap(stored, 1));
        assertEquals(MAINTENANCE, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a row and returns the link that it opened, if any. */
    private static String tap(Activity activity, int position) {
        // performItemClick takes the row's view, position and id; here the position serves as the
        // id too.
        ListView list = activity.findViewById(R.id.about_list);
        list.performItemClick(list.getChildAt(position), position, position);
        // getNextStartedActivity removes the Intent it returns, so each tap sees only its own.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened == null ? null : opened.getDataString();
    }
}
