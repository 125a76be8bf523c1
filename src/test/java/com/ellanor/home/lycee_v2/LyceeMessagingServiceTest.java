/*
 * Checks LyceeMessagingService and NotificationID. Push payloads built by message go into
 * onMessageReceived, and the posted notifications are read back from the notification manager. The
 * tests check each notification's title, text and sound, and the intent its tap starts.
 * NotificationID keeps a separate voucher counter and deal counter, each running 1 to 4 and then
 * 0. endCycles first runs them to the end of their cycles, so every test that calls it knows the
 * next ids.
 */
package com.ellanor.home.lycee_v2;

import static com.ellanor.home.lycee_v2.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Activities.DealDetailActivity;
import com.ellanor.home.lycee_v2.Activities.VoucherDetailActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LyceeMessagingServiceTest {

    /**
     * Builds a push payload with the item type, provider p, a brief description of "Brief " plus
     * the key, the category Food & Drink, and the key under the given name ("voucher_key" or
     * "deal_key").
     */
    private static Map<String, String> message(String item, String keyName, String key) {
        Map<String, String> data = new HashMap<>();
        data.put("item", item);
        data.put("provider", "p");
        data.put("brief_description", "Brief " + key);
        data.put("category", "Food & Drink");
        data.put(keyName, key);
        return data;
    }

    @Test
    public void pushPostsANotificationWhoseTapOpensTheOfferByKey() {
        Fixtures.provider("p", "Mama's Kitchen", null, Arrays.asList("v1"), Arrays.asList("d1"));
        Fixtures.voucher("v1", "p", "Food & Drink", 0, "CODE", false);
        Fixtures.deal("d1", "p", "Food & Drink", 0, 0, 100);
        LyceeMessagingService service = Robolectric.buildService(LyceeMessagingService.class).create().get();
        // Both counters give 1 next: the deal must not replace the voucher's notification.
        endCycles();

        service.onMessageReceived(new RemoteMessage(message("voucher", "voucher_key", "v1")));
        Map<String, String> silent = message("deal", "deal_key", "d1");
        // Setting "general" to "silent" marks the deal, and its notification is later checked to
        // carry no sound.
        silent.put("general", "silent");
        service.onMessageReceived(new RemoteMessage(silent));
        idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // The posting order is not relied on; the voucher notification is found by its title.
        boolean voucherFirst = posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Brief v1");
        Notification voucher = posted.get(voucherFirst ? 0 : 1);
        Notification deal = posted.get(voucherFirst ? 1 : 0);
        assertEquals("Brief d1", deal.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New Food & Drink Voucher by Mama's Kitchen", voucher.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New Food & Drink Deal by Mama's Kitchen", deal.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(voucher.sound);
        assertNull(deal.sound);

        Intent tap = shadowOf(voucher.contentIntent).getSavedIntent();
        assertEquals(VoucherDetailActivity.class.getName(), tap.getComponent().getClassName());
        // Opening the detail screen with the tap intent and draining the looper loads v1 by key,
        // so its brief text is shown.
        VoucherDetailActivity detail = Robolectric.buildActivity(VoucherDetailActivity.class, tap).setup().get();
        idle();
        assertEquals("Brief v1", ((TextView) detail.findViewById(R.id.brief_info)).getText().toString());
        Intent dealTap = shadowOf(deal.contentIntent).getSavedIntent();
        assertEquals(DealDetailActivity.class.getName(), dealTap.getComponent().getClassName());
        assertEquals("d1", dealTap.getStringExtra(LyceeMessagingService.NOTIFICATION_KEY));
    }

    @Test
    public void eachNotificationOpensItsOwnOffer() {
        // Provider p lists v1 and v2 as vouchers, and no voucher objects are seeded; only the key
        // carried by each tap is checked.
        Fixtures.provider("p", "Mama's Kitchen", null, Arrays.asList("v1", "v2"), Arrays.<String>asList());
        LyceeMessagingService service = Robolectric.buildService(LyceeMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message("voucher", "voucher_key", "v1")));
        service.onMessageReceived(new RemoteMessage(message("voucher", "voucher_key", "v2")));
        idle();

        Set<String> keys = new HashSet<>();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            keys.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(LyceeMessagingService.NOTIFICATION_KEY));
        }
        // The keys go into a set, so if both taps carried the same key the set would hold one
        // entry and the check would fail.
        assertEquals(new HashSet<>(Arrays.asList("v1", "v2")), keys);
    }

    @Test
    public void notificationIdsCycleThroughOneToFourThenZero() {
        endCycles();
        // After endCycles the voucher counter gives 1, 2, 3 and 4, wraps to 0, and then starts
        // again at 1.
        for (int expected : new int[]{1, 2, 3, 4, 0, 1}) {
            assertEquals(expected, NotificationID.getVoucherID());
        }
        // The deal counter still starts at 1 after six voucher calls, so the two counters advance
        // independently.
        for (int expected : new int[]{1, 2, 3, 4, 0}) {
            assertEquals(expected, NotificationID.getDealID());
        }
    }

    /** Runs both counters to the end of their cycles. */
    private static void endCycles() {
        // Each call in the loop condition advances the counter. The loops stop just after a 0, so
        // the next call to each counter gives 1. A counter that never returned 0 would keep its
        // loop spinning.
        while (NotificationID.getVoucherID() != 0) {
            // the voucher counter
        }
        while (NotificationID.getDealID() != 0) {
            // the deal counter, which is its own
        }
    }
}
