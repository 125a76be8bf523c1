/*
 * Checks the Vouchers section. Seeded vouchers and highlight keys feed MainActivity's category
 * tabs and a highlights strip that scrolls itself through a handler runnable. The test stops that
 * scrolling, then checks tab titles, highlight and row text, rebinding, the empty tab, and clicks
 * on both a row and a highlight. It ends by reopening a tab and pushing new highlight snapshots,
 * to show that a tab keeps a single listener and the strip a single scroll loop.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments;

import static com.ellanor.home.lycee_v2.Fixtures.put;
import static com.ellanor.home.lycee_v2.Fixtures.rows;
import static com.ellanor.home.lycee_v2.Fixtures.voucher;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellanor.home.lycee_v2.Activities.VoucherDetailActivity;
import com.ellanor.home.lycee_v2.Fixtures;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoucherFragmentTest {

    @Test
    public void vouchersShowCategoryTabsHighlightsAndOpenTheDetail() {
        Fixtures.provider("p", "Mama's Kitchen", null, Collections.<String>emptyList(), Collections.<String>emptyList());
        // Twenty vouchers fill Home's popular list, so the Student one with count 0 is not popular.
        for (int i = 1; i <= 20; i++) {
            // There are counts 1 to 20, plus s9 (9) and s0 (0). The twenty highest are 20 down to
            // 10, both 9s, and 8 down to 2, which leaves out f1 and s0.
            voucher("f" + i, "p", "Fashion", i, "F", false);
        }
        voucher("s0", "p", "Student", 0, "S0", false);
        voucher("s9", "p", "Student", 9, "S9", false);
        // The two highlight entries point at f20 and s9 by key.
        put("highlights/vouchers/a", "f20");
        put("highlights/vouchers/b", "s9");

        MainActivity activity = Fixtures.section(R.id.nav_vouchers);
        VoucherFragment fragment = (VoucherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Removing the scroll runnable holds the strip still, so adapter positions 0 and 1 are the
        // first two highlights when they are checked.
        fragment.handler.removeCallbacks(fragment.runnable);

        TabLayout tabs = activity.findViewById(R.id.voucher_sliding_tabs);
        assertEquals(MainActivity.CATEGORY_LIST.size(), tabs.getTabCount());
        assertEquals("Food & Drink", tabs.getTabAt(1).getText());

        RecyclerView highlights = activity.findViewById(R.id.highlights_list);
        assertEquals(4, highlights.getAdapter().getItemCount());
        assertEquals("Highlight f20", Fixtures.text(highlights.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("Highlight s9", Fixtures.text(highlights.findViewHolderForAdapterPosition(1).itemView));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        View student = pager.getChildAt(0);
        RecyclerView list = student.findViewById(R.id.vouchers_list);
        assertEquals(Arrays.asList("Brief s9 · Thu Dec 31 '26 · (popular)", "Brief s0 · Thu Dec 31 '26"), rows(list));
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        // The holder rebound from s9 to s0 loses the "(popular)" marker, so nothing from the
        // earlier binding stays.
        assertEquals("Brief s0 · Thu Dec 31 '26", Fixtures.text(holder.itemView));

        // Food & Drink has no vouchers: its tab shows the empty layout.
        View food = pager.getChildAt(1);
        assertEquals(View.VISIBLE, food.findViewById(R.id.empty_voucher_tab).getVisibility());
        assertEquals(View.GONE, food.findViewById(R.id.vouchers_list).getVisibility());

        // Each call to opened consumes the next started activity, so the row click and the
        // highlight click are checked in turn.
        list.getChildAt(1).performClick();
        assertEquals("s0", opened(activity).voucher_key);
        highlights.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("s9", opened(activity).voucher_key);

        // A tab left and opened again listens once: a later change lists each voucher once.
        pager.setCurrentItem(4, false);
        pager.setCurrentItem(0, false);
        Fixtures.settle(activity);
        voucher("s1", "p", "Student", 1, "S1", false);
        Fixtures.settle(activity);
        // s9, s0 and the new s1 give exactly three items; a duplicate s1 would give four.
        assertEquals(3, ((RecyclerView) Fixtures.tab(activity, 0).findViewById(R.id.vouchers_list)).getAdapter().getItemCount());

        // Each new highlights snapshot restarts the strip's one scroll loop.
        put("highlights/vouchers/c", "f1");
        Fixtures.settle(activity);
        put("highlights/vouchers/c", null);
        Fixtures.settle(activity);
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // Two snapshots have been delivered: one adding c and one removing it. Comparing the queue
        // size before and after removing the runnable counts how many scroll posts are pending.
        int queued = queue.internalGetSize();
        fragment.handler.removeCallbacks(fragment.runnable);
        // Exactly one removed message means each restart replaced the loop instead of stacking
        // another one.
        assertEquals(1, queued - queue.internalGetSize());
    }

    /**
     * Reads and removes the next started activity, checks that it is VoucherDetailActivity, and
     * returns the Voucher in its "voucher" extra.
     */
    private static Voucher opened(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoucherDetailActivity.class.getName(), intent.getComponent().getClassName());
        return (Voucher) intent.getSerializableExtra("voucher");
    }
}
