package com.ellanor.home.lycee_v2.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.bumptech.glide.Glide;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Data;
import com.ellanor.home.lycee_v2.Models.Provider;
import com.ellanor.home.lycee_v2.Models.User;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;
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

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DealDetailActivity's counterpart for a voucher: opened with the Voucher under "voucher", or with
 * a key under "notification"; "provider" marks an opening from the provider's page.
 */
public class VoucherDetailActivity extends AppCompatActivity {

    public static final String VOUCHER_KEY = "voucher";
    private static final int RC_SIGN_IN = 123;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView toolbarImage;
    private ProgressBar progressBar;
    private ExpandableTextView descriptionText;
    private ExpandableTextView aboutProviderText;
    private TextView providerText;
    private TextView phoneNumberText;
    private TextView endDateText;
    private TextView offerText;
    private TextView briefInfoText;
    private TextView voucherCodeText;
    private RelativeLayout websiteContainer;
    private RelativeLayout websiteContainerOuter;
    private RelativeLayout emptyVoucherDetail;
    private RelativeLayout populatedVoucherDetail;
    private RelativeLayout offerContainer;
    private RelativeLayout offerContainerOuter;
    private Button voucherButton;
    private Intent mIntent;
    private FirebaseDatabase mDatabase;
    private FirebaseAuth auth;
    private DatabaseReference mReference;
    private Voucher voucherFromIntent;
    private String providerName;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private Data data;
    private boolean pointsAlreadyCollected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        Intent intent = getIntent();
        mIntent = intent;

