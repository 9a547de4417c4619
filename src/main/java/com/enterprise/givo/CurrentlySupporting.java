/*
 * Shows a list of charities passed in as a JSON array string, lets the user pick one or clear the
 * current choice, and reports the outcome to the calling screen through the activity result.
 * onCreate parses the "charityArray" extra into jsonList, which MyAdapter renders row by row.
 * Tapping a row returns that charity's logo, name and id with RESULT_OK and starts AddInFav, which
 * posts set_as=1 with the charity id. The remove button starts RemoveInFav, which posts set_as=0
 * and, on a "success" status, returns RESULT_OK with empty name and picture extras. Both tasks
 * post to the same URL.ADDINFAV endpoint and share the activity's progress dialog.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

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
 * Tapping the background or cancel closes the screen without calling setResult, so the caller gets
 * Android's default RESULT_CANCELED.
 */
public class CurrentlySupporting extends Activity implements OnClickListener {

	LinearLayout parent;
	TextView cancel;
	ConnectionDetector cd;
	/**
	 * Holds this activity; the background tasks read saved preferences through it and the adapter
	 * passes it to the image loader.
	 */
	Activity context;
	View rootview;
	TextView remove;
	/**
	 * The single progress dialog used by both network tasks; RemoveInFav shows it and dismisses it
	 * once a response arrives.
	 */
	ProgressDialog dialog;
	JSONArray charity;
	ListView lstcharity;
	/**
	 * This is the same list instance given to MyAdapter, so the rows read charity data from it by
	 * position.
	 */
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_currently_supporting);

		parent = (LinearLayout) findViewById(R.id.parent);

		cancel = (TextView) findViewById(R.id.cancel);
		remove = (TextView) findViewById(R.id.remove);

		cd = new ConnectionDetector(this);
		dialog = new ProgressDialog(this);

		parent.setOnClickListener(this);
		remove.setOnClickListener(this);
		cancel.setOnClickListener(this);

		try {
			// The caller must supply the "charityArray" extra as JSON array text; a parse failure
			// is only logged.
			charity = new JSONArray(getIntent().getStringExtra("charityArray"));
			Utils.write("iffff===" + charity);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		lstcharity = (ListView) findViewById(R.id.lstcharity);

		// Copies each array element into jsonList; an element that is not a JSON object is skipped
		// after its stack trace is printed.
		for (int i = 0; i < charity.length(); i++) {
			try {
				jsonList.add(charity.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		myAdapter = new MyAdapter(this, jsonList);
		lstcharity.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.parent:
			finish();
			break;

		case R.id.cancel:
			Utils.write("cancel===");
			finish();
			break;

		case R.id.remove:
			// The remove request starts only when a connection is reported; otherwise a toast is
			// shown and nothing is sent.
			if (cd.isConnectingToInternet()) {
				new RemoveInFav().execute();
			} else {
				Utils.showToast(context, "Please check your Internet connection.");
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Builds a title-less dialog with a transparent background from the logout_dialog layout and
	 * makes the profile image container visible; both buttons only dismiss it.
	 */
	public void showsubscribe(final int i, final View v) {

		final Dialog builder = new Dialog(this);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// set the custom dialog components - text, image and button
		builder.setContentView(R.layout.logout_dialog);

		TextView cancelTv, doneTv, titleTv;
		RelativeLayout imgpro;
		ImageView imgProfile;

		cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		doneTv = (TextView) builder.findViewById(R.id.doneTv);
		titleTv = (TextView) builder.findViewById(R.id.titleTv);
		imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);

		imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
		doneTv.setText("Yes");
		cancelTv.setText("Cancel");

		imgpro.setVisibility(View.VISIBLE);
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();

			}
		});

		doneTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * Clears the user's current charity: the request carries only the user id and set_as=0, with
	 * no charity id.
	 */
	private class RemoveInFav extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// The user id comes from saved preferences and defaults to an empty string when none
			// is stored.
			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("set_as", "0"));
			Utils.write("NAMEVALUEPAIRSSFEEDBACKsupporting" + nameValuePair + URL.ADDINFAV);
			return SimpleHTTPConnection.sendByPOST(URL.ADDINFAV, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("ResultLoginsupporting" + result);
			if (dialog.isShowing())
				dialog.dismiss();
			// sendByPOST signals a failed request with this exact string, so it is checked before
			// any JSON parsing.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(CurrentlySupporting.this, "Request failed. Please try again later.");
			} else {
				try {
					JSONObject obj = new JSONObject(result);

					// getString throws if "status" or "message" is absent; the catch below then
					// skips the success branch, so a reply without "message" leaves the screen
					// open.
					String STATUS = obj.getString("status");
					obj.getString("message");

					// Any status other than "success" leaves the screen open with no message to
					// the user.
					if (STATUS.equalsIgnoreCase("success")) {
						Intent intent = new Intent();
						intent.putExtra("charityname", "");
						intent.putExtra("charitypic", "");
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records the chosen charity on the server with set_as=1; it carries the charity id, and the
	 * row position it receives is stored in the task.
	 */
	private class AddInFav extends AsyncTask<String, Void, String> {

		String charityId = "";
		int position;

		public AddInFav(String charityid, int position) {
			this.charityId = charityid;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("charityid", charityId));
			nameValuePair.add(new BasicNameValuePair("set_as", "1"));
			Utils.write("NAMEVALUEPAIRSSFEEDBACKsupporting" + nameValuePair + URL.ADDINFAV);
			return SimpleHTTPConnection.sendByPOST(URL.ADDINFAV, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("ResultLoginsupporting" + result);
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(CurrentlySupporting.this, "Request failed. Please try again later.");
			} else {
				try {
					JSONObject obj = new JSONObject(result);

					String STATUS = obj.getString("status");
					obj.getString("message");

					if (STATUS.equalsIgnoreCase("success")) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Renders each JSON object in jsonList as a row containing a name and either a logo or a
	 * lettered circle.
	 */
	class MyAdapter extends BaseAdapter {
		Context con;
		ArrayList<JSONObject> jsonList;

		public MyAdapter(Activity context, ArrayList<JSONObject> jsonList) {
			con = context;
			this.jsonList = jsonList;

		}

		@Override
		public int getCount() {
			return jsonList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			Utils.write("===ifelse");
			ViewHolder holder = null;

			// Reuses recycled rows through the ViewHolder stored in the view's tag, so
			// findViewById runs only when a new row is inflated.
			if (view == null) {
				view = View.inflate(con, R.layout.row_supportingcharity, null);
				holder = new ViewHolder();

				holder.tvcharityname = (TextView) view.findViewById(R.id.tvcharityname);
				holder.imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
				holder.imgProfiletxt = (ImageView) view.findViewById(R.id.imgProfiletxt);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			try {
				Utils.write("iffffff===" + jsonList.get(i).getString("charitylogo"));

				holder.tvcharityname.setText(jsonList.get(i).getString("charityname"));

				// A logo is loaded only when "charitylogo" is non-empty and is not the text
				// "null", which org.json's getString returns for a JSON null value.
				if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo")) && !jsonList.get(i).getString("charitylogo").equalsIgnoreCase("null")) {
					DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), holder.imgProfile, R.drawable.oval_bg);
					holder.imgProfile.setVisibility(View.VISIBLE);
					holder.imgProfiletxt.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(jsonList.get(i).getString("charityname"))) {
					// For example, a charity named "helping hands" gets a round drawable showing
					// "H", filled with the colour parsed from its "color" field, such as
					// "#FF5722".
					char first = jsonList.get(i).getString("charityname").toUpperCase().charAt(0);
					TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(jsonList.get(i).getString("color")));
					holder.imgProfile.setVisibility(View.GONE);
					holder.imgProfiletxt.setVisibility(View.VISIBLE);
					holder.imgProfiletxt.setImageDrawable(drawable);
				} else {
					// A charity with an empty name still gets a coloured circle, drawn with a
					// single space as its text.
					TextDrawable drawable = TextDrawable.builder().buildRound(" ", Color.parseColor(jsonList.get(i).getString("color")));
					holder.imgProfile.setVisibility(View.GONE);
					holder.imgProfiletxt.setVisibility(View.VISIBLE);
					holder.imgProfiletxt.setImageDrawable(drawable);
				}

				// The listener is attached again every time the row is bound, so it always
				// captures the row's current position i.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						Intent intent = new Intent();
						// Each extra is read in its own try block, so a missing key leaves out
						// only that extra and the others are still returned.
						try {
							intent.putExtra("charitypic", jsonList.get(i).getString("charitylogo"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							intent.putExtra("charityname", jsonList.get(i).getString("charityname"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							intent.putExtra("charityid", jsonList.get(i).getString("charityid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The result is set and finish is requested first; AddInFav is then
						// started, and its server call runs after the screen has begun closing.
						setResult(RESULT_OK, intent);
						finish();
						try {
							new AddInFav(jsonList.get(i).getString("charityid"), i).execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Caches the row's three child views so rebinding a recycled row does not search the view
		 * tree again.
		 */
		private class ViewHolder {
			TextView tvcharityname;
			ImageView imgProfile;
			ImageView imgProfiletxt;

		}

	}

}
