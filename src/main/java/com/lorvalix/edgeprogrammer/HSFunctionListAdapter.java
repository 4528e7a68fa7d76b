/*
 * Feeds the home list: each HSFunction becomes one function_list_item row, with its icon, title
 * and description set from the object at that position.
 */
package com.lorvalix.edgeprogrammer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each HSFunction as a row with its icon, title and description.
 */
public class HSFunctionListAdapter extends ArrayAdapter<HSFunction> {

    public HSFunctionListAdapter(Context context, List<HSFunction> functions) {
        super(context, R.layout.function_list_item, functions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row may be passed in; a new one is inflated only when none is given.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.function_list_item, parent, false);
        }
        // All three views are set on every call, since a recycled row still shows the entry it
        // last held.
        HSFunction function = getItem(position);
        ((ImageView) row.findViewById(R.id.function_icon)).setImageResource(function.getIcon());
        ((TextView) row.findViewById(R.id.function_title)).setText(function.getTitle());
        ((TextView) row.findViewById(R.id.function_description)).setText(function.getDescription());
        return row;
    }
}