        Toolbar toolbar = findViewById(R.id.voucher_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCollapsingToolbarLayout = findViewById(R.id.voucher_collapsing_toolbar);
        mCollapsingToolbarLayout.setTitle("...");

        toolbarImage = findViewById(R.id.voucher_backdrop);
        progressBar = findViewById(R.id.progress);
        descriptionText = findViewById(R.id.description_text);
        aboutProviderText = findViewById(R.id.about_provider_text);
        providerText = findViewById(R.id.about_provider);
        endDateText = findViewById(R.id.ends_text);
        phoneNumberText = findViewById(R.id.contact_text);
        briefInfoText = findViewById(R.id.brief_info);
        voucherCodeText = findViewById(R.id.voucher_code);
        offerText = findViewById(R.id.other_offers_text);
        websiteContainer = findViewById(R.id.website_container);
        websiteContainerOuter = findViewById(R.id.website_container_outer);
        emptyVoucherDetail = findViewById(R.id.empty_voucher_detail);
        populatedVoucherDetail = findViewById(R.id.populated_voucher_detail);
        offerContainer = findViewById(R.id.other_offers_container);
        offerContainerOuter = findViewById(R.id.other_offers_container_outer);
        voucherButton = findViewById(R.id.voucher_button);

        mDatabase = FirebaseDatabase.getInstance();
        if (intent.hasExtra(VOUCHER_KEY)) {
            showVoucher((Voucher) intent.getSerializableExtra(VOUCHER_KEY));
        } else if (intent.hasExtra("notification")) {
            mReference = mDatabase.getReference().child("vouchers").child(intent.getStringExtra("notification"));
            mReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Voucher voucher = dataSnapshot.getValue(Voucher.class);
                    // A voucher removed since the notification was sent stays on the loading screen.
                    if (voucher != null) {
                        showVoucher(voucher);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        sharedPreferences = getApplicationContext().getSharedPreferences("data", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        MainActivity.dataReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                data = dataSnapshot.getValue(Data.class);
                if (data != null) {
                    if (data.app_link != null) {
                        editor.putString("app_link", data.app_link);
                    }
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the voucher's provider, then fills the screen and starts the points timer.
     */
    private void showVoucher(final Voucher voucher) {
        voucherFromIntent = voucher;
        mReference = mDatabase.getReference().child("providers").child(voucher.getProvider());
        mReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Provider provider = dataSnapshot.getValue(Provider.class);
                if (provider != null) {
                    setupVoucher(voucher, provider);
                    setupProvider(provider);
                    progressBar.setVisibility(View.GONE);
                    emptyVoucherDetail.setVisibility(View.GONE);
                    populatedVoucherDetail.setVisibility(View.VISIBLE);
                    timer.start();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setupVoucher(final Voucher voucher, final Provider provider) {
        if (voucher.getBackdrop() != null) {
            Glide.with(this).load(voucher.getBackdrop()).into(toolbarImage);
        } else {
            Glide.with(this).load(provider.getBackdrop()).into(toolbarImage);
        }
        Date date = new Date(voucher.getEnd_date());
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d ''yy");
        endDateText.setText("Ends " + sdf.format(date));
        briefInfoText.setText(voucher.getBrief_description());
        descriptionText.setText(voucher.getFull_description());
        if (voucher.getVoucher_code() == null) {
            voucherButton.setVisibility(View.GONE);
        } else {
            voucherButton.setVisibility(View.VISIBLE);
            voucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auth = FirebaseAuth.getInstance();
                    if (!isUserLogin()) {
                        showLoginDialog(false);
                    } else {
                        addUser(voucher.getVoucher_key());
                        if (voucher.is_link()) {
                            visitWebsite(voucher.getVoucher_code());
                        } else {
                            voucherCodeText.setText(voucher.getVoucher_code());
                            voucherCodeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        final String websiteUrl = provider.getWebsite();

        if ((websiteUrl != null) && (!websiteUrl.equals(""))) {
            websiteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitWebsite(websiteUrl);
                }
            });
        } else {
            websiteContainer.setVisibility(View.GONE);
            websiteContainerOuter.setVisibility(View.GONE);
        }
        if (mIntent.hasExtra("provider")) {
            offerContainerOuter.setVisibility(View.GONE);
        } else {
            offerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VoucherDetailActivity.this, ProviderActivity.class);
                    intent.putExtra("provider_key", voucher.getProvider());
                    intent.putExtra("provider", provider);
                    startActivity(intent);
                }
            });
        }
    }

    // After ten seconds on a voucher, award points or ask the user to log in for them
    CountDownTimer timer = new CountDownTimer(10000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            auth = FirebaseAuth.getInstance();
            if (!isUserLogin()) {
                showLoginDialog(true);
            } else {
                addUser(voucherFromIntent.getVoucher_key());
            }
        }
    };

    /**
     * Counts the user once on the voucher and gives 15 points once per voucher.
     */
    private void addUser(final String voucherKey) {
        final String uid = auth.getCurrentUser().getUid();
        mDatabase.getReference().child("vouchers").child(voucherKey).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Voucher voucher = mutableData.getValue(Voucher.class);
                if (voucher == null) {
                    return Transaction.success(mutableData);
                }

                if (!voucher.users.containsKey(uid)) {
                    voucher.count = voucher.count + 1;
                    voucher.users.put(uid, true);
                }

                // Set value and report transaction success
                mutableData.setValue(voucher);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
        mDatabase.getReference().child("users").child(uid).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                User user = mutableData.getValue(User.class);
                if (user == null) {
                    return Transaction.success(mutableData);
                }

                if (user.vouchers.containsKey(voucherKey)) {
                    pointsAlreadyCollected = true;
                } else {
                    user.points = user.points + 15;
                    user.vouchers.put(voucherKey, true);
                }

                // Set value and report transaction success
                mutableData.setValue(user);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (committed && !pointsAlreadyCollected) {
                    displayMessage("15 Lycee Points Collected");
                }
            }
        });
    }

    private void setupProvider(Provider provider) {
        providerName = provider.getName();
        mCollapsingToolbarLayout.setTitle(provider.getName());
        phoneNumberText.setText(provider.getContact());
        providerText.setText("About " + provider.getName());
        aboutProviderText.setText(provider.getAbout());
        offerText.setText("Other Offers from " + provider.getName());
    }

    private void visitWebsite(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void showLoginDialog(boolean waitPoints) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!waitPoints) {
            builder.setMessage("To get the voucher you have to be logged in.");
        } else {
            builder.setMessage("You now qualify for Lycee Points, Login to collect them!");
        }

        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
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
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                DatabaseReference reference = mDatabase.getReference().child("users");
                reference.orderByKey().equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() == null) {
                            createUser();
                        } else if (voucherFromIntent != null) {
                            addUser(voucherFromIntent.getVoucher_key());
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

    private void createUser() {
        User user = new User(auth.getCurrentUser().getUid());
        user.points = user.points + 5;
        user.vouchers.put(voucherFromIntent.getVoucher_key(), true);
        mDatabase.getReference().child("users").child(auth.getCurrentUser().getUid()).setValue(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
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

    private boolean isUserLogin() {
        return auth.getCurrentUser() != null;
    }

    private void displayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                if (voucherFromIntent != null && providerName != null) {
                    shareVoucher(voucherFromIntent);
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
        return true;
    }

    private void shareVoucher(Voucher voucher) {
        String header = "Save with Lycee!\n\n";
        String body = providerName.toUpperCase() + ": " + voucher.getBrief_description() + "!\n\n";
        String footer = "Get more offers like this on the Lycee app at:\n";
        String link;
        if (data != null && data.app_link != null) {
            link = data.app_link;
        } else {
            link = sharedPreferences.getString("app_link", "");
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, header + body + footer + link);
        startActivity(Intent.createChooser(shareIntent, "Select app to share Voucher"));
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
    }
}
