/*
 * Checks that the launcher intent resolves to MainActivity and that the activity starts on
 * HomeFragment. Each navigation-drawer item then swaps the fragment in content_frame and sets the
 * matching title. The notifications item instead starts NotificationsActivity.
 */
package com.ellanor.home.lycee_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.ellanor.home.lycee_v2.Activities.NotificationsActivity;
import com.ellanor.home.lycee_v2.Fragments.About_Fragments.AboutFragment;
import com.ellanor.home.lycee_v2.Fragments.Customer_Support_Fragments.CustomerSupportFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.DealFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.HomeFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.VoucherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensHomeAndTheDrawerOpensEachSection() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(HomeFragment.class, shown(activity).getClass());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // items, sections and titles are parallel arrays, so index i of each belongs to the same
        // drawer entry.
        int[] items = {R.id.nav_deals, R.id.nav_about, R.id.nav_customer_support, R.id.nav_vouchers};
        Class<?>[] sections = {DealFragment.class, AboutFragment.class, CustomerSupportFragment.class, VoucherFragment.class};
        String[] titles = {"Deals", "About", "Customer Support", "Vouchers"};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // The drawer's fragment transaction is run now so that shown() sees the new section,
            // not the previous one.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(sections[i], shown(activity).getClass());
            assertEquals(titles[i], activity.getTitle());
        }

        // This item leaves the content frame as it is and is checked only through the activity it
        // starts.
        drawer.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment shown(MainActivity activity) {
        // Returns the fragment currently in content_frame, the container that every section is
        // placed in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
