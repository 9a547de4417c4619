/*
 * Adapts a list of strings to dialog rows, reusing recycled row views, with the item id equal to
 * the position.
 */
package com.enterprise.givo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a pick-one dialog: each shows one value in txt_listitem, with its position in the hidden
 * txt_listitem_id.
 */
public class Value_Adapter_Dialog_Array extends BaseAdapter {
    ArrayList<String> values;
    Context context;

    public Value_Adapter_Dialog_Array(ArrayList<String> values, Context context) {
        // The list is kept by reference, so changes made to it by the caller show after
        // notifyDataSetChanged.
        this.values = values;
        this.context = context;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view already holds both TextViews, so only a null view is inflated.
            view = View.inflate(context, R.layout.row_dialog_value, null);
        }
        ((TextView) view.findViewById(R.id.txt_listitem)).setText(values.get(position));
        ((TextView) view.findViewById(R.id.txt_listitem_id)).setText(String.valueOf(position));
        // The position written into txt_listitem_id lets a click handler read it back from the row
        // view.
        return view;
    }
}
