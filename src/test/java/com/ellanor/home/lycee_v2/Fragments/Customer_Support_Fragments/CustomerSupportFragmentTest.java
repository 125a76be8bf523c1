/*
 * Checks the Customer Support section: six rows built from data fields in the Firebase database,
 * and the Intent each row starts. The FAQ and social rows open links, the Email row starts a
 * chooser around an email, and the Telephone row starts a dial. fill writes every field. The first
 * test reads them with a signed-in user, while the second shows values saved by an earlier load
 * answering after the data node is removed. It also covers the toasts shown when a value is absent
 * or the text "null".
 */
package com.ellanor.home.lycee_v2.Fragments.Customer_Support_Fragments;

import static com.ellanor.home.lycee_v2.Fixtures.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomerSupportFragmentTest {

    /**
     * The handles and the page name become the second text of the social rows; the links, address
     * and number are what the taps open.
     */
    private static void fill() {
        put("data/faq", "https://lycee.example/faq");
        put("data/email", "help@lycee.example");
        put("data/telephone", "0700000000");
        put("data/twitter_link", "https://twitter.example/lycee");
        put("data/twitter_handle", "@lycee");
        put("data/facebook_link", "https://facebook.example/lycee");
        put("data/facebook_page", "Lycee Page");
        put("data/instagram_link", "https://instagram.example/lycee");
        put("data/instagram_handle", "@lycee.app");
    }

    @Test
    public void supportRowsOpenFaqEmailDialerAndSocialLinks() {
        fill();
        // Signing in puts the user's id into the email body.
        String uid = Fixtures.signIn();
        Activity activity = Fixtures.section(R.id.nav_customer_support);

        assertEquals(Arrays.asList("Frequently Asked Questions (FAQ)", "Email", "Telephone",
                "Follow us on Twitter · @lycee", "Find us on Facebook · Lycee Page", "Follow us on instagram · @lycee.app"),
                Fixtures.rows((ListView) activity.findViewById(R.id.customer_support_list)));
        ListView list = activity.findViewById(R.id.customer_support_list);
        // Asking for row 3 while passing row 0's view as the view to reuse checks that a reused
        // view is refilled with that row's handle instead of keeping row 0's text.
        View reused = list.getAdapter().getView(0, null, list);
        assertEquals("Follow us on Twitter · @lycee", Fixtures.text(list.getAdapter().getView(3, reused, list)));
        assertEquals("https://lycee.example/faq", tap(activity, 0).getDataString());
        // The email tap starts a chooser, so the email Intent is read from its EXTRA_INTENT.
        Intent email = tap(activity, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@lycee.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body is "User ID: ", the uid and two newlines.
        assertEquals("User ID: " + uid + "\n\n", email.getStringExtra(Intent.EXTRA_TEXT));
        // The Telephone row uses ACTION_DIAL with a tel: URI, which opens the dialer without
        // placing a call.
        Intent dial = tap(activity, 2);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0700000000", dial.getDataString());
        assertEquals("https://twitter.example/lycee", tap(activity, 3).getDataString());
        assertEquals("https://facebook.example/lycee", tap(activity, 4).getDataString());
        assertEquals("https://instagram.example/lycee", tap(activity, 5).getDataString());

        // A field that the server lacks keeps its row, so the rows after it stay in place.
        put("data/faq", null);
        // Reopening loads the data without the FAQ field.
        Activity noFaq = Fixtures.section(R.id.nav_customer_support);
        assertEquals(6, Fixtures.rows((ListView) noFaq.findViewById(R.id.customer_support_list)).size());
        // The FAQ row starts nothing, while the rows after it still map to their own links.
        assertNull(tap(noFaq, 0));
        assertEquals("https://instagram.example/lycee", tap(noFaq, 5).getDataString());
    }

    @Test
    public void offlineTheStoredValuesAreUsedElseTheRowSaysNotAvailable() {
        // With nothing loaded and nothing stored, each of the six rows shows the offline toast.
        Activity offline = Fixtures.section(R.id.nav_customer_support);
        for (int position = 0; position < 6; position++) {
            assertNull(tap(offline, position));
            assertEquals("Not Available, Check Internet Connection", ShadowToast.getTextOfLatestToast());
        }

        fill();
        // This opening loads the values and stores them before the data node is removed.
        Fixtures.section(R.id.nav_customer_support);
        put("data", null);
        Activity stored = Fixtures.section(R.id.nav_customer_support);
        assertEquals(6, Fixtures.rows((ListView) stored.findViewById(R.id.customer_support_list)).size());
        assertEquals("https://lycee.example/faq", tap(stored, 0).getDataString());
        Intent email = tap(stored, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // No user is signed in during this test, so the body text is left out.
        assertFalse(email.hasExtra(Intent.EXTRA_TEXT));
        assertEquals("tel:0700000000", tap(stored, 2).getDataString());
        assertEquals("https://instagram.example/lycee", tap(stored, 5).getDataString());

        // The text "null" replaces the stored FAQ and gives the maintenance toast.
        put("data/faq", "null");
        Activity maintenance = Fixtures.section(R.id.nav_customer_support);
        assertNull(tap(maintenance, 0));
        assertEquals("Under maintenance, please try again later", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns null when the row started nothing; getNextStartedActivity removes the Intent it
     * returns, so each tap sees only its own.
     */
    private static Intent tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.customer_support_list);
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }
}
