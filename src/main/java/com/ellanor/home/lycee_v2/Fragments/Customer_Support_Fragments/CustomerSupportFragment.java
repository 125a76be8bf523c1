/*
 * Shows a customer-support list of six rows: an FAQ link, an email address, a telephone number and
 * Twitter, Facebook and Instagram links. Tapping a row opens the matching app. onCreateView
 * registers one read of MainActivity.dataReference, then loadPersistentData fills the six rows
 * from the shared "data" SharedPreferences file. When the read returns a Data object, the callback
 * rebuilds the rows in the same order and writes the values back to that file. The click handler
 * maps each position to one of those values, taking it from the data field once the server has
 * answered and from SharedPreferences otherwise. The Twitter handle, Facebook page and Instagram
 * handle values are also copied into public static fields.
 */
package com.ellanor.home.lycee_v2.Fragments.Customer_Support_Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellanor.home.lycee_v2.Adapters.CustomerSupportAdapter;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Data;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CustomerSupportFragment extends Fragment {
    /**
     * Server copy of the support values; it is null until the single read returns a non-null
     * value, and while it is null each tap falls back to SharedPreferences.
     */
    private Data data;
    private ListView listView;
    private CustomerSupportAdapter customerSupportAdapter;
    /**
     * These three are static, so each value outlives this fragment instance and is shared by all
     * instances; each is set only when its matching link is present and otherwise keeps what it
     * held before, starting at null.
     */
    public static String twitter_handle;
    public static String instagram_handle;
    public static String facebook_page;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Backing list given to the adapter; it starts empty and every row is added through the
     * adapter.
     */
    private List<String> dataList;


    /**
     * Positions 0 to 5 follow the order in which both loadPersistentData and the server callback
     * add rows: FAQ, email, telephone, Twitter, Facebook, Instagram.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {

                // With data loaded, a null field makes the tap do nothing, and no stored value is
                // used; the same holds for every row below.
                if (data != null) {
                    //get link and redirect
                    if (data.faq != null) {
                        // Only the FAQ row treats the text "null" as under maintenance; the other
                        // rows pass such a value on unchanged.
                        if (data.faq.equals("null")) {
                            displayMessage("Under maintenance, please try again later");
                        } else {
                            visitWebsite(data.faq);
                        }
                    }
                } else {

                    //load persistent data or display message
                    String faq = sharedPreferences.getString("faq",null);
                    // A missing key means nothing has been stored for it yet, so the user is told
                    // to check the connection.
                    if (faq != null) {
                        if (faq.equals("null")) {
                            displayMessage("Under maintenance, please try again later");
                        } else {
                            visitWebsite(faq);
                        }
                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            } else if (position == 1) {

                if (data != null) {
                    if (data.email != null) {
                        // The address is passed as a plain value; sendEmail builds the whole
                        // message intent around it.
                        sendEmail(data.email);
                    }
                } else {
                    String email = sharedPreferences.getString("email",null);
                    if (email != null) {
                        sendEmail(email);
                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            } else if (position == 2) {

                if (data != null) {
                    if (data.telephone != null) {
                        // The number is passed unformatted; callTelephone adds the tel: scheme.
                        callTelephone(data.telephone);
                    }
                } else {
                    String telephone = sharedPreferences.getString("telephone",null);
                    if (telephone != null) {
                        callTelephone(telephone);
                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            } else if (position == 3) {

                if (data != null) {
                    if (data.twitter_link != null) {
                        // Social rows open their link the same way as the FAQ row, but without the
                        // maintenance check.
                        visitWebsite(data.twitter_link);
                    }
                } else {
                    String twitter_link = sharedPreferences.getString("twitter_link",null);
                    if (twitter_link != null) {
                        visitWebsite(twitter_link);
                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            } else if (position == 4) {

                if (data != null) {
                    if (data.facebook_link != null) {
                        visitWebsite(data.facebook_link);
                    }
                } else {
                    String facebook_link = sharedPreferences.getString("facebook_link",null);
                    if (facebook_link != null) {
                        visitWebsite(facebook_link);
                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            } else if (position == 5) {

                if (data != null) {
                    if (data.instagram_link != null) {
                        visitWebsite(data.instagram_link);
                    }
                } else {
                    String instagram_link = sharedPreferences.getString("instagram_link",null);
                    if (instagram_link != null) {
                        visitWebsite(instagram_link);
                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.customer_support_fragment, container, false);

        listView = view.findViewById(R.id.customer_support_list);
        // Same "data" preferences file the about screen uses; the two screens are kept apart only
        // by their key names.
        sharedPreferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        dataList = new ArrayList<>();
        // The about_item row layout is reused for these rows.
        customerSupportAdapter = new CustomerSupportAdapter(getActivity(), R.layout.about_item, dataList);
        listView.setAdapter(customerSupportAdapter);

        //*********** GET ALL VALUES FROM THE DATABASE AND STORE THEM TO SHARED PREFS********//

        MainActivity.dataReference.addListenerForSingleValueEvent(new ValueEventListener() {
            // The single-value listener fires once with the current value and detaches, so the
            // rows don't follow later server changes.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This runs after onCreateView has returned, so loadPersistentData has already
                // filled the rows; clear() drops them before the server values are added. With no
                // data the stored rows stay.
                data = dataSnapshot.getValue(Data.class);

                if (data != null) {
                    customerSupportAdapter.clear();

                    //Add each value to Adapter to display to user; as in loadPersistentData, a
                    //missing value adds an empty row, so each position matches the click handler
                    if (data.faq != null) {
                        customerSupportAdapter.add(data.faq);
                        editor.putString("faq", data.faq);
                    } else {
                        customerSupportAdapter.add("");
                    }

                    if (data.email != null) {
                        customerSupportAdapter.add(data.email);
                        editor.putString("email", data.email);
                    } else {
                        customerSupportAdapter.add("");
                    }

                    if (data.telephone != null) {
                        customerSupportAdapter.add(data.telephone);
                        editor.putString("telephone", data.telephone);
                    } else {
                        customerSupportAdapter.add("");
                    }

                    if (data.twitter_link != null) {
                        // A handle is stored only when its link exists; a link without a handle
                        // keeps the previous static value and the previous stored handle.
                        if (data.twitter_handle != null) {
                            twitter_handle = data.twitter_handle;
                            editor.putString("twitter_handle", data.twitter_handle);
                        }
                        customerSupportAdapter.add(data.twitter_link);
                        editor.putString("twitter_link", data.twitter_link);
                    } else {
                        customerSupportAdapter.add("");
                    }

                    if (data.facebook_link != null) {
                        if (data.facebook_page != null) {
                            facebook_page = data.facebook_page;
                            editor.putString("facebook_page", data.facebook_page);
                        }
                        customerSupportAdapter.add(data.facebook_link);
                        editor.putString("facebook_link", data.facebook_link);
                    } else {
                        customerSupportAdapter.add("");
                    }

                    if (data.instagram_link != null) {
                        if (data.instagram_handle != null) {
                            instagram_handle = data.instagram_handle;
                            editor.putString("instagram_handle", data.instagram_handle);
                        }
                        customerSupportAdapter.add(data.instagram_link);
                        editor.putString("instagram_link", data.instagram_link);
                    } else {
                        customerSupportAdapter.add("");
                    }

                    // commit() writes all the puts above synchronously; fields missing on the
                    // server are not removed, so their older stored values stay for the next
                    // offline start.
                    editor.commit();
                }
            }

            // The empty handler leaves data null, so after a failed read the stored rows and
            // stored-value taps stay in place.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // Filling here gives six rows offline; when the server answers, the callback's clear()
        // keeps its own six from being appended to these to make twelve.
        loadPersistentData();

        listView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    //loadPersistentData function
    private void loadPersistentData() {

        //FAQ DATA
        String faq = sharedPreferences.getString("faq", null);
        // Each key adds exactly one row, an empty string when missing, so this always yields six
        // rows aligned with the click positions; with only email stored, the rows are "", the
        // email, "", "", "", "".
        if (faq != null) {
            customerSupportAdapter.add(faq);
        } else {
            customerSupportAdapter.add("");
        }

        //EMAIL DATA
        String email = sharedPreferences.getString("email", null);
        if (email != null) {
            customerSupportAdapter.add(email);
        } else {
            customerSupportAdapter.add("");
        }

        //TELEPHONE DATA
        String telephone = sharedPreferences.getString("telephone", null);
        if (telephone != null) {
            customerSupportAdapter.add(telephone);
        } else {
            customerSupportAdapter.add("");
        }

        //TWITTER DATA
        String twitter_link = sharedPreferences.getString("twitter_link", null);
        if (twitter_link != null) {
            // A handle is read only when its link is stored, matching how the server callback
            // saves it.
            String twit_handle = sharedPreferences.getString("twitter_handle", null);
            if (twit_handle != null) {
                twitter_handle = twit_handle;
            }
            customerSupportAdapter.add(twitter_link);
        } else {
            customerSupportAdapter.add("");
        }

        //FACEBOOK DATA
        String facebook_link = sharedPreferences.getString("facebook_link", null);
        if (facebook_link != null) {
            String face_page = sharedPreferences.getString("facebook_page", null);
            if (face_page != null) {
                facebook_page = face_page;
            }
            customerSupportAdapter.add(facebook_link);
        } else {
            customerSupportAdapter.add("");
        }

        //INSTAGRAM DATA
        String instagram_link = sharedPreferences.getString("instagram_link", null);
        if (instagram_link != null) {
            String insta_handle = sharedPreferences.getString("instagram_handle", null);
            if (insta_handle != null) {
                instagram_handle = insta_handle;
            }
            customerSupportAdapter.add(instagram_link);
        } else {
            customerSupportAdapter.add("");
        }
    }

    /**
     * Long toast on the hosting activity for the maintenance and offline messages.
     */
    private void displayMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * ACTION_VIEW lets the system choose an app for the link; the string is parsed as given, with
     * no scheme added.
     */
    private void visitWebsite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Builds an ACTION_SEND message with the address as a one-element EXTRA_EMAIL array and a
     * fixed subject; when a FirebaseAuth user is signed in, the body starts with their user ID and
     * a blank line. The message/rfc822 type asks for email apps.
     */
    private void sendEmail(String email) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, "User ID: " + firebaseAuth.getCurrentUser().getUid() + "\n\n");
        }
        intent.setType("message/rfc822");
        // The chooser makes the user pick an email app on each send; it is started for a result
        // with request code 1.
        startActivityForResult(Intent.createChooser(intent, "Choose an Email client:"), 1);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed.
     */
    private void callTelephone(String telephone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + telephone));
        startActivity(intent);
    }
}
