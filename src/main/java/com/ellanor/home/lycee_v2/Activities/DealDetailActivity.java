/*
 * Shows one deal and its provider, loaded from Firebase Realtime Database either from a Deal
 * passed in the intent or from a deal key under the "notification" extra, which needs a second
 * read for the provider. When the provider arrives, setupDeal and setupProvider fill the views,
 * the loading layout is swapped for the populated one, and a ten-second timer starts. When that
 * timer finishes or the deal button is pressed, a signed-in user is recorded on the deal and in
 * their own user record by the two transactions in addUser. A signed-out user gets a login dialog,
 * and the FirebaseUI sign-in result comes back through onActivityResult. The share menu item
 * builds a text message that ends with the app link cached in shared preferences.
 */
package com.ellanor.home.lycee_v2.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Data;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.Models.Provider;
import com.ellanor.home.lycee_v2.Models.User;
import com.ellanor.home.lycee_v2.R;
import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DealDetailActivity extends AppCompatActivity {

    /**
     * Intent extra holding a serialized Deal; when present, only the provider has to be read from
     * the database.
     */
    public static final String DEAL_KEY = "deal";
    public static final String KEY_STRING = "key";
    private Toolbar mToolbar;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView toolbarImage;
    private ProgressBar progressBar;
    private ExpandableTextView descriptionText;
    private ExpandableTextView aboutProviderText;
    private TextView providerText;
    private TextView phoneNumberText;
    private TextView endDateText;
    private TextView originalPriceText;
    private TextView discountPriceText;
    private TextView savingsText;
    private TextView offerText;
    private TextView briefInfoText ;
    private RelativeLayout websiteContainer;
    private RelativeLayout websiteContainerOuter;
    private RelativeLayout emptyDealDetail;
    private RelativeLayout populatedDealDetail;
    private RelativeLayout offerContainer;
    private RelativeLayout offerContainerOuter;
    private Button dealButton;
    /**
     * Kept so setupDeal, which runs later from a database callback, can check the launching intent
     * for a "provider" extra.
     */
    private Intent mIntent;
    private FirebaseDatabase mDatabase;
    private FirebaseAuth auth;
    /**
     * Reused for each lookup in turn: the provider, the notified deal, the deal being counted in
     * addUser, and the new user record in createUser.
     */
    private DatabaseReference mReference;
    /**
     * Points at the signed-in user's record in addUser, whose transaction runs alongside the one
     * on mReference.
     */
    private DatabaseReference mReferenceTwo;
    /**
     * The deal being shown, set from the intent or from the notification read; it stays null until
     * the notified deal loads, so the share item and onActivityResult check it first.
     */
    private Deal dealFromIntent;
    /**
     * Set by setupProvider; the share item does nothing until it is non-null.
     */
    private String providerName;
    private ProgressBar deleteProgressBar;
    /**
     * Request code that onActivityResult matches to recognise the FirebaseUI sign-in result.
     */
    private static final int RC_SIGN_IN = 123;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    /**
     * Latest Data snapshot; shareDeal prefers its app_link over the copy in shared preferences.
     */
    private Data data;
    /**
     * Written inside the user transaction when the deal key is already in the user's deals, then
     * read in onComplete to skip the points toast.
     */
    private boolean pointsAlreadyCollected = false;

    /**
     * Binds every view, then starts whichever load the intent asks for; with neither extra present
     * nothing loads and the empty layout stays shown. The Data read at the end runs in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);

        Intent intent = getIntent();
        mIntent = intent;

        mToolbar = findViewById(R.id.deal_toolbar);
        setSupportActionBar(mToolbar);
        // Valid only after setSupportActionBar, which gives the activity an action bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCollapsingToolbarLayout = findViewById(R.id.deal_collapsing_toolbar);
        // Placeholder title until setupProvider replaces it with the provider's name.
        mCollapsingToolbarLayout.setTitle("...");

        toolbarImage = findViewById(R.id.deal_backdrop);
        progressBar = findViewById(R.id.progress);
        descriptionText = findViewById(R.id.description_text);
        aboutProviderText = findViewById(R.id.about_provider_text);
        providerText = findViewById(R.id.about_provider);
        endDateText = findViewById(R.id.ends_text);
        phoneNumberText = findViewById(R.id.contact_text);
        originalPriceText = findViewById(R.id.original_price);
        discountPriceText = findViewById(R.id.discount_price);
        savingsText = findViewById(R.id.savings_percentage);
        briefInfoText = findViewById(R.id.brief_info);
        offerText = findViewById(R.id.other_offers_text);
        websiteContainer = findViewById(R.id.website_container);
        websiteContainerOuter = findViewById(R.id.website_container_outer);
        emptyDealDetail = findViewById(R.id.empty_deal_detail);
        populatedDealDetail = findViewById(R.id.populated_deal_detail);
        offerContainer = findViewById(R.id.other_offers_container);
        offerContainerOuter = findViewById(R.id.other_offers_container_outer);
        dealButton = findViewById(R.id.deal_button);

        // A Deal in the intent already carries its provider key, so a single read is enough.
        if (intent.hasExtra(DEAL_KEY)) {
            final Deal deal = (Deal) intent.getSerializableExtra(DEAL_KEY);
            dealFromIntent = deal;
            mDatabase = FirebaseDatabase.getInstance();
            mReference = mDatabase.getReference()
                    .child("providers").child(deal.getProvider());
            // Single-value read: the screen is built once from this snapshot and does not follow
            // later changes in the database.
            mReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final Provider provider = dataSnapshot.getValue(Provider.class);
                    // A missing provider leaves the loading layout showing and the timer
                    // unstarted, so no points are awarded.
                    if (provider != null) {
                        setupDeal(deal, provider);
                        setupProvider(provider);
                        progressBar.setVisibility(View.GONE);
                        emptyDealDetail.setVisibility(View.GONE);
                        populatedDealDetail.setVisibility(View.VISIBLE);
                        // Started only after the views are populated, so the ten seconds count
                        // from when the deal is visible.
                        timer.start();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else if (intent.hasExtra("notification")) {
            // A notification supplies only the deal key, so the deal is read first and the
            // provider read is nested inside so its key is known.
            mDatabase = FirebaseDatabase.getInstance();
            mReference = mDatabase.getReference().child("deals").child(intent.getStringExtra("notification"));
            mReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final Deal deal = dataSnapshot.getValue(Deal.class);
                    // A deal removed since the notification was sent stays on the loading screen.
                    if (deal == null) {
                        return;
                    }
                    // Stored before the provider read so the timer, the share item and
                    // onActivityResult can use it.
                    dealFromIntent = deal;
                    mReference = mDatabase.getReference().child("providers").child(deal.getProvider());
                    mReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Provider provider = dataSnapshot.getValue(Provider.class);
                            if (provider != null) {
                                setupDeal(deal, provider);
                                setupProvider(provider);
                                progressBar.setVisibility(View.GONE);
                                emptyDealDetail.setVisibility(View.GONE);
                                populatedDealDetail.setVisibility(View.VISIBLE);
                                timer.start();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        // Private preferences file that keeps the app link across launches, so shareDeal still has
        // one when this session's Data read has not returned.
        sharedPreferences = getApplicationContext().getSharedPreferences("data", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Reads through MainActivity's static reference, which must already be set when this
        // activity is created.
        MainActivity.dataReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                data = dataSnapshot.getValue(Data.class);
                if (data != null) {
                    if (data.app_link != null) {
                        editor.putString("app_link", data.app_link);
                    }
                    // commit writes synchronously; with a null app_link nothing is put, so a
                    // previously cached link stays in place.
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Fills the deal views and wires the deal button, website row and other-offers row; the
     * provider supplies the fallback backdrop, the website and the extras for ProviderActivity.
     */
    private void setupDeal(final Deal deal, final Provider provider) {
        // Falls back to the provider's backdrop when the deal has none.
        if (deal.getBackdrop() != null) {
            Glide.with(this).load(deal.getBackdrop()).into(toolbarImage);
        } else {
            Glide.with(this).load(provider.getBackdrop()).into(toolbarImage);
        }
        // end_date is taken as epoch milliseconds; the pattern gives a short day name, short month
        // name, day of month, then a literal apostrophe (the doubled quote) and a two-digit year,
        // in the default locale.
        Date date = new Date(deal.getEnd_date());
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d ''yy");
        String formattedDate = sdf.format(date);
        endDateText.setText("Ends " + formattedDate);
        briefInfoText.setText(deal.getBrief_description());
        descriptionText.setText(deal.getFull_description());
        int original_price = deal.getOriginal_price();
        int discount_price = deal.getDiscount_price();
        // Groups thousands with the locale's separator and drops decimals: 1500000 becomes
        // 1,500,000 in an English locale.
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        String formatted_discount = formatter.format(discount_price);
        discountPriceText.setText("Ugx " + formatted_discount);
        // An original price of 0 means no earlier price to compare, so both views are hidden,
        // which also keeps the division below from running with a zero divisor.
        if (original_price != 0) {
            String formatted_original = formatter.format(original_price);
            originalPriceText.setText("Ugx " + formatted_original);
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            float op_float = original_price;
            float dp_float = discount_price;
            // The percentage is truncated, not rounded: original 30000 and discount 20000 give
            // (10000 / 30000) * 100 = 33.33, shown as SAVE 33%.
            int deal_percentage = (int) (((op_float - dp_float) / op_float) * 100);
            savingsText.setText(" SAVE " + deal_percentage + "% ");
        } else {
            originalPriceText.setVisibility(View.GONE);
            savingsText.setVisibility(View.GONE);
        }
        // Without a link there is nothing to open, so the button is hidden.
        if (deal.getDeal_link() == null) {
            dealButton.setVisibility(View.GONE);
        } else {
            dealButton.setVisibility(View.VISIBLE);
            dealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Assigned here because isUserLogin and addUser read auth and it has no other
                    // initialiser before this point.
                    auth = FirebaseAuth.getInstance();
                    if (!isUserLogin()) {
                        showLoginDialog(false);
                    } else {
                        // Both transactions run asynchronously, so the browser opens without
                        // waiting for them to finish.
                        addUser(deal.getDeal_key());
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(deal.getDeal_link()));
                        startActivity(i);
                    }
                }
            });
        }
        final String websiteUrl = provider.getWebsite();

        // A null or empty website hides both the row and its outer container.
        if ((websiteUrl != null) && (!websiteUrl.equals(""))) {
            websiteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(websiteUrl));
                    startActivity(i);
                }
            });
        } else {
            websiteContainer.setVisibility(View.GONE);
            websiteContainerOuter.setVisibility(View.GONE);
        }
        // With a "provider" extra on the launching intent the other-offers section is hidden;
        // otherwise tapping it opens ProviderActivity with the provider key and the loaded
        // Provider.
        if (mIntent.hasExtra("provider")) {
            offerContainerOuter.setVisibility(View.GONE);
        } else {
            offerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DealDetailActivity.this, ProviderActivity.class);
                    intent.putExtra("provider_key", deal.getProvider());
                    intent.putExtra("provider", provider);
                    startActivity(intent);
                }
            });
        }
    }

    // After ten seconds on a deal, award points or ask the user to log in for them
    CountDownTimer timer = new CountDownTimer(10000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Runs once after 10000 ms; the 1000 ms ticks do nothing. onPause cancels it, so leaving
        // the screen earlier awards nothing.
        @Override
        public void onFinish() {
            auth = FirebaseAuth.getInstance();
            if (!isUserLogin()) {
                // true selects the points wording in the dialog.
                showLoginDialog(true);
            } else {
                addUser(dealFromIntent.getDeal_key());
            }
        }
    };
    /**
     * Runs two independent transactions: one adds the current uid to the deal's users map and
     * increments count, the other adds 15 points to the user and records the deal key. Each checks
     * its map first, so repeating the call for the same user and deal changes neither record.
     * Needs auth set and a signed-in user.
     */
    private void addUser(final String dealKey) {
        mReference = mDatabase.getReference().child("deals").child(dealKey);
        mReferenceTwo = mDatabase.getReference().child("users").child(auth.getCurrentUser().getUid());
        mReference.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Deal deal = mutableData.getValue(Deal.class);
                // A null value is returned unchanged; Firebase may first call doTransaction with
                // no cached data and then retry with the server's value.
                if (deal == null) {
                    return Transaction.success(mutableData);
                }

                // The users map must be non-null; the containsKey check keeps count equal to the
                // number of distinct users recorded.
                if (!deal.users.containsKey(auth.getCurrentUser().getUid())) {
                    deal.count = deal.count + 1;
                    deal.users.put(auth.getCurrentUser().getUid(), true);
                }

                // Set value and report transaction success
                mutableData.setValue(deal);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
        mReferenceTwo.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                User user = mutableData.getValue(User.class);
                if (user == null) {
                    return Transaction.success(mutableData);
                }

                // A deal already in the user's map only sets the flag; otherwise 15 points are
                // added, e.g. 40 becomes 55.
                if (user.deals.containsKey(dealKey)) {
                    pointsAlreadyCollected = true;
                } else {
                    user.points = user.points + 15;
                    user.deals.put(dealKey, true);
                }

                // Set value and report transaction success
                mutableData.setValue(user);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // The toast shows only for a committed transaction that actually awarded points.
                if (committed) {
                    if (!pointsAlreadyCollected) {
                        displayMessage("15 Lycee Points Collected");
                    }
                }
            }
        });
    }

    /**
     * Sets the toolbar title and provider texts, and stores the name that shareDeal puts at the
     * front of its message.
     */
    private void setupProvider(Provider provider) {
        providerName = provider.getName();
        mCollapsingToolbarLayout.setTitle(provider.getName());
        phoneNumberText.setText(provider.getContact());
        providerText.setText("About " + provider.getName());
        aboutProviderText.setText(provider.getAbout());
        offerText.setText("Other Offers from " + provider.getName());
    }

    /**
     * Opens the given URL with whichever app handles ACTION_VIEW for it.
     */
    private void launchDeal(String dealUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(dealUrl));
        startActivity(i);
    }

    /**
     * waitPoints picks the message: false from the deal button, true when the timer finished.
     * Login starts FirebaseUI sign-in under RC_SIGN_IN; touching outside the dialog does not close
     * it.
     */
    private void showLoginDialog(boolean waitPoints) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!waitPoints) {
            builder.setMessage("To get the deal you have to be logged in.");
        } else {
            builder.setMessage("You now qualify for Lycee Points, Login to collect them!");
        }

        builder.setPositiveButton("Login",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent signInIntent = AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setIsSmartLockEnabled(false)
                        .setLogo(R.drawable.lycee_transparent_reduced)
                        .setAvailableProviders(MainActivity.AUTHPROVIDERSLIST)
                        .build();

                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null)
                    dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * After a successful sign-in, queries users by key for the new uid: with no record, createUser
     * makes one; with a record, addUser credits the current deal. Any other request code shows
     * "Unknown Response".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // Uses mDatabase, which onCreate sets only on the deal or notification path.
                DatabaseReference reference = mDatabase.getReference().child("users");
                reference.orderByKey().equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() == null) {
                            createUser();
                        } else {
                            if (dealFromIntent != null) {
                                addUser(dealFromIntent.getDeal_key());
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            if (resultCode == RESULT_CANCELED) {
                displayMessage("Sign in Failed");
            }
        } else {
            displayMessage("Unknown Response");
        }
    }

    /**
     * Builds a new User for the signed-in uid, adds 5 points to whatever the constructor starts
     * with and records the current deal, then writes it with setValue, replacing anything at that
     * path. The deal's own users map and count are not changed here, and dealFromIntent must be
     * non-null.
     */
    private void createUser() {
        User user = new User(auth.getCurrentUser().getUid());
        user.points = user.points + 5;
        user.deals.put(dealFromIntent.getDeal_key(), true);
        mReference = mDatabase.getReference().child("users").child(auth.getCurrentUser().getUid());
        mReference.setValue(user).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                displayMessage("Lycee Account created");
                displayMessage("5 Lycee Points Collected");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        displayMessage("Failed to create Lycee Account");
                    }
                });
    }


    /**
     * Reads auth, which both callers assign from FirebaseAuth.getInstance just before calling.
     */
    private boolean isUserLogin() {
        if (auth.getCurrentUser() == null) {
            return false;
        } else {
            return true;
        }
    }


    private void displayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Share waits until both the deal and the provider name have loaded; the up arrow behaves like
     * the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                if (dealFromIntent != null && providerName != null) {
                    shareDeal(dealFromIntent);
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    private void shareDeal(Deal deal) {
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        String header = "Save with Lycee!\n\n";

        String body = providerName.toUpperCase() + ": " + deal.getBrief_description() + ", now at Ugx " + formatter.format(deal.getDiscount_price());
        // The same zero check as setupDeal: with no original price the "from" part and the
        // percentage are left out.
        if (deal.getOriginal_price() != 0) {
            float op_float = deal.original_price;
            float dp_float = deal.discount_price;
            float percentage_float = ((op_float - dp_float) / op_float) * 100;
            int deal_percentage = (int) percentage_float;
            body += " from Ugx " + formatter.format(deal.getOriginal_price()) + ", SAVE " + deal_percentage + "%";
        }
        body += "!\n\n";
        String footer = "Get more offers like this on the Lycee app at:\n";
        String link;
        // Prefers this session's Data, then the cached preferences value, then an empty string so
        // the footer ends with no link.
        if (data != null && data.app_link != null) {
            link = data.app_link;
        } else {
            link = sharedPreferences.getString("app_link", null);
            if (link == null) {
                link = "";
            }
        }
        String payload = header + body + footer + link;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, payload);
        startActivity(Intent.createChooser(shareIntent, "Select app to share Deal"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops onFinish from running while the activity is not in front; nothing in this class
        // restarts the timer afterwards.
        timer.cancel();
    }
}
