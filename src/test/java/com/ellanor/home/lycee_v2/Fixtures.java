package com.ellanor.home.lycee_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.Models.Provider;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: filling and reading the stand-in database, driving the main Looper,
 * signing in through the app's dialog, and reading what a screen shows.
 */
public final class Fixtures {

    /** The offers' end: noon UTC on 31 December 2026, that day in the time zones around UTC. */
    public static final long END = 1798718400000L;

    private Fixtures() {
    }

    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    public static Object value(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A provider under providers/<key>, with the given offers listed under it. */
    public static Provider provider(String key, String name, String website, List<String> vouchers, List<String> deals) {
        Provider provider = new Provider(name, "About " + name, "0700 " + key, website, null, null);
        for (String voucher : vouchers) {
            provider.vouchers.put("k" + voucher, voucher);
        }
        for (String deal : deals) {
            provider.deals.put("k" + deal, deal);
        }
        put("providers/" + key, provider);
        return provider;
    }

    /** A voucher under vouchers/<key>, listed in its category. */
    public static Voucher voucher(String key, String provider, String category, int count, String code, boolean isLink) {
        Voucher voucher = new Voucher("Full " + key, "Brief " + key, code, category, null, provider, END,
                isLink, false, "Highlight " + key, null);
        voucher.setVoucher_key(key);
        voucher.setCount(count);
        put("vouchers/" + key, voucher);
        put("category/vouchers/" + category + "/k" + key, key);
        return voucher;
    }

    /** A deal under deals/<key>, listed in its category. */
    public static Deal deal(String key, String provider, String category, int count, int original, int discount) {
        Deal deal = new Deal("Brief " + key, "Full " + key, null, END, provider, key, category, discount, original);
        deal.setDeal_link("https://deals.example/" + key);
        deal.count = count;
        put("deals/" + key, deal);
        put("category/deals/" + category + "/k" + key, key);
        return deal;
    }

    /** Signs a new user in with the sign-in Intent that the app builds; returns the id. */
    public static String signIn() {
        return signIn(AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(MainActivity.AUTHPROVIDERSLIST).build());
    }

    /** Signs a new user in through the stand-in sign-in screen and returns the id. */
    public static String signIn(Intent signInIntent) {
        Robolectric.buildActivity(SignInActivity.class, signInIntent).setup();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Taps a button of the dialog that the activity shows last; returns the dialog's message. */
    public static String answerDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(which).performClick();
        idle();
        return message;
    }

    /** Answers the sign-in dialog with Login and hands the stand-in screen's result back. */
    public static String signInThroughDialog(Activity activity) {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity shadow = shadowOf(activity);
        Intent signInIntent = shadow.getNextStartedActivityForResult().intent;
        String uid = signIn(signInIntent);
        shadow.receiveResult(signInIntent, Activity.RESULT_OK, null);
        idle();
        return uid;
    }

    /** Starts the app and opens a section from its navigation drawer. */
    public static MainActivity section(int item) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(activity);
        return activity;
    }

    /** The view of the section's tab at a position, found as the pager adapter tags it. */
    public static View tab(MainActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    /**
     * Runs the main Looper a bounded number of steps (the Vouchers strip scrolls for ever) and
     * lays the screen out between them.
     */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        for (int round = 0; round < 5; round++) {
            for (int step = 0; step < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); step++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
    }

    /** The shown texts of each row of a list, joined with " · ". */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    /** The shown texts under a view, joined with " · "; a shown flame icon adds "(popular)". */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String shown = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown = ((TextView) view).getText().toString();
        } else if (view.getId() == R.id.flame_icon) {
            shown = "(popular)";
        }
        if (shown != null) {
            text.append(text.length() == 0 ? "" : " · ").append(shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
