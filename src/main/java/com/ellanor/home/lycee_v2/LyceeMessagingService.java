/*
 * Turns incoming data messages about new vouchers and deals into notifications that open a detail
 * screen. onMessageReceived reads the provider's name once from the Realtime Database under
 * providers, then the provider key from the payload, then name. Only when that read returns does
 * showNotification run. It picks the detail activity from the item type and attaches the offer key
 * as an extra. It posts the notification with the type as tag and an ID from NotificationID.
 */
package com.ellanor.home.lycee_v2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ellanor.home.lycee_v2.Activities.DealDetailActivity;
import com.ellanor.home.lycee_v2.Activities.VoucherDetailActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class LyceeMessagingService extends FirebaseMessagingService{
    private static int voucher_counter = 0;
    private static int deal_counter = 0;
    public static final String NOTIFICATION_KEY = "notification";

    public LyceeMessagingService() {
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Only a non-empty data map starts a notification, so a message without data fields shows
        // nothing here.
        if (remoteMessage.getData().size() > 0){

            // Look up the provider's display name before building the notification
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference providerRef = firebaseDatabase.getReference().child("providers")
                    .child(remoteMessage.getData().get("provider"))
                    .child("name");
            // The notification is built inside this callback, so nothing is shown until the
            // one-time read delivers the provider name.
            providerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String provider = dataSnapshot.getValue(String.class);
                    // The payload's item field becomes the type that chooses voucher or deal, and
                    // brief_description becomes the notification title.
                    showNotification(remoteMessage.getData().get("item"),
                            remoteMessage.getData().get("brief_description"),
                            remoteMessage.getData().get("category"),
                            provider,
                            remoteMessage);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        if (remoteMessage.getNotification() != null){

        }
    }

    /**
     * category and provider only feed the content text: for example, category Food, type deal and
     * provider Cafe give "New Food Deal by Cafe".
     */
    private void showNotification(String type, String title, String category,
                                  String provider, RemoteMessage remoteMessage){
        Intent intent;
        String notificationType;
        // Any type other than exactly "voucher" is treated as a deal and reads deal_key instead of
        // voucher_key.
        if (type.equals("voucher")){
            notificationType = "Voucher";
            intent = new Intent(this, VoucherDetailActivity.class);
            intent.putExtra(NOTIFICATION_KEY, remoteMessage.getData().get("voucher_key"));

        }else {
            notificationType = "Deal";
            intent = new Intent(this, DealDetailActivity.class);
            intent.putExtra(NOTIFICATION_KEY, remoteMessage.getData().get("deal_key"));
        }
        // If the target detail activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears the
        // activities above it rather than piling another screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The key is the request code, so each offer's notification keeps its own pending intent
        // and extras. FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                Objects.hashCode(intent.getStringExtra(NOTIFICATION_KEY)), intent, PendingIntent.FLAG_ONE_SHOT);

        // This is the default notification sound URI, which the silent rebuild below leaves out.
        Uri notificationSound = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);

        // setAutoCancel removes the notification from the shade once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.lycee_app_icon)
                .setContentText("New " + category + " " + notificationType + " by " + provider)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        // Silent messages get the same notification without a sound
        if (remoteMessage.getData().containsKey("general")){
            // Only the exact value "silent" under general rebuilds the builder, and any other
            // value keeps the sound.
            if (remoteMessage.getData().get("general").equals("silent")){
                builder = new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.lycee_app_icon)
                        .setContentText("New " + category + " " + notificationType + " by " + provider)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // notificationType is always "Voucher" or "Deal" here, so exactly one branch runs. Posting
        // with an ID that is already shown for the same type replaces that notification; the type
        // is the tag, so the two counters never replace each other's notifications.
        if (notificationType.equals("Voucher")){
            // Each type cycles through five IDs (1, 2, 3, 4, 0). A sixth voucher gets ID 1 again
            // and replaces the first voucher notification if it is still shown.
            int notificationID = NotificationID.getVoucherID();
            notificationManager.notify(notificationType, notificationID, builder.build());
        }else if (notificationType.equals("Deal")){
            int notificationID = NotificationID.getDealID();
            notificationManager.notify(notificationType, notificationID, builder.build());
        }
    }
}
