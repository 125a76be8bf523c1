/*
 * Checks the voucher detail screen: what it shows for a voucher, how a code voucher and a link
 * voucher are redeemed, how points and redemption counts are written to the Firebase database, and
 * the share text. Before each test, fill writes one provider listing two vouchers, a code voucher
 * with count 4 and a link voucher with count 0. It also writes the app link used in the share
 * text. open starts the activity and idles the main Looper so that database reads have answered
 * before any assertion.
 */
package com.ellanor.home.lycee_v2.Activities;

import static com.ellanor.home.lycee_v2.Fixtures.idle;
import static com.ellanor.home.lycee_v2.Fixtures.put;
import static com.ellanor.home.lycee_v2.Fixtures.value;
import static com.ellanor.home.lycee_v2.Fixtures.voucher;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoucherDetailActivityTest {

    /**
     * Both vouchers are kept as written so that tests can pass them whole as the voucher extra.
     */
    private Voucher dessert;
    private Voucher repair;

    @Before
    public void fill() {
        Fixtures.provider("p", "TechHub", null, Arrays.asList("dessert", "repair"), Collections.<String>emptyList());
        dessert = voucher("dessert", "p", "Food & Drink", 4, "LYCEE-DESSERT", false);
        repair = voucher("repair", "p", "Electronics", 0, "https://techhub.example/repair", true);
        put("data/app_link", "https://lycee.example/app");
    }

    /**
     * setup() alone leaves the database callbacks queued; idle runs them.
     */
    private static VoucherDetailActivity open(Intent intent) {
        VoucherDetailActivity activity = Robolectric.buildActivity(VoucherDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), VoucherDetailActivity.class);
    }

    @Test
    public void voucherCodeIsGivenAfterSignInAndTheUserIsCountedOnce() {
        VoucherDetailActivity activity = open(intent().putExtra("voucher", dessert));
        assertEquals("TechHub", ((CollapsingToolbarLayout) activity.findViewById(R.id.voucher_collapsing_toolbar)).getTitle());
        assertEquals("Brief dessert", ((TextView) activity.findViewById(R.id.brief_info)).getText().toString());
        assertEquals("Ends Thu Dec 31 '26", ((TextView) activity.findViewById(R.id.ends_text)).getText().toString());
        assertEquals("Other Offers from TechHub", ((TextView) activity.findViewById(R.id.other_offers_text)).getText().toString());
        // No website: its row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.website_container_outer).getVisibility());

        // Pressing the button while signed out brings up the sign-in dialog, which
        // signInThroughDialog answers.
        activity.findViewById(R.id.voucher_button).performClick();
        String uid = Fixtures.signInThroughDialog(activity);
        // After sign-in, the user's record already holds 5 points and dessert is marked as theirs.
        assertEquals(5L, value("users/" + uid + "/points"));
        assertEquals(Collections.singletonMap("dessert", true), value("users/" + uid + "/vouchers"));

        // A second press, now signed in, shows the code instead of the dialog.
        activity.findViewById(R.id.voucher_button).performClick();
        idle();
        TextView code = activity.findViewById(R.id.voucher_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("LYCEE-DESSERT", code.getText().toString());
        // A third press counts the redemption. The count goes from 4 to 5 rather than 6 across the
        // two signed-in presses, so the user is counted once.
        activity.findViewById(R.id.voucher_button).performClick();
        idle();
        assertEquals(5L, value("vouchers/dessert/count"));
        assertEquals(Collections.singletonMap(uid, true), value("vouchers/dessert/users"));
    }

    @Test
    public void linkVoucherOpensItsLinkAndGivesFifteenPointsOnce() {
        // The user signs in before the screen opens, so the button acts without a dialog.
        String uid = Fixtures.signIn();
        // Points start at 1 so that the reward shows as 1 + 15 = 16.
        put("users/" + uid + "/points", 1);

        // The voucher is given only by key, so the screen loads it from vouchers/repair; with
        // provider set, the other-offers row is hidden.
        VoucherDetailActivity activity = open(intent().putExtra("notification", "repair").putExtra("provider", true));
        assertEquals(View.GONE, activity.findViewById(R.id.other_offers_container_outer).getVisibility());
        activity.findViewById(R.id.voucher_button).performClick();
        idle();
        // A link voucher opens its code as a URI instead of showing it.
        assertEquals("https://techhub.example/repair", shadowOf(activity).getNextStartedActivity().getDataString());
        // Advancing the Looper clock by ten seconds lets delayed work run before points are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(16L, value("users/" + uid + "/points"));
        // The count goes from 0 to 1.
        assertEquals(1L, value("vouchers/repair/count"));
        // A key with no voucher in the database shows the empty view.
        assertEquals(View.VISIBLE, open(intent().putExtra("notification", "removed"))
                .findViewById(R.id.empty_voucher_detail).getVisibility());
    }

    @Test
    public void shareTextNamesTheProviderAndTheVoucher() {
        // The share item starts a chooser, and the share text is on the Intent it wraps.
        VoucherDetailActivity activity = open(intent().putExtra("voucher", repair));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The provider's name appears upper-cased, followed by the brief and the link stored under
        // data/app_link.
        assertEquals("Save with Lycee!\n\nTECHHUB: Brief repair!\n\nGet more offers like this on the Lycee app at:\n"
                + "https://lycee.example/app", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
