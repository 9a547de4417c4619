/*
 * Parses the "charityArray" argument once in onCreateView and backs the list with an anonymous
 * adapter that reads rows straight from that array. Each row shows the charity's name and loads
 * its logo into the row's image, with the text image hidden.
 */
package com.enterprise.givo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import common.DownloadImageTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the charities a viewed user subscribes to, given as a JSON array in the "charityArray"
 * argument.
 */
public class SubscriptionCharityProfile extends Fragment {
    /**
     * Starts as an empty array, so if the argument fails to parse the list shows no rows.
     */
    JSONArray charities = new JSONArray();

    public SubscriptionCharityProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_subscription_charity_profile, container, false);
        try {
            // A parse failure is only printed and leaves the empty array in place.
            charities = new JSONArray(getArguments().getString("charityArray"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ListView) rootview.findViewById(R.id.lstcharity)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return charities.length();
            }

            @Override
            public Object getItem(int position) {
                return charities.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are just positions; the adapter keeps no separate id.
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Hiding imgProfiletxt only when inflating is enough, because a recycled row keeps
                // that visibility.
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.row_supportingcharity, parent, false);
                    view.findViewById(R.id.imgProfiletxt).setVisibility(View.GONE);
                }
                // optString gives an empty string for a missing key rather than throwing, so a row
                // without a name or logo still binds.
                String logo = charities.optJSONObject(position).optString("charitylogo");
                ((TextView) view.findViewById(R.id.tvcharityname)).setText(charities.optJSONObject(position).optString("charityname"));
                ImageView imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
                // A missing logo, also given as the text "null", shows the placeholder and cancels a
                // load still pending for the recycled row.
                DownloadImageTask.loadImageFromURL(getActivity(), logo, imgProfile, R.drawable.oval_bg);
                return view;
            }
        });
        return rootview;
    }
}
