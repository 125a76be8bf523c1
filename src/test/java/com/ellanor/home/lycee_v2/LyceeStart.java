/*
 * Launches the app from its launcher intent, with the database file property pointing at
 * stubs/database.json unless it is already set. It then opens five drawer sections in turn on the
 * same activity and prints each one. print walks the visible view tree of content_frame and writes
 * tab titles, page titles, list rows and non-empty texts as indented lines under the activity
 * title.
 */
package com.ellanor.home.lycee_v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, Lycee's host here, launches the app from its launcher intent with the
 * stand-in database filled from stubs/database.json, then prints what each section of the
 * navigation drawer shows. Run it with: mvn -q test -Dtest=LyceeStart
 */
@RunWith(RobolectricTestRunner.class)
public class LyceeStart {

    @Test
    public void start() throws Exception {
        // An existing value, such as one given with -D, is kept, and the JSON file is used only as
        // the default.
        if (System.getProperty(FirebaseDatabase.FILE_PROPERTY) == null) {
            System.setProperty(FirebaseDatabase.FILE_PROPERTY, "stubs/database.json");
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is resolved by class name from the launch intent instead of being
        // named here.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The sections are visited in this order on one activity, with settle run after each
        // switch and before printing.
        for (int section : new int[]{R.id.nav_home, R.id.nav_deals, R.id.nav_about, R.id.nav_customer_support, R.id.nav_vouchers}) {
            drawer.getMenu().performIdentifierAction(section, 0);
            Fixtures.settle(activity);
            StringBuilder screen = new StringBuilder("==== " + activity.getTitle() + " ====\n");
            print(activity.findViewById(R.id.content_frame), "", screen);
            System.out.println(screen);
        }
    }

    private static void print(View view, String indent, StringBuilder out) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TabLayout and ViewPager are ViewGroups too, so they must be tested before the generic
        // ViewGroup branch, or their own output would be replaced by a plain walk.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            }
            out.append(indent).append("Tabs: ").append(titles).append('\n');
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // Children need not be in page order, so the page index comes from the page's left
                // edge. A width of 480 and a left of 960 give position 2. Math.max keeps the
                // divisor at least 1 when the width is 0.
                int position = Math.round(page.getLeft() / (float) Math.max(pager.getWidth(), 1));
                out.append(indent).append("[").append(pager.getAdapter().getPageTitle(position)).append("]\n");
                print(page, indent + "  ", out);
            }
        } else if (view instanceof RecyclerView || view instanceof AbsListView) {
            // Lists print their rows through Fixtures.rows and are not walked any further.
            for (String row : Fixtures.rows((ViewGroup) view)) {
                out.append(indent).append("- ").append(row).append('\n');
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts print nothing, and a view that is neither a TextView nor a ViewGroup
            // prints nothing either.
            if (text.length() > 0) {
                out.append(indent).append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }
}
