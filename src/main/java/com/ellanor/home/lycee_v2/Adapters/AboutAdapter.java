/*
 * Renders a fixed three-row list of app information in the about_item layout. Each row's text is
 * chosen by its position, not read from the backing list: row 0 has a header and a visible body
 * line, and the other rows show a header only.
 */
package com.ellanor.home.lycee_v2.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.R;

import java.util.List;

public class AboutAdapter extends ArrayAdapter<String> {

    /**
     * Holds the same list given to the superclass, and that list's size sets how many rows
     * ArrayAdapter reports.
     */
    private List data;

    public AboutAdapter(Context context, int layout, List<String> objects) {
        super(context, layout, objects);
        this.data = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Inflating the layout if not recycled
        if (convertView == null) {
            // The cast requires the adapter's context to be an Activity; any other Context throws
            // ClassCastException on the first inflate.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.about_item, parent, false);
        }
        // Getting elements from the layout
        TextView textViewHeader = convertView.findViewById(R.id.header);
        TextView textViewBody = convertView.findViewById(R.id.body);
        // Setting data
        if (position == 0) {
            textViewHeader.setText("Application Version");
            textViewBody.setVisibility(View.VISIBLE);
            textViewBody.setText("Version 1.1");
        } else if(position == 1){
            textViewHeader.setText("Terms and Conditions");
            textViewBody.setVisibility(View.GONE);
        }
        else {
            textViewHeader.setText("Privacy Policy");
            textViewBody.setVisibility(View.GONE);
        }
        return convertView;
    }
}
