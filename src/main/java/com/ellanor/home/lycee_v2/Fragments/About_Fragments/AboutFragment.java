/*
 * Shows an about screen: a text block and a list whose first row is fixed version text and whose
 * next rows hold the terms-and-conditions and privacy-policy links; tapping a link row opens it in
 * another app. onCreateView fills the views at once from the "data" SharedPreferences file. It
 * then relies on one read of MainActivity.dataReference: when that read returns a Data object, the
 * callback rebuilds the rows, sets the text and writes the same keys back to the file. The click
 * handler takes values from the data field once that read has delivered, and from
 * SharedPreferences until then, so links still open offline from the last stored values. A value
 * equal to the text "null" marks a link as under maintenance.
 */
package com.ellanor.home.lycee_v2.Fragments.About_Fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import com.ellanor.home.lycee_v2.Adapters.AboutAdapter;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Data;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment {
    /**
     * Server copy of the about values; it stays null until the single database read returns a
     * non-null value, and while it is null the click handler falls back to SharedPreferences.
     */
    private Data data;
    private TextView textView;
    private ListView listView;
    private AboutAdapter aboutAdapter;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Backing list given to the adapter; the server callback appends the version row to it
     * directly after clearing the adapter.
     */
    private List<String> dataList;

    /**
     * Position 0 is the version row and has no action; only positions 1 and 2 open links.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //******************** TERMS AND CONDITIONS *******************//
            if (position == 1) {

                if (data != null) {
                    // With data loaded, a null field makes the tap do nothing, and no stored value
                    // is consulted.
                    if (data.terms_and_conditions != null) {
                        // The literal text "null", not a missing value, means under maintenance: a
                        // server field set to "null" shows the toast instead of opening a page.
                        if (data.terms_and_conditions.equals("null")) {
                            displayMessage("Under maintenance, please try again later");

                        } else {
                            //get link and redirect
                            visitWebsite(data.terms_and_conditions);
                        }
                    }
                } else {
                    //load persistent data or display message
                    String terms_conditions = sharedPreferences.getString("terms_and_conditions", null);
                    // A missing key means nothing has been stored for it yet, so the user is told
                    // to check the connection.
                    if (terms_conditions != null) {

                        if (terms_conditions.equals("null")) {
                            displayMessage("Under maintenance, please try again later");
                        } else {
                            visitWebsite(terms_conditions);
                        }
                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            } else if (position == 2) {
                //************** PRIVACY POLICY *************//
                // If data is set but the privacy field is null, the tap does nothing.
                if (data != null) {

                    if (data.privacy_policy == null) {
                        return;
                    } else if (data.privacy_policy.equals("null")) {
                        displayMessage("Under maintenance, please try again later");
                    } else {
                        //Load Privacy Policy Link
                        visitWebsite(data.privacy_policy);
                    }

                } else {

                    //load data from shared preferences and display if it exists or display message
                    String privacy_policy = sharedPreferences.getString("privacy_policy", null);

                    if (privacy_policy != null) {
                        if (privacy_policy.equals("null")) {
                            displayMessage("Under maintenance, please try again later");
                        } else {
                            visitWebsite(privacy_policy);
                        }

                    } else {
                        displayMessage("Not Available, Check Internet Connection");
                    }
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        textView = view.findViewById(R.id.about_text);
        listView = view.findViewById(R.id.about_list);

        // Same "data" preferences file the customer support screen uses; each screen reads and
        // writes its own keys there.
        sharedPreferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        // One editor is kept for the fragment; the server callback puts every value into it and
        // commits them together.
        editor = sharedPreferences.edit();

        dataList = new ArrayList<>();
        // Row 0 is fixed text; it is cleared with the other rows when server data arrives and is
        // added back there.
        dataList.add("Application Version");
        aboutAdapter = new AboutAdapter(getActivity(), R.layout.about_item, dataList);
        listView.setAdapter(aboutAdapter);


        //******* GET VALUES FROM SERVER AND ADD THEM TO SHARED PREFERENCES *****//
        MainActivity.dataReference.addListenerForSingleValueEvent(new ValueEventListener() {
            // addListenerForSingleValueEvent delivers the current value once and then detaches, so
            // later server changes don't reach this screen until it is created again.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This runs after onCreateView has returned and the stored rows below have been
                // added, so clear() drops them and the server values take their place; with no
                // data the stored rows stay.
                data = dataSnapshot.getValue(Data.class);

                if (data != null) {
                    aboutAdapter.clear();
                    // Restores row 0 so terms and privacy land at positions 1 and 2, where the
                    // click handler looks for them; a missing field keeps its row empty.
                    dataList.add("Application Version");

                    //Add data to adapter lists
                    if (data.about_text != null) {
                        textView.setText(data.about_text);
                        editor.putString("about_text", data.about_text);
                    }

                    if (data.terms_and_conditions != null) {
                        aboutAdapter.add(data.terms_and_conditions);
                        editor.putString("terms_and_conditions", data.terms_and_conditions);
                    } else {
                        aboutAdapter.add("");
                    }

                    if (data.privacy_policy != null) {
                        aboutAdapter.add(data.privacy_policy);
                        editor.putString("privacy_policy", data.privacy_policy);
                    } else {
                        aboutAdapter.add("");
                    }
                    // commit() writes the puts above synchronously; a field missing on the server
                    // removes nothing, so its older stored value stays for the next offline start.
                    editor.commit();
                }
            }

            // The empty cancel handler leaves data null, so after a failed read every tap keeps
            // using the stored values.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        //************* LOAD PERSISTENT DATA TO TEXTVIEW AND LISTVIEW **********//


            String aboutText = sharedPreferences.getString("about_text", null);
            // Stored values are shown first so the screen has content before, or without, a server
            // response; with an empty store the text is left as inflated and both link rows are
            // empty strings.
            if (aboutText != null) {
                textView.setText(aboutText);
            }

            String privacyPolicy = sharedPreferences.getString("privacy_policy", null);
            if (privacyPolicy != null) {
                // Each key adds exactly one row, stored or empty, so the list holds three rows
                // once onCreateView returns.
                aboutAdapter.add(privacyPolicy);
            } else {
                aboutAdapter.add("");
            }

            String termsAndConditions = sharedPreferences.getString("terms_and_conditions",null);
            if (termsAndConditions != null) {
                aboutAdapter.add(termsAndConditions);
            } else {
                aboutAdapter.add("");
            }


        listView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    /**
     * Long toast on the hosting activity, used for the maintenance and offline messages.
     */
    private void displayMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * ACTION_VIEW lets the system choose an app for the link, usually a browser; the string is
     * parsed as given, with no scheme added.
     */
    private void visitWebsite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
