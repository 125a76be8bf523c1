/*
 * Covers HomeFragment. It loads vouchers and deals, keeps the most counted ones in its static
 * lists popularVouchers, popularDeals, popularVoucherKeys and popularDealKeys, and shows them in a
 * Vouchers tab and a Deals tab. The tests read those static lists directly and drive the
 * fragment's timer and valueEventListener by hand. Because the data arrives through queued work,
 * the main looper is run with idle or runOneTask before anything is checked.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments;

import static com.ellanor.home.lycee_v2.Fixtures.deal;
import static com.ellanor.home.lycee_v2.Fixtures.idle;
import static com.ellanor.home.lycee_v2.Fixtures.rows;
import static com.ellanor.home.lycee_v2.Fixtures.voucher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeShowsPopularVouchersAndDealsInTwoTabs() {
        Fixtures.provider("p", "Mama's Kitchen", null, Arrays.asList("v1", "v2"), Arrays.asList("d1", "d2"));
        voucher("v1", "p", "Student", 3, "C1", false);
        voucher("v2", "p", "Student", 12, "C2", false);
        deal("d1", "p", "Student", 1, 0, 5000);
        deal("d2", "p", "Student", 4, 20000, 15000);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper is drained before the tabs and rows are read, because the loads arrive
        // as queued work.
        idle();
        Fixtures.settle(activity);

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("Vouchers", tabs.getTabAt(0).getText());
        assertEquals("Deals", tabs.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView vouchers = pager.getChildAt(0).findViewById(R.id.vouchers_list);
        RecyclerView deals = pager.getChildAt(1).findViewById(R.id.deals_list);
        assertEquals(Arrays.asList("Brief v2 · Thu Dec 31 '26 · (popular)", "Brief v1 · Thu Dec 31 '26 · (popular)"),
                rows(vouchers));
        // d2 saves 20,000 − 15,000 = 5,000 of 20,000, which is 25%. d1 has an original price of 0,
        // so its row ends at the price with no saving.
        assertEquals(Arrays.asList(
                "Brief d2 · (popular) · Mama's Kitchen · Ugx 15,000 · Ugx 20,000 ·  SAVE 25% ",
                "Brief d1 · (popular) · Mama's Kitchen · Ugx 5,000"), rows(deals));
    }

    @Test
    public void popularKeepsTheTwentyMostCountedHighestFirst() {
        // Counts 0 to 20 make 21 vouchers and 21 deals. The deals get their counts in reverse
        // order of creation, so the result cannot simply follow insertion order. Only the entry
        // with count 0 falls outside the twenty kept.
        for (int count = 0; count <= 20; count++) {
            voucher("v" + count, "p", "Student", count, "C", false);
            deal("d" + count, "p", "Student", 20 - count, 0, 100);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        assertEquals(20, HomeFragment.popularVouchers.size());
        assertEquals(20, HomeFragment.popularDeals.size());
        // Position i holds count 20 − i, so position 0 holds 20 and position 19 holds 1. Each key
        // list matches its object list entry for entry, and every kept item reports is_popular().
        for (int i = 0; i < 20; i++) {
            Voucher voucher = HomeFragment.popularVouchers.get(i);
            assertEquals(20 - i, voucher.count);
            assertEquals(voucher.voucher_key, HomeFragment.popularVoucherKeys.get(i));
            assertTrue(voucher.is_popular());
            Deal deal = HomeFragment.popularDeals.get(i);
            assertEquals(20 - i, deal.count);
            assertEquals(deal.deal_key, HomeFragment.popularDealKeys.get(i));
            assertTrue(deal.is_popular());
        }
    }

    @Test
    public void homeShowsTheFailureTextWhenTheLoadTimesOutOrIsCancelled() {
        voucher("v1", "p", "Student", 3, "C1", false);
        String failure = "Loading failed, please check your internet connection and try again...";

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The timer runs out before the first snapshot: the late snapshot must not replace the text.
        home(activity).timer.onFinish();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_home).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(failure, ((TextView) activity.findViewById(R.id.empty_home_text)).getText().toString());

        // onCancelled is given null, and it must leave the progress view hidden with the same
        // failure text in place.
        home(activity).valueEventListener.onCancelled(null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(failure, ((TextView) activity.findViewById(R.id.empty_home_text)).getText().toString());
    }

    @Test
    public void homeLeftBetweenTheVouchersAndTheDealsDropsTheDeals() {
        voucher("v1", "p", "Student", 3, "C1", false);
        deal("d1", "p", "Student", 1, 0, 5000);
        MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(left);
        // Tasks run one at a time only until the vouchers are in. Home is therefore replaced after
        // its vouchers arrive and, as the test name has it, before its deals do.
        while (HomeFragment.popularVouchers.isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // commitNow removes Home at once, before idle runs the rest of the queued work. Deals that
        // arrive after that must not reach popularDeals.
        left.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new DealFragment()).commitNow();
        idle();
        assertTrue(HomeFragment.popularDeals.isEmpty());
    }

    /** A new Home, attached as MainActivity attaches it, before its first snapshot arrives. */
    private static HomeFragment home(MainActivity activity) {
        HomeFragment home = new HomeFragment();
        // commitNow attaches the fragment synchronously, so its timer and valueEventListener can
        // be reached as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, home).commitNow();
        return home;
    }
}
