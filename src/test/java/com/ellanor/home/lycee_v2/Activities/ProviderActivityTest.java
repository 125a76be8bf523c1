/*
 * Checks that the provider screen lists only that provider's offers in its two tabs and opens them
 * with the provider flag set. Data is written into the Firebase database through Fixtures, and the
 * activity is started with the provider's key and object. Fixtures.settle then runs the main
 * Looper and lays out the window so that the pager's lists get rows. Each row is compared as its
 * visible texts joined with " · ", so a hidden view drops out of the expected string.
 */
package com.ellanor.home.lycee_v2.Activities;

import static com.ellanor.home.lycee_v2.Fixtures.deal;
import static com.ellanor.home.lycee_v2.Fixtures.rows;
import static com.ellanor.home.lycee_v2.Fixtures.voucher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.Models.Provider;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProviderActivityTest {

    @Test
    public void providerShowsItsVouchersAndDealsAndOpensThemFromTheProvider() {
        // "gone" is listed by the provider but has no voucher: it is skipped.
        Provider provider = Fixtures.provider("p", "TechHub", null, Arrays.asList("v1", "gone"), Arrays.asList("d1", "d2"));
        // v1 is in p's list and is the only voucher expected in the Vouchers tab.
        voucher("v1", "p", "Electronics", 1, "C", false);
        // "other" belongs to provider q and is not in p's list, so it must not appear even though
        // it shares v1's category.
        voucher("other", "q", "Electronics", 1, "C", false);
        // d1 costs 150 against an original of 200, a saving of (200 - 150) / 200 = 25%, which its
        // row shows as SAVE 25%.
        deal("d1", "p", "Electronics", 1, 200, 150);
        // d2 has an original price of 0, so its row shows only its price, with no original and no
        // saving.
        deal("d2", "p", "Student", 1, 0, 99);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProviderActivity.class)
                .putExtra("provider_key", "p").putExtra("provider", provider);
        // setup() creates, starts, resumes and shows the activity; settle then runs the queued
        // database callbacks and the layout.
        ProviderActivity activity = Robolectric.buildActivity(ProviderActivity.class, intent).setup().get();
        Fixtures.settle(activity);

        assertEquals("TechHub", ((Toolbar) activity.findViewById(R.id.provider_toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.provider_tabs);
        assertEquals("Vouchers", tabs.getTabAt(0).getText());
        assertEquals("Deals", tabs.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView vouchers = pager.getChildAt(0).findViewById(R.id.vouchers_list);
        RecyclerView deals = pager.getChildAt(1).findViewById(R.id.deals_list);
        // The voucher row shows its brief and its end date, formatted from Fixtures.END.
        assertEquals(Collections.singletonList("Brief v1 · Thu Dec 31 '26"), rows(vouchers));
        assertEquals(Arrays.asList("Brief d2 · TechHub · Ugx 99", "Brief d1 · TechHub · Ugx 150 · Ugx 200 ·  SAVE 25% "), rows(deals));

        // Tapping a voucher row must start VoucherDetailActivity with the whole voucher as a
        // Serializable extra and provider set to true.
        vouchers.getChildAt(0).performClick();
        Intent voucher = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoucherDetailActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("v1", ((Voucher) voucher.getSerializableExtra("voucher")).voucher_key);
        assertTrue(voucher.getBooleanExtra("provider", false));
        // Child 1 is d1, because the deals list shows d2 first.
        deals.getChildAt(1).performClick();
        Intent deal = shadowOf(activity).getNextStartedActivity();
        assertEquals("d1", ((Deal) deal.getSerializableExtra("deal")).deal_key);
        assertTrue(deal.getBooleanExtra("provider", false));

        // A change to the provider's lists shows each offer once.
        Fixtures.put("providers/p/vouchers/kgone", null);
        Fixtures.put("providers/p/deals/kd2", null);
        // After the lists change, v1 still appears once and d2, now unlisted, drops out instead of
        // being doubled.
        Fixtures.settle(activity);
        assertEquals(Collections.singletonList("Brief v1 · Thu Dec 31 '26"), rows(vouchers));
        assertEquals(Collections.singletonList("Brief d1 · TechHub · Ugx 150 · Ugx 200 ·  SAVE 25% "), rows(deals));
    }
}
