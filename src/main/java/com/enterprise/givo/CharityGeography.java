/*
 * Shows a grid of geography entries fetched from the server and opens a detail screen for the
 * tapped entry. onCreateView sets up the activity's shared header and back button, binds MyAdapter
 * to arrList and starts the Charity task. That task shows a blocking progress dialog, posts to
 * URL.GETCONTINENT and, on a "success" status, refills arrList in place; the adapter holds the
 * same list object, so notifyDataSetChanged is enough to redraw it. Tapping a cell calls
 * fragment(), which swaps in Charity_Geography_Asia on the back stack. onDestroyView cancels the
 * task so its result is not applied to a destroyed view.
 */
package com.enterprise.givo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharityGeography extends Fragment implements View.OnClickListener {
    MyAdapter  myAdapter;
    View view;

    ProgressDialog mProgressDialog;
    Charity charityTask;
    GridView gridView;
    public TextView header_twxt;
    ImageView back_btn;
    FrameLayout frame;
    RelativeLayout relativeLayoutbackbtn;
    String user_id = "", countryname;
    ImageView category_image;
    TextView textimage;

    /**
     * The adapter receives this list object by reference, and the task clears and refills it in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<JSONObject> arrList = new ArrayList<>();
    ArrayList<String> arrList_images = new ArrayList<String>();
    /**
     * continentid is overwritten for every parsed entry, so after a load it holds the id of the
     * last entry in data; idcountry, like countryname, holds whichever row getView bound most
     * recently.
     */
    String continentid, idcountry = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.geography_main, container, false);
        // The header and back button belong to the hosting activity's layout, so they are looked
        // up through getActivity(), and this fragment replaces any click listener set on the
        // button earlier.
        header_twxt = (TextView) getActivity().findViewById(R.id.header_text);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        header_twxt.setText("Geography");

        gridView = (GridView) view.findViewById(R.id.gridview);
        mProgressDialog = new ProgressDialog(getActivity());

        myAdapter = new MyAdapter(arrList);
        gridView.setAdapter(myAdapter);

        // The task is kept in a field only so onDestroyView can cancel it.
        charityTask = new Charity();
        charityTask.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(true) makes AsyncTask skip onPostExecute, which would otherwise touch gridView
        // and the dialog after the view is gone.
        if (charityTask != null) {
            charityTask.cancel(true);
        }
        // The dialog is dismissed here because the cancelled task's onPostExecute, which normally
        // closes it, will not run.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ArrayList<JSONObject> arrList;

        public MyAdapter(ArrayList<JSONObject> arrList) {
            super();
            this.arrList = arrList;
        }

        @Override
        public int getCount() {
            return arrList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A layout and ViewHolder are created only when the grid supplies no recycled cell;
            // otherwise the cached child views are taken from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_geography_row, parent, false);
                holder = new ViewHolder();
                holder.country = (TextView) convertView.findViewById(R.id.textviewcontinent);
                holder.category_image = (ImageView) convertView.findViewById(R.id.imageviewcontinent);
                holder.frame = (FrameLayout) convertView.findViewById(R.id.framelayoutdesign);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // A missing "image" or "Name" key throws before the text is set, so a recycled
                // cell then keeps the previous entry's name.
                Glide.with(getActivity())
                        .load(arrList.get(position).getString("image"))
                        .placeholder(R.drawable.avatar)
                        .into(holder.category_image);

                // These fields follow the order in which the grid binds cells, so they do not
                // identify the cell the user taps.
                countryname = arrList.get(position).getString("Name");
                idcountry = arrList.get(position).getString("id");

                holder.country.setText(arrList.get(position).getString("Name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener reads id and Name from arrList at click time using the captured
            // position, e.g. tapping cell 2 passes arrList.get(2)'s "id" and "Name".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        fragment(arrList.get(position).getString("id"), arrList.get(position).getString("Name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;

        }

        private class ViewHolder {
            TextView country;
            ImageView category_image;
            FrameLayout frame;
        }
    }


    /**
     * The new fragment receives the entry under the keys "id" and "name" and replaces the content
     * of R.id.framelayout; addToBackStack(null) lets onBackPressed pop back to this grid instead
     * of finishing the activity.
     */
    public void fragment(String id, String countryname) {
        Charity_Geography_Asia asia = new Charity_Geography_Asia();
        FragmentManager fmIn = getFragmentManager();
        FragmentTransaction ftIn = fmIn.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", countryname);
        asia.setArguments(bundle);
        ftIn.replace(R.id.framelayout, asia);
        ftIn.addToBackStack(null);
        ftIn.commit();


    }

    public void onBackPressed() {
        // The activity is finished only when the back stack is empty; otherwise the stack is popped.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            getActivity().finish();

        } else {
            getFragmentManager().popBackStack();
        }
    }


    public class Charity extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("id", continentid));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.GETCONTINENT);
            JSONObject jsonObject = new JSONObject();

            return SimpleHTTPConnection
                    .POST(URL.GETCONTINENT, jsonObject);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println("mypeeksresult+++++" + result);
                JSONObject obj = new JSONObject(result);
                // Both "status" and "data" are read before the status check, so a response without
                // "data" throws JSONException and leaves the grid unchanged whatever its status.
                String res = obj.getString("status");
                JSONArray data = obj.getJSONArray("data");
                if (res.equalsIgnoreCase("success")) {
                    gridView.setVisibility(View.VISIBLE);
                    // Clearing first makes a repeated load replace the entries rather than add to
                    // them; a data array of 5 objects yields exactly 5 cells.
                    arrList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        arrList.add(data.getJSONObject(i));
                        arrList_images.add(data.getJSONObject(i).getString("image"));
                        continentid = data.getJSONObject(i).getString("id");
                        Utils.write("continentId===" + continentid);

                    }
                    myAdapter.notifyDataSetChanged();
                } else {
                    // Any status other than "success" (compared ignoring case) hides the grid.
                    gridView.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissing after the try/catch closes the dialog even when the response fails to
            // parse.
            mProgressDialog.dismiss();


        }
    }


}
