/*
 * Shows the device's contacts that have a home, mobile or work phone number in a searchable list
 * with checkboxes, and posts the checked numbers to a bulk-message endpoint. onCreate loads
 * contacts on a background task through readContacts, which fills the shared data list, and
 * attaches the adapter only once that task ends. Typing in the search box runs ItemFilter against
 * the full list and swaps the result into MyAdapter. Checkboxes add and remove numbers in phoneno,
 * which InviteContactWeb turns into indexed POST fields, while tapping a row opens the SMS app
 * with the saved invitation text.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteContact extends Activity implements View.OnClickListener {

	ImageView back_btn;
	TextView header_text,btnsendinv;
	ListView lstname;
	MyAdapter myAdapter;
	ProgressDialog pd;
	TextView name, phonenumber;
	CheckBox chkbx;
	EditText searchEditText;

	/**
	 * Full, name-sorted contact list filled by readContacts. MyAdapter starts with this same list
	 * object and ItemFilter always filters from it, so it stays complete while the adapter may
	 * point at a subset.
	 */
	ArrayList<CustumData> data = new ArrayList<CustumData>();
	/**
	 * Numbers whose checkboxes are ticked, kept without repeats. It is independent of filtering,
	 * so a selection survives a search and is restored when rows are redrawn.
	 */
	ArrayList<String> phoneno = new ArrayList<String>();

	Context context;
	/**
	 * Numbers already accepted during loading, used to reject later rows whose number overlaps one
	 * of them.
	 */
	private ArrayList<String> phoneNumberList = new ArrayList<String>();
	RelativeLayout RlInvite, RlInvitetwo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_contact);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		header_text = (TextView) findViewById(R.id.header_text);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.setHint("Search Contacts");
		RlInvite = (RelativeLayout) findViewById(R.id.RlInvite);
		RlInvitetwo = (RelativeLayout) findViewById(R.id.RlInvitetwo);
		btnsendinv = (TextView) findViewById(R.id.btnsendinv);
		header_text.setText("Contacts");
		context = InviteContact.this;
		// The adapter holds a reference to data, which is still empty here. It shows contacts only
		// because readContacts fills this same list before the adapter is set on the list view.
		myAdapter = new MyAdapter(context, R.layout.row_contact, data);

		pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please wait...");
		pd.setCancelable(false);
		
		back_btn.setOnClickListener(this);
		RlInvite.setOnClickListener(this);
		RlInvitetwo.setOnClickListener(this);
		btnsendinv.setOnClickListener(this);
		lstname = (ListView) findViewById(R.id.lstname);

		// Reading the contacts provider runs off the main thread. The adapter is attached in
		// onPostExecute, after data is complete, so the list never renders while readContacts is
		// still adding to it.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Replaces the dialog built above, and the dismiss in onPostExecute closes this
				// one.
				pd = android.app.ProgressDialog.show(InviteContact.this,
						"Loading..", "Please Wait", true, false);
			};

			@Override
			protected Void doInBackground(Void... params) {
				readContacts();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				pd.dismiss();
				lstname.setAdapter(myAdapter);
			}

		}.execute();

		
		searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters. A null sequence falls back to the empty string, which
                // ItemFilter treats as showing everything.
                if (myAdapter != null && s != null) {
                    myAdapter.getFilter().filter(s);
                } else if (myAdapter != null) {
                    myAdapter.getFilter().filter("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			this.onBackPressed();
			break;
		// Both invite panels only dismiss the soft keyboard and start no request.
		case R.id.RlInvite:
			Utils.hideActivitySoftKeyboard(this);
			
			break;

		case R.id.RlInvitetwo:
			Utils.hideActivitySoftKeyboard(this);
			
			break;

		case R.id.btnsendinv:
			// Sends every number ticked at this moment, including ones hidden by the current
			// search. With nothing ticked, the POST carries no contact fields.
			new InviteContactWeb().execute();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Posts the selected numbers and reports the server's reply as a toast, with a non-cancelable
	 * dialog shown while the request runs.
	 */
	private class InviteContactWeb extends AsyncTask<String, Void, String> {
		private ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(InviteContact.this);
			pdialog.setMessage("Please wait...");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			// Fields are indexed by position in phoneno, so ticking two numbers produces
			// contact_arr[0] and contact_arr[1] in tick order. Unticking removes an entry, and
			// later numbers shift down one index.
			int i = 0;
			for(String s : phoneno){
				nameValuePair.add(new BasicNameValuePair("contact_arr["+i+"]", s));
				i++;
			}
			
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.SENDBULKMESSAGE);
			
			String result=SimpleHTTPConnection.sendByPOST(URL.SENDBULKMESSAGE,nameValuePair); 
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("ResultLogin" + result);
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			// A reply equal to this text is treated as a failed connection and gets a generic
			// message instead of being parsed.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(InviteContact.this,
						"Request failed. Please try again later.");
			} else {
				JSONObject obj;
				String STATUS="";
				String msg;
				try {
					obj = new JSONObject(result);
					 // getString throws when status is absent, which lands in the catch with no
					 // toast. optString gives an empty message when message is absent.
					 STATUS = obj.getString("status");
					 msg = obj.optString("message");
					// Any status other than success takes the else branch, which also shows the
					// server's message.
					if (STATUS.equalsIgnoreCase("success")) {					

						Utils.showToast(InviteContact.this, msg);

					}else{
						
						if (pdialog.isShowing()) {
							pdialog.dismiss();
						}
						Utils.showToast(InviteContact.this, msg);
						
					}		
					
				} catch (JSONException e) {
					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the background thread started in onCreate and appends to data and phoneNumberList
	 * directly. It keeps one entry per accepted number and sorts the result by name.
	 */
	public void readContacts() {

		StringBuffer sb = new StringBuffer();
		sb.append("......Contact Details.....");
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { ContactsContract.Data.MIMETYPE,
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Email.TYPE, };

		// Email and phone rows are requested together. Email rows get "" from getPhoneNumber and
		// so fail the length test below.
		String selection = ContactsContract.Data.MIMETYPE + " in (?, ?)";
		String[] selectionArgs = new String[] {
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
		String sortOrder = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;

		Uri uri = ContactsContract.Data.CONTENT_URI;

		Cursor cur = getContentResolver().query(uri, projection, selection,
				selectionArgs, sortOrder);

		// The cursor is read and closed only when it has at least one row.
		if (cur.getCount() > 0) {
			ArrayList<String> emlAddrsList = new ArrayList<String>();
			while (cur.moveToNext()) {
				String name = cur.getString(cur
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String number = getPhoneNumber(cur);
				// Example: "+1 555-123 4567" becomes "+15551234567".
				number = getNumber(number);
				// A row is kept only if its number has at least 8 characters after stripping,
				// contains none of @ # * % $, does not overlap a number kept earlier, and has a
				// name. Phone rows of types other than home, mobile and work also come back as ""
				// and are dropped here.
				if (number.length() >= 8 && isValidNumber(number)
						&& !isDuplicate(phoneNumberList, number)
						&& !TextUtils.isEmpty(name)
						&& !TextUtils.isEmpty(number)) {
					if (!phoneNumberList.contains(number)) {
						phoneNumberList.add(number);
						data.add(new CustumData(name, number));
					}

				}

			}
			// String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because uppercase
			// letters come first.
			Collections.sort(data, new Comparator<CustumData>() {

				public int compare(CustumData custumData, CustumData t1) {

					return custumData.getName().compareTo(t1.getName());
				}
			});
			cur.close();
		}
	}

	/**
	 * For an email row whose type value equals the home or mobile phone-type constant, returns the
	 * value in the phone NUMBER column. Every other row gives "".
	 */
	private String getEmailId(Cursor cur) {
		String email = "";
		if (cur.getString(
				cur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
			int type = cur
					.getInt(cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

			switch (type) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				email = cur
						.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				email = cur
						.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				break;
			}
		}

		return email;
	}

	/**
	 * Returns the number only for phone rows of home, mobile or work type, and otherwise "", which
	 * the caller's length check rejects.
	 */
	private String getPhoneNumber(Cursor cur) {
		String number = "";
		if ((cur.getString(
				cur.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))) {
			int type = cur
					.getInt(cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

			switch (type) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				number = cur
						.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				number = cur
						.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				number = cur
						.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				break;
			}
		}

		return number;
	}

	private String getNumber(String number) {
		// Only whitespace and hyphens are removed. Brackets, dots and a leading plus stay.
		return number.replaceAll("\\s+", "").replaceAll("-", "");
	}

	/**
	 * Overlap is a substring test in either direction, so "5551234567" counts as a duplicate of
	 * "+15551234567" and the reverse. Whichever one is read first is kept.
	 */
	private boolean isDuplicate(ArrayList<String> mNumbers, String num) {
		boolean isDuplicate = false;
		for (String number : mNumbers) {
			if (number.contains(num) || num.contains(number)) {
				isDuplicate = true;
				break;
			}
		}
		return isDuplicate;
	}

	/**
	 * Rejects a number containing any of these five characters. Letters and other symbols pass.
	 */
	private boolean isValidNumber(String num) {
		boolean isValidNumber = true;
		String[] invalidChars = { "@", "#", "*", "%", "$" };
		for (int i = 0; i < invalidChars.length; i++) {
			if (num.contains(invalidChars[i])) {
				isValidNumber = false;
				break;
			}
		}
		return isValidNumber;
	}

	/**
	 * Reads its own CustumData list reference instead of ArrayAdapter's storage, since the
	 * superclass is given no items. getCount and getView use that list directly.
	 */
	private class MyAdapter extends ArrayAdapter<String> {
		ArrayList<CustumData> data;
		ItemFilter itemFilter = new ItemFilter();
		public MyAdapter(Context ctx, int txtviewid, ArrayList<CustumData> data) {
			super(ctx, txtviewid);
			this.data = data;
		}

		@Override
		public Filter getFilter() {
			return itemFilter;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Called from publishResults to point the adapter at a new list, either full or filtered,
		 * and redraw.
		 */
		public void notifyDataSetChanged(ArrayList<CustumData> data) {
		   this.data = data;
		   super.notifyDataSetChanged();  
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			ViewHolder viewholder = null;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.row_contact,
						viewgroup, false);
				viewholder = new ViewHolder();
				viewholder.name = (TextView) view.findViewById(R.id.name);
				viewholder.contact = (TextView) view
						.findViewById(R.id.phonenumber);
				viewholder.chkbx = (CheckBox) view.findViewById(R.id.chkbx);
				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}

			viewholder.name.setText(data.get(i).getName());
			System.out.println("iffffffffff====="+data.get(i).getName());
			viewholder.contact.setText(data.get(i).getcontact());
			// The tag is set before the listener is attached and before setChecked below. That way
			// a recycled checkbox reports this row's number when its state changes.
			viewholder.chkbx.setTag(data.get(i).getcontact());

			viewholder.chkbx
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Adding only if absent and removing only if present keeps phoneno
							// free of repeats. setChecked below fires this listener on every bind,
							// and these checks make that call a no-op when phoneno already agrees.
							String id = (String) buttonView.getTag();
							if (isChecked) {
								if (!phoneno.contains(id)) {
									phoneno.add(id);								
									notifyDataSetChanged();
								}
							} else {
								if (phoneno.contains(id)) {
									phoneno.remove(id);								
									notifyDataSetChanged();
								}
							}
						}
					});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.chkbx);
					cb.performClick();

				}
			});

			// Checked state comes from phoneno rather than the recycled view, so a reused row
			// shows its own contact's selection.
			if (phoneno.contains(data.get(i).getcontact())) {
				viewholder.chkbx.setChecked(true);
			} else {
				viewholder.chkbx.setChecked(false);
			}
			// Replaces the listener above: a row tap opens the SMS app with the saved invitation text
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent c = new Intent(Intent.ACTION_VIEW);
						// i is the position in the adapter's current list, which may be filtered,
						// so the message goes to the number on the tapped row.
						c.putExtra("address", data.get(i).getcontact());
						// The body is empty if no invitation text has been saved under that key.
						c.putExtra("sms_body", Utils.getSavedPreferences(InviteContact.this, "invitation_msg", ""));
						c.setType("vnd.android-dir/mms-sms");
						startActivity(c);
						Utils.write("===============SAVED NESSAGE :" +Utils.getSavedPreferences(InviteContact.this, "invitation_msg", ""));
					} catch (Exception e) {
						Toast.makeText(
								InviteContact.this,
								"The SMS Application failed to initiate!, please try again later",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}

				}

			});

			return view;
		}

		class ViewHolder {
			TextView name;
			TextView contact;
			CheckBox chkbx;
		}
	}

	class CustumData {
		String name, contactNum;

		CustumData(String name, String contact) {
			this.name = name;
			this.contactNum = contact;
		}

		String getName() {
			return name;
		}

		String getcontact() {
			return contactNum;
		}
	}
	
	private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // Matching is a case-insensitive substring test on the name, so "an" keeps "Anna" and
            // "Dan".
            String filterString = constraint.toString().toLowerCase();

            FilterResults filterResult = new FilterResults();

            // Reads the activity's full data list, not the adapter's current one. Narrowing a
            // search and then widening it therefore brings back contacts dropped earlier.
            ArrayList<CustumData> originalJsonObj = data;
            ArrayList<CustumData> jsonObj = new ArrayList<CustumData>();

            int count = data.size();
            for (int i = 0; i < count; i++) {
                if (originalJsonObj.get(i).getName().toLowerCase().contains(filterString.toLowerCase())) {
                    jsonObj.add(originalJsonObj.get(i));
                }
            }

            // An empty or whitespace-only query discards the loop's result and returns the full
            // list.
            if (!TextUtils.isEmpty(constraint.toString().trim())) {
                filterResult.values = jsonObj;
                filterResult.count = jsonObj.size();
            } else {
                filterResult.values = originalJsonObj;
                filterResult.count = originalJsonObj.size();
            }

            return filterResult;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Utils.write("VALUES : "+(ArrayList<CustumData>) results.values);
            Utils.write("VALUES : SIZE : "+((ArrayList<CustumData>) results.values).size());
            // Runs on the main thread and hands the chosen list to the adapter's overload, which
            // swaps the list and redraws.
            myAdapter.notifyDataSetChanged((ArrayList<CustumData>) results.values);
        }

    }
}
