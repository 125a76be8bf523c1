/*
 * Shows the notification settings fragment and keeps Firebase Cloud Messaging topic subscriptions
 * in step with boolean switches stored in the default SharedPreferences. On creation it checks for
 * a signed-in Firebase user; if there is none, it asks the user to log in or leaves the screen.
 * While the activity is resumed, a preference listener reacts to each change. The master
 * "notifications" switch either subscribes every enabled category topic or unsubscribes all of
 * them. A single voucher or deal switch changes only its own topic, and only while the master
 * switch is on.
 */
package com.ellanor.home.lycee_v2.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.ellanor.home.lycee_v2.Fragments.NotificationsFragments.NotificationsFragment;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.R;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

public class NotificationsActivity extends AppCompatActivity
{
    private static final String NOTIFICATIONS_KEY = "notifications";
    /**
     * Each entry is both a preference key and, after screenTopic, a topic name. These arrays are
     * not final because setupKeys replaces them.
     */
    private static String[] VOUCHER_KEYS= {
            "Student_Voucher",
            "FoodnDrink_Voucher",
            "Entertainment_Voucher",
            "TravelnAccommodation_Voucher",
            "HealthnLifestyle_Voucher",
            "Electronics_Voucher",
            "Fashion_Voucher",
            "UtilitiesnServices_Voucher"};

    private static String[] DEAL_KEYS= {
            "Student_Deal",
            "FoodnDrink_Deal",
            "Entertainment_Deal",
            "TravelnAccommodation_Deal",
            "HealthnLifestyle_Deal",
            "Electronics_Deal",
            "Fashion_Deal",
            "UtilitiesnServices_Deal"};

    /**
     * Request code passed to startActivityForResult for sign-in and matched again in
     * onActivityResult.
     */
    private final static int RC_SIGN_IN = 123;
    private FirebaseAuth auth;
    /**
     * Gates showToast only; displayMessage always shows its message.
     */
    boolean toastEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is placed straight into the window's content view, so no layout is set with
        // setContentView.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new NotificationsFragment()).commit();

