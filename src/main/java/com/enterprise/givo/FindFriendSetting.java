/*
 * Shows a paged list of suggested people from the server and lets the user follow or unfollow each
 * one. onCreateView wires the activity's header, the pull-to-refresh list and the adapter, then
 * starts FriendsList for page 1; pulling restarts at page 1 and reaching the last row asks for the
 * next page. FriendsList posts userid and page_no and then replaces or extends jsonList, which
 * MyAdapter draws. Each row's button starts FollowFriend, which edits that row's JSONObject in
 * place. The page counter, the isLoadMore flag and one progress dialog are shared by all these
 * tasks.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import common.ConnectionDetector;
import common.DownloadImageTask;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "People you may know" from Settings: lists them ten a page and follows or unfollows one with
 * the row's button.
 */
public class FindFriendSetting extends Fragment {
    PullToRefreshListView list_items;
    TextView no_record, header_text;
    ImageView back_btn;
    ProgressDialog dialog;
    ConnectionDetector cd;
    Activity context;
    MyAdapter myAdapter;
    /**
     * Each row is the server's JSON object as received. MyAdapter reads fullname, username,
     * userimage and user_follows from it, and FollowFriend reads userid and rewrites user_follows,
     * so a change to an object shows in its row on the next redraw.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    /**
     * A 1-based page number, sent as page_no. It is changed on the UI thread before each
     * FriendsList starts, and read again when the response arrives to decide between replacing the
     * rows and appending to them.
     */
    int page = 1;
    /**
     * A full page of 10 means more people may follow.
     */
    boolean isLoadMore = true;

    public FindFriendSetting() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_find_friend_setting, container, false);
        // The activity is kept because the tasks and the adapter still use it after this method
        // returns, for toasts, saved preferences and inflating rows.
        context = getActivity();
        cd = new ConnectionDetector(context);
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        list_items = (PullToRefreshListView) rootview.findViewById(R.id.list_items);
        no_record = (TextView) rootview.findViewById(R.id.no_record);
        // The header text and the back button are found in the hosting activity's layout, not in
        // this fragment's view, so this screen overwrites their state there.
        header_text = (TextView) getActivity().findViewById(R.id.header_text);
        header_text.setText("People You May Know");
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myAdapter = new MyAdapter();
        list_items.setAdapter(myAdapter);
        list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull starts again from page 1, which replaces the rows.
                page = 1;
                new FriendsList().execute();
            }
        });
        list_items.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Both the flag and the connection must allow it. Example: page 1 gave 10 rows, so
                // the flag is true; when the last row shows, page becomes 2 and the next rows are
                // fetched. A page of 4 rows would have set the flag false and stopped paging.
                if (isLoadMore && cd.isConnectingToInternet()) {
                    page++;
                    new FriendsList().execute();
                }
            }
        });
        // The fields belong to the fragment instance and outlive its view, so the page and the
        // rows are reset before the first load each time the view is created. Without this, rows
        // already held would be drawn again and page 1 would be added to them.
        page = 1;
        jsonList.clear();
        if (cd.isConnectingToInternet()) {
            new FriendsList().execute();
        } else {
            Utils.showToast(context, getResources().getString(R.string.network_connection));
        }
        return rootview;
    }

    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private class FriendsList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before every request so that onLastItemVisible cannot start a second page
            // while one is loading. Only a success response sets it again.
            isLoadMore = false;
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The logged-in user's id comes from saved preferences, with an empty string sent when
            // none is saved.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("page_no", page + ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.FINDFRIENDSLIST);
            return SimpleHTTPConnection.sendByPOST(URL.FINDFRIENDSLIST, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultFindFriends" + result);
            // A refresh spinner and the progress dialog can both be up for the same request, so
            // each one is closed only when it is showing.
            if (list_items.isRefreshing())
                list_items.onRefreshComplete();
            if (dialog.isShowing())
                dialog.dismiss();
            // The whole body is compared with the connection helper's error text, ignoring case.
            // Any other body is parsed as JSON, and a parse failure is only printed.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray data = obj.getJSONArray("data");
                        // page is read after the response, so page 1 drops the old rows and any
                        // later page appends. Example: 10 rows, then a page 2 of 4 rows, gives 14
                        // rows.
                        if (page == 1)
                            jsonList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            jsonList.add(data.getJSONObject(i));
                        }
                        isLoadMore = data.length() == 10;
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every response, failed ones included, so the empty message always matches
            // the rows now held.
            no_record.setVisibility(jsonList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Follows the person of a row, or unfollows when already followed; on success the row's
     * "user_follows" flag is flipped.
     */
    private class FollowFriend extends AsyncTask<String, Void, String> {
        JSONObject person;
        boolean follow;

        FollowFriend(JSONObject person) {
            this.person = person;
            // The direction is fixed when the task is made, from the row's flag at that moment:
            // "0" follows, and any other value unfollows.
            follow = person.optString("user_follows").equalsIgnoreCase("0");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            // The friend's id is the row's userid; optString gives an empty string when it is
            // missing.
            nameValuePair.add(new BasicNameValuePair("friendid", person.optString("userid")));
            String url = follow ? URL.FOLLOWFRIEND : URL.UNFOLLOWFRIEND;
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + url);
            return SimpleHTTPConnection.sendByPOST(url, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultFollowFriend" + result);
            if (dialog.isShowing())
                dialog.dismiss();
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        // person is the same object held in jsonList, so writing the flag here
                        // updates the row, and the redraw swaps Follow and Following. Example:
                        // flag "0", so follow is true and a success writes "1".
                        person.put("user_follows", follow ? "1" : "0");
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // Any other status shows the server's message and leaves the flag
                        // unchanged.
                        Utils.showToast(context, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jsonList.size();
        }

        @Override
        public Object getItem(int position) {
            return jsonList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view and the click listener are set again on each call
            // for the person at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_findfriend, parent, false);
            }
            final JSONObject person = jsonList.get(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            ImageView imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
            Button btnFollowing = (Button) convertView.findViewById(R.id.btnFollowing);
            tvName.setText(person.optString("fullname"));
            tvUserName.setText(person.optString("username"));
            if (TextUtils.isEmpty(person.optString("userimage"))) {
                imgProfile.setImageResource(R.drawable.defaultprofilepic);
            } else {
                DownloadImageTask.loadImageFromURL(context, person.optString("userimage"), imgProfile, R.drawable.defaultprofilepic);
            }
            // "0" means not followed yet; any other value is drawn as Following.
            if (person.optString("user_follows").equalsIgnoreCase("0")) {
                btnFollowing.setText("Follow");
                btnFollowing.setBackgroundResource(R.drawable.roundedgrey);
                btnFollowing.setTextColor(getResources().getColor(R.color.subscribed_color));
            } else {
                btnFollowing.setText("Following");
                btnFollowing.setBackgroundResource(R.drawable.rounded_button);
                btnFollowing.setTextColor(getResources().getColor(R.color.white_color));
            }
            btnFollowing.setVisibility(View.VISIBLE);
            btnFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cd.isConnectingToInternet()) {
                        // Each tap starts its own task for the person captured when this row was
                        // bound; the dialog shown in its onPreExecute cannot be cancelled.
                        new FollowFriend(person).execute();
                    } else {
                        Utils.showToast(context, getResources().getString(R.string.network_connection));
                    }
                }
            });
            return convertView;
        }
    }
}
