/*
 * Checks through Robolectric that the notifications screen demands sign-in before it can be used,
 * and that its switches drive Firebase Messaging topic subscriptions. The first test opens a fresh
 * activity for each answer to the sign-in dialog: Cancel, a back press, a cancelled sign-in result
 * and a successful sign-in. A fresh activity is needed because most of those answers end the
 * screen. The second test signs in first and then flips preferences in the fragment held in the
 * content frame, reading the topic set after each change.
 */
package com.ellanor.home.lycee_v2.Activities;

import static com.ellanor.home.lycee_v2.Fixtures.answerDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.ellanor.home.lycee_v2.Fixtures;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Test
    public void signInIsAskedFirstAndCancellingClosesTheScreen() {
        // answerDialog returns the dialog's message, so this one call checks the dialog's text and
        // presses Cancel.
        NotificationsActivity cancelled = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals("To change notifications you have to be logged in.", answerDialog(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(cancelled.isFinishing());
        NotificationsActivity back = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // Dismissing the dialog with back must also close the screen; idle runs the posted work so
        // that isFinishing reflects it.
        ShadowDialog.getLatestDialog().onBackPressed();
        Fixtures.idle();
        assertTrue(back.isFinishing());

        NotificationsActivity failed = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Login starts the sign-in Intent for a result. Handing back RESULT_CANCELED with no data
        // is the failure path, which must show a toast and finish.
        Intent signIn = shadowOf(failed).getNextStartedActivityForResult().intent;
        shadowOf(failed).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());

        NotificationsActivity signedIn = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // signInThroughDialog presses Login, signs a user in with the app's own Intent and returns
        // RESULT_OK, after which the screen stays open.
        Fixtures.signInThroughDialog(signedIn);
        assertFalse(signedIn.isFinishing());
    }

    @Test
    public void togglesChangeTopicsOnlyWhileTheSwitchIsOn() {
        Fixtures.signIn();
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // The settings fragment sits in android.R.id.content, so it is looked up by that id.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        set(settings, "Student_Voucher", true);
        // With the master switch still off, checking a category subscribes to nothing.
        assertEquals(Collections.emptySet(), FirebaseMessaging.getInstance().getTopics());

        set(settings, "notifications", true);
        // Turning the master switch on subscribes to every category that is already checked, here
        // only Student_Voucher.
        assertEquals(Collections.singleton("Student_Voucher"), FirebaseMessaging.getInstance().getTopics());
        set(settings, "FoodnDrink_Deal", true);
        set(settings, "UtilitiesnServices_Voucher", true);
        set(settings, "UtilitiesnServices_Voucher", false);
        // While the switch is on, each toggle takes effect at once, so checking and then
        // unchecking UtilitiesnServices_Voucher leaves it out.
        assertEquals(new HashSet<>(Arrays.asList("Student_Voucher", "FoodnDrink_Deal")), FirebaseMessaging.getInstance().getTopics());

        set(settings, "notifications", false);
        // Turning the switch off drops every topic, while each category keeps its checked state.
        assertEquals(Collections.emptySet(), FirebaseMessaging.getInstance().getTopics());
        set(settings, "Student_Voucher", false);
        set(settings, "notifications", true);
        // A category unchecked while the switch was off stays out when it returns, so only
        // FoodnDrink_Deal remains.
        assertEquals(Collections.singleton("FoodnDrink_Deal"), FirebaseMessaging.getInstance().getTopics());
    }

    /**
     * An unknown key makes findPreference return null, and setChecked then throws a
     * NullPointerException.
     */
    private static void set(PreferenceFragment settings, String key, boolean on) {
        ((TwoStatePreference) settings.findPreference(key)).setChecked(on);
    }
}