        auth = FirebaseAuth.getInstance();
        // The check runs after the fragment is added, so the settings sit behind the login dialog.
        if (!isUserLogin()) {
            showLoginDialog();
        }
    }

    /**
     * Registered in onResume and removed in onPause, so switches changed while the activity is
     * paused do not reach Firebase.
     */
    SharedPreferences.OnSharedPreferenceChangeListener spChanged = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // Read before the key is checked because both branches below depend on the master
            // switch.
            boolean notificationsAllowed = sharedPreferences.getBoolean("notifications", false);

            if(key.equals(NOTIFICATIONS_KEY))
            {
                if(notificationsAllowed)
                {
                    activateNotifications(sharedPreferences,key);
                }
                else
                {
                    deactivateAllNotifications();
                }
            }

            // Keys outside the voucher and deal arrays are ignored. Any exception, such as a
            // non-boolean value stored under the key, is swallowed, so no subscription changes and
            // no toast appears.
            if(notificationsAllowed && !key.equals(NOTIFICATIONS_KEY))
            {
                try
                {
                    boolean check = sharedPreferences.getBoolean(key,false);

                    if(Arrays.asList(VOUCHER_KEYS).contains(key) || Arrays.asList(DEAL_KEYS).contains(key))
                    {
                        if(check)
                        {
                            // These keys contain no " & ", so screenTopic returns them unchanged;
                            // for example, "Fashion_Voucher" is subscribed as topic
                            // "Fashion_Voucher".
                            FirebaseMessaging.getInstance().subscribeToTopic(screenTopic(key));
                            showToast(" subscribed!");
                        }
                        else
                        {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(screenTopic(key));
                            showToast(" unsubscribed!");
                        }
                    }

                }
                catch (Exception e)
                {

                }
            }
        }
    };

    /**
     * Subscribes only the categories whose switch is true, with a missing key read as false.
     * Topics whose switch is off are left as they are.
     */
    private void activateNotifications(SharedPreferences sharedPreferences, String key)
    {
        //activate Voucher
        for(int i = 0; i<VOUCHER_KEYS.length ;i++)
        {
            boolean check = sharedPreferences.getBoolean(VOUCHER_KEYS[i],false);
            if (check) FirebaseMessaging.getInstance().subscribeToTopic(screenTopic(VOUCHER_KEYS[i]));
        }

        //activate Deal
        for(int i = 0; i<DEAL_KEYS.length ;i++)
        {
            boolean check = sharedPreferences.getBoolean(DEAL_KEYS[i],false);
            if (check) FirebaseMessaging.getInstance().subscribeToTopic(screenTopic(DEAL_KEYS[i]));
        }
        showToast("Subscribed to topics");

    }

    /**
     * Unsubscribes from all voucher and deal topics whatever their individual switches say. The
     * stored switches are kept, so turning the master switch back on restores the same set.
     */
    private void deactivateAllNotifications()
    {
        //DeActivate Vouchers
        for(int i = 0; i<VOUCHER_KEYS.length ;i++)
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(screenTopic(VOUCHER_KEYS[i]));
        }
        //DeActivate deals
        for(int i = 0; i<DEAL_KEYS.length ;i++)
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(screenTopic(DEAL_KEYS[i]));
        }
        showToast("Unsubscribed to topics");
    }

    private void showToast(String message)
    {
        if (toastEnabled) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigate back
                onBackPressed();
                break;
            default:
                selected = super.onOptionsItemSelected(item);
        }
        return selected;
    }


    /**
     * For the sign-in request, only a cancelled result is handled; it shows a message and closes
     * the screen. Any other result code for that request leaves the activity open. Every other
     * request code shows "Unknown Response".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            switch (resultCode)
            {
                case RESULT_CANCELED:
                    displayMessage("Sign in Failed");
                    finish();
                    break;

            }
        }
        else
        {
            displayMessage("Unknown Response");
        }
    }


    private void showLoginDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("To change notifications you have to be logged in.");
        // Starts FirebaseUI sign-in with Smart Lock disabled and the providers from MainActivity;
        // the outcome arrives in onActivityResult under RC_SIGN_IN.
        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //login process
                Intent intent = AuthUI.getInstance().createSignInIntentBuilder()
                        .setIsSmartLockEnabled(false)
                        .setLogo(R.drawable.lycee_transparent_reduced)
                        .setAvailableProviders(MainActivity.AUTHPROVIDERSLIST)
                        .build();
                startActivityForResult(intent, RC_SIGN_IN);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    finish();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        // Touching outside does not dismiss the dialog, so the user has to pick Login or cancel;
        // the back button closes the screen as cancel does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        alertDialog.show();
    }
    /**
     * A user counts as logged in whenever FirebaseAuth has a current user.
     */
    private boolean isUserLogin()
    {
        boolean loggedIn = false;

        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // User is signed in
            loggedIn = true;
        }

        return loggedIn;
    }

    private void displayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Fills both arrays with the same category list, so each category name serves as both its
     * voucher key and its deal key.
     */
    private void setupKeys()
    {
        DEAL_KEYS = MainActivity.CATEGORY_LIST.toArray(new String[0]);
        VOUCHER_KEYS = MainActivity.CATEGORY_LIST.toArray(new String[0]);
    }

    /**
     * Maps five display names containing " & " to topic-safe names by exact match, and returns any
     * other string unchanged. For example, "Food & Drink" becomes "FoodnDrink", while "Fashion"
     * stays "Fashion".
     */
    private String screenTopic(String s)
    {
        if (s.equals("Travel & Accommodation"))
        {
            s = "TravelnAcccomodation";
        }
        else if (s.equals("Health & Lifestyle"))
        {
            s = "HealthnLifestyle";
        }
        else if (s.equals("Utilities & Services"))
        {
            s = "UtilitiesnServices";
        }
        else if (s.equals("Food & Drink"))
        {
            s = "FoodnDrink";
        }
        else if (s.equals("Home & Office"))
        {
            s = "HomenOffice";
        }
        return s;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the unregister call in onPause so that only one listener is registered while
        // the screen is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(spChanged);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistering uses the same listener instance, so the listener that was registered is
        // the one removed.
        PreferenceManager.getDefaultSharedPreferences(this).
                unregisterOnSharedPreferenceChangeListener(spChanged);
    }

}
