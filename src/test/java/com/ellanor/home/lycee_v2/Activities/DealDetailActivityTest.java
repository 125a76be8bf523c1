package com.ellanor.home.lycee_v2.Activities;

import static com.ellanor.home.lycee_v2.Fixtures.answerDialog;
import static com.ellanor.home.lycee_v2.Fixtures.deal;
import static com.ellanor.home.lycee_v2.Fixtures.idle;
import static com.ellanor.home.lycee_v2.Fixtures.put;
import static com.ellanor.home.lycee_v2.Fixtures.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.Models.Provider;
import com.ellanor.home.lycee_v2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DealDetailActivityTest {

    private Deal meal;
    private Deal bag;

    @Before
    public void fill() {
        Fixtures.provider("p", "Mama's Kitchen", "https://mamas.example", Collections.<String>emptyList(), Arrays.asList("meal", "bag"));
        meal = deal("meal", "p", "Food & Drink", 2, 120000, 90000);
        bag = deal("bag", "p", "Student", 0, 0, 45000);
        put("data/app_link", "https://lycee.example/app");
    }

    private static DealDetailActivity open(Intent intent) {
        DealDetailActivity activity = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent with(Deal deal) {
        return new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("deal", deal);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheDealAndItsProviderAndOpensTheWebsiteAndOtherOffers() {
        DealDetailActivity activity = open(with(meal));
        assertEquals("Mama's Kitchen", ((CollapsingToolbarLayout) activity.findViewById(R.id.deal_collapsing_toolbar)).getTitle());
        assertEquals("Brief meal", text(activity, R.id.brief_info));
        assertEquals("Ends Thu Dec 31 '26", text(activity, R.id.ends_text));
        assertEquals("Ugx 90,000", text(activity, R.id.discount_price));
        assertEquals("Ugx 120,000", text(activity, R.id.original_price));
        assertEquals(" SAVE 25% ", text(activity, R.id.savings_percentage));
        assertEquals("About Mama's Kitchen", text(activity, R.id.about_provider));
        assertEquals("0700 p", text(activity, R.id.contact_text));
        assertEquals("Other Offers from Mama's Kitchen", text(activity, R.id.other_offers_text));

        activity.findViewById(R.id.website_container).performClick();
        assertEquals("https://mamas.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.other_offers_container).performClick();
        Intent provider = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProviderActivity.class.getName(), provider.getComponent().getClassName());
        assertEquals("p", provider.getStringExtra("provider_key"));
        assertEquals("Mama's Kitchen", ((Provider) provider.getSerializableExtra("provider")).name);

        // From the provider's page "Other offers" is hidden; from a notification the key is read.
        assertEquals(View.GONE, open(with(meal).putExtra("provider", true))
                .findViewById(R.id.other_offers_container_outer).getVisibility());
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("notification", "bag");
        DealDetailActivity fromNotification = open(notification);
        assertEquals("Brief bag", text(fromNotification, R.id.brief_info));
        assertEquals(View.GONE, fromNotification.findViewById(R.id.original_price).getVisibility());
        assertEquals(View.GONE, fromNotification.findViewById(R.id.savings_percentage).getVisibility());
        notification.putExtra("notification", "removed");
        assertEquals(View.VISIBLE, open(notification).findViewById(R.id.empty_deal_detail).getVisibility());

        // A deal whose provider is missing stays on the loading screen.
        DealDetailActivity orphan = open(with(deal("orphan", "nobody", "Student", 0, 0, 1)));
        assertEquals(View.VISIBLE, orphan.findViewById(R.id.empty_deal_detail).getVisibility());
        assertEquals(View.GONE, orphan.findViewById(R.id.populated_deal_detail).getVisibility());
    }

    @Test
    public void getDealSignsInANewAccountThenOpensTheLinkAndCountsTheUserOnce() {
        DealDetailActivity activity = open(with(meal));
        activity.findViewById(R.id.deal_button).performClick();
        String uid = Fixtures.signInThroughDialog(activity);
        assertEquals(5L, value("users/" + uid + "/points"));
        assertTrue(ShadowToast.showedToast("5 Lycee Points Collected"));

        activity.findViewById(R.id.deal_button).performClick();
        idle();
        assertEquals("https://deals.example/meal", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.deal_button).performClick();
        idle();
        assertEquals(3L, value("deals/meal/count"));
        assertEquals(Collections.singletonMap(uid, true), value("deals/meal/users"));
        assertEquals(5L, value("users/" + uid + "/points"));
    }

    @Test
    public void pointsAreGivenOncePerDealByTheButtonOrTheTimer() {
        String uid = Fixtures.signIn();
        put("users/" + uid + "/points", 10);
        put("users/" + uid + "/uid", uid);

        DealDetailActivity activity = open(with(meal));
        activity.findViewById(R.id.deal_button).performClick();
        idle();
        assertEquals(25L, value("users/" + uid + "/points"));
        assertTrue(ShadowToast.showedToast("15 Lycee Points Collected"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(25L, value("users/" + uid + "/points"));

        open(with(bag));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Map<?, ?> user = (Map<?, ?>) value("users/" + uid);
        assertEquals(40L, user.get("points"));
        assertEquals(Arrays.asList("bag", "meal"), Arrays.asList(((Map<?, ?>) user.get("deals")).keySet().stream().sorted().toArray()));
        assertEquals(1L, value("deals/bag/count"));
    }

    @Test
    public void timerAsksToSignInForPointsAndACancelledSignInCreatesNoAccount() {
        DealDetailActivity activity = open(with(meal));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("You now qualify for Lycee Points, Login to collect them!",
                answerDialog(DialogInterface.BUTTON_POSITIVE));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Sign in Failed", ShadowToast.getTextOfLatestToast());
        assertNull(value("users"));
        assertEquals(2L, value("deals/meal/count"));

        // An existing account that signs in from the timer gets its points, link or not.
        DealDetailActivity again = open(with(meal));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        signIn = shadowOf(again).getNextStartedActivityForResult().intent;
        String uid = Fixtures.signIn(signIn);
        put("users/" + uid + "/points", 10);
        shadowOf(again).receiveResult(signIn, Activity.RESULT_OK, null);
        idle();
        assertEquals(25L, value("users/" + uid + "/points"));
        assertEquals(3L, value("deals/meal/count"));
    }

    @Test
    public void shareTextGivesTheSavingOnlyWhenThereIsAnOriginalPrice() {
        assertEquals("Save with Lycee!\n\nMAMA'S KITCHEN: Brief meal, now at Ugx 90,000 from Ugx 120,000, SAVE 25%!\n\n"
                + "Get more offers like this on the Lycee app at:\nhttps://lycee.example/app", share(with(meal)));
        assertEquals("Save with Lycee!\n\nMAMA'S KITCHEN: Brief bag, now at Ugx 45,000!\n\n"
                + "Get more offers like this on the Lycee app at:\nhttps://lycee.example/app", share(with(bag)));
    }

    private static String share(Intent intent) {
        DealDetailActivity activity = open(intent);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
