/*
 * Checks the Deals section end to end. Deals and providers seeded through Fixtures feed
 * MainActivity, whose category tabs each hold a list of deal rows. The one test checks tab titles,
 * row text with popularity and savings, rebinding a row while provider names load, the empty-tab
 * layout, the click that opens DealDetailActivity, and a tab that is paged away and back. Later
 * steps reuse the pager and the Student list found earlier, so the steps must stay in this order.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments;

import static com.ellanor.home.lycee_v2.Fixtures.deal;
import static com.ellanor.home.lycee_v2.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellanor.home.lycee_v2.Activities.DealDetailActivity;
import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DealFragmentTest {

    @Test
    public void dealsShowCategoryTabsWithPricesAndOpenTheDetail() {
        // Two providers with different names let the rebinding check below tell a stale name
        // ("TechHub") from the right one.
        Fixtures.provider("p", "Mama's Kitchen", null, Collections.<String>emptyList(), Collections.<String>emptyList());
        Fixtures.provider("q", "TechHub", null, Collections.<String>emptyList(), Collections.<String>emptyList());
        // Twenty Fashion deals with counts 1 to 20 compete for the twenty popular slots. s2 (30)
        // and f2 to f20 fill them, so s1, with count 0, gets no "(popular)".
        for (int i = 1; i <= 20; i++) {
            deal("f" + i, "p", "Fashion", i, 0, 100);
        }
        deal("s1", "p", "Student", 0, 3000, 1983);
        deal("s2", "q", "Student", 30, 0, 1500000);

        MainActivity activity = Fixtures.section(R.id.nav_deals);

        TabLayout tabs = activity.findViewById(R.id.deal_sliding_tabs);
        // There is one tab for each entry of MainActivity.CATEGORY_LIST, and index 7 pins the
        // order of that list.
        assertEquals(MainActivity.CATEGORY_LIST.size(), tabs.getTabCount());
        assertEquals("Utilities & Services", tabs.getTabAt(7).getText());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView student = pager.getChildAt(0).findViewById(R.id.deals_list);
        // 33.9% is cut to 33; an original price of 0 hides the original price and the saving.
        assertEquals(Arrays.asList(
                "Brief s2 · (popular) · TechHub · Ugx 1,500,000",
                "Brief s1 · Mama's Kitchen · Ugx 1,983 · Ugx 3,000 ·  SAVE 33% "), rows(student));
        // A row rebound to another deal shows that deal alone, even while the first provider's
        // name is on its way.
        RecyclerView.ViewHolder holder = student.getAdapter().createViewHolder(student, 0);
        student.getAdapter().bindViewHolder(holder, 0);
        student.getAdapter().bindViewHolder(holder, 1);
        // Tasks run one at a time so the row text is checked after every queued delivery, not only
        // at the end. A late provider lookup for s2 written into the rebound holder would show up
        // as "TechHub".
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertFalse(Fixtures.text(holder.itemView).contains("TechHub"));
        }
        assertEquals("Brief s1 · Mama's Kitchen · Ugx 1,983 · Ugx 3,000 ·  SAVE 33% ", Fixtures.text(holder.itemView));
        View food = pager.getChildAt(1);
        assertEquals(View.VISIBLE, food.findViewById(R.id.empty_deal_tab).getVisibility());

        // Row 1 is s1, and the click must start DealDetailActivity with that Deal in the
        // serializable "deal" extra.
        student.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s1", ((Deal) intent.getSerializableExtra("deal")).deal_key);

        // A tab left and opened again listens once: a later change lists each deal once.
        pager.setCurrentItem(4, false);
        // Paging to tab 4 and back to 0, without smooth scrolling, makes the Student tab leave and
        // reopen.
        pager.setCurrentItem(0, false);
        Fixtures.settle(activity);
        deal("s3", "q", "Student", 0, 0, 10);
        Fixtures.settle(activity);
        // s1, s2 and the new s3 give exactly three items; a duplicate entry for s3 would give
        // four.
        assertEquals(3, ((RecyclerView) Fixtures.tab(activity, 0).findViewById(R.id.deals_list)).getAdapter().getItemCount());
    }
}
