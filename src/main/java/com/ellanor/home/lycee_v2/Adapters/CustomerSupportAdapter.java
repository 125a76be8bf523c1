/*
 * Renders a six-row customer support menu in the about_item layout, choosing each header by
 * position. Rows 0 to 2 show only a header. Rows 3 to 5 show a body taken from static fields on
 * CustomerSupportFragment. Those fields are read at bind time, so a value set later shows only
 * after the rows are bound again, for example through notifyDataSetChanged.
 */
package com.ellanor.home.lycee_v2.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Fragments.Customer_Support_Fragments.CustomerSupportFragment;
import com.ellanor.home.lycee_v2.R;

import java.util.List;

public class CustomerSupportAdapter extends ArrayAdapter<String> {

    // Data to be displayed
    private List data;

    public CustomerSupportAdapter(Context context, int layout, List<String> objects) {
        super(context, layout, objects);
        this.data = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Inflating the layout if not recycled
        if (convertView == null) {
            // Requires the context to be an Activity; a different Context type throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.about_item, parent, false);
        }

        // Getting elements from the layout
        TextView textViewHeader = convertView.findViewById(R.id.header);
        TextView textViewBody = convertView.findViewById(R.id.body);

        // Setting data
        if (position == 0) {
            textViewHeader.setText("Frequently Asked Questions (FAQ)");
            textViewBody.setVisibility(View.GONE);

        } else if (position == 1) {
            textViewHeader.setText("Email");
            textViewBody.setVisibility(View.GONE);

        } else if (position == 2) {
            textViewHeader.setText("Telephone");
            textViewBody.setVisibility(View.GONE);

        } else if (position == 3) {
            textViewHeader.setText("Follow us on Twitter");
            // The handle is read from a static field on the fragment. When it is null, the body
            // keeps whatever text the reused view already had.
            textViewBody.setVisibility(View.VISIBLE);
            if(CustomerSupportFragment.twitter_handle != null) {
                textViewBody.setText(CustomerSupportFragment.twitter_handle);
            }

        } else if (position == 4) {
            textViewHeader.setText("Find us on Facebook");
            textViewBody.setVisibility(View.VISIBLE);
            if(CustomerSupportFragment.facebook_page != null) {
                textViewBody.setText(CustomerSupportFragment.facebook_page);
            }

        } else if (position == 5) {
            textViewHeader.setText("Follow us on instagram");
            textViewBody.setVisibility(View.VISIBLE);
            if(CustomerSupportFragment.instagram_handle != null) {
                textViewBody.setText(CustomerSupportFragment.instagram_handle);
            }
        }

        return convertView;
    }
}
