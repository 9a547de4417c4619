/*
 * Shows a search screen with two default lists, channels and trending hashtags, filled from one
 * server call, and swaps to a results list when the user types a query. SearchResults fetches the
 * default lists, fills the fragment's lists and copies them into HomeActivity, so a recreated view
 * can rebuild its adapters from that cache without a request. SearchNews posts the query text and
 * fills jsonListSearch for MyAdapterSearch. Each channel or hashtag row has a button that either
 * subscribes at once or, for an item already subscribed, opens a confirmation dialog whose
 * Unsubscribe action runs the matching task, and every such task writes the server's is_sub back
 * into the row's JSON and refreshes the adapter. Tapping a row's name or image replaces the
 * current fragment with a detail fragment that receives the row's JSON as a string under the key
 * singlepost.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import common.ConnectionDetector;
import common.CustomListView;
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
 * The tasks and adapters below are non-static inner classes, so they read and write this
 * fragment's fields directly, including the shared progress dialog, the three adapter fields and
 * the item lists.
 */
public class NewsFragment extends Fragment {

	Activity context;
	static ArrayList<String> jsonnaturedata;
	static ArrayList<String> jsonscaledata;
	static ArrayList<String> jsonsectordata;
	/**
	 * Set by a runnable posted from onCreateView, because getView() still returns null while
	 * onCreateView is running; several click handlers use the id of this view's parent as the
	 * container to replace.
	 */
	private View fragmentView;
	RelativeLayout relative_layout_search;
	RelativeLayout main_list_screen;
	CustomListView list_items1, list_items2;
	String msgsearch;
	TextView topchannel, topresult;
	LinearLayout linear_layout, linear_layout_search;
	private LinearLayout searchtab;
	ArrayList<String> jsonId;
	Button done, deselect, select;
	ImageView tickright, filtericon;
	LinearLayout imgcancel;
	ConnectionDetector cd;
	private int pageCharity = 1;
	int i;
	/**
	 * Latest query text, written on the UI thread by the text watcher and the editor action and
	 * read on the background thread by SearchNews.
	 */
	String strtext;
	/**
	 * Only SearchNews instances are kept here, so a new keystroke can cancel a running search;
	 * SearchResults tasks are started without a reference and are not cancelled this way.
	 */
	SearchNews myAsyncTask;
	private SearchResults searchResult;
	EditText etSearch;
	CustomListView search_list_view;
	MyAdapter myAdapter;
	PullToRefreshScrollView scroll_view;
	/**
	 * One progress dialog shared by every task: SearchResults and the four subscribe tasks show it
	 * in onPreExecute and dismiss it in onPostExecute, while SearchNews only sets its message and
	 * never shows it.
	 */
	ProgressDialog dialog;
	TextView header_text;
	private boolean isSearching;
	private TextView mNoRecordTextView;
	HomeActivity homeActivity;
	MyAdapterTrending myAdapterTrending;
	MyAdapterSearch myAdapterSearch;
	ImageView back_btn;
	/**
	 * Sent as page_no by SearchNews; at its value of 1 it makes both result handlers clear their
	 * lists before adding new items.
	 */
	private int pageSearch = 1;
	LinearLayout linear_search;
	private Animation animBounce;
	View rootview;
	/**
	 * jsonList holds channels and jsonListhash holds hashtags from the default load; adapters
	 * built in SearchResults wrap these same list objects, so clearing them also empties what
	 * those adapters report.
	 */
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	ArrayList<JSONObject> jsonListhash = new ArrayList<JSONObject>();
	ArrayList<JSONObject> jsonListCharity = new ArrayList<JSONObject>();
	/**
	 * Filled only by SearchNews and wrapped by MyAdapterSearch.
	 */
	ArrayList<JSONObject> jsonListSearch = new ArrayList<JSONObject>();
	String name;

	/**
	 * Finds the views, then either starts the default load or, when HomeActivity reports the lists
	 * as loaded, builds adapters straight from its cached lists without a request. Listeners for
	 * pull-to-refresh, text changes and the keyboard action are attached here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater
				.inflate(R.layout.search_newssearch, container, false);
		Utils.write("SEARCH" + etSearch);
		scroll_view = (PullToRefreshScrollView) rootview
				.findViewById(R.id.scroll_view);
		main_list_screen = (RelativeLayout) rootview
				.findViewById(R.id.main_list_screen);
		list_items2 = (CustomListView) rootview.findViewById(R.id.list_items2);
		list_items1 = (CustomListView) rootview.findViewById(R.id.list_items1);
		topchannel = (TextView) rootview.findViewById(R.id.topchannel);
		search_list_view = (CustomListView) rootview
				.findViewById(R.id.search_list_view);
		linear_layout_search = (LinearLayout) rootview
				.findViewById(R.id.linear_layout_search);
		linear_layout = (LinearLayout) rootview
				.findViewById(R.id.linear_layout);
		animBounce = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
		// Posting defers the read until after onCreateView has returned and the view is attached
		// to this fragment, which is the first point at which getView() gives a non-null result.
		new Handler().post(new Runnable() {
			public void run() {
				fragmentView = getView();
			}
		});

		search_list_view.setExpanded(true);

		list_items2.setExpanded(true);
		list_items1.setExpanded(true);
		cd = new ConnectionDetector(getActivity());
		topresult = (TextView) rootview.findViewById(R.id.topresult);
		linear_search = (LinearLayout) rootview.findViewById(R.id.linear_search);
		linear_search.setVisibility(View.VISIBLE);
		searchtab = (LinearLayout) rootview.findViewById(R.id.linear_search);
		searchtab.setVisibility(View.VISIBLE);
		etSearch = (EditText) rootview.findViewById(R.id.searchEditText);
		mNoRecordTextView = (TextView) rootview
				.findViewById(R.id.mNoRecordTextView);
		// filtericon lives in the hosting activity's layout rather than this fragment's, so it is
		// looked up through getActivity() and hidden while this screen is shown.
		filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
		filtericon.setVisibility(View.GONE);
		topresult.setVisibility(View.VISIBLE);
		context = getActivity();
		homeActivity = (HomeActivity) getActivity();
		dialog = new ProgressDialog(context);

		// In the cached branch the adapters wrap HomeActivity's own lists, not this fragment's
		// jsonList and jsonListhash, so subscribe tasks started from those rows edit the cache
		// directly.
		if (!homeActivity.is_news_loaded) {
			start_service();
		} else {
			if (homeActivity.jsonList_news.size() > 0) {
				myAdapter = new MyAdapter(context, 0, homeActivity.jsonList_news);
				list_items2.setAdapter(myAdapter);
			}
			if (homeActivity.jsonListhash_news.size() > 0) {
				myAdapterTrending = new MyAdapterTrending(context, 0,
						homeActivity.jsonListhash_news);
				list_items1.setAdapter(myAdapterTrending);
			} else {
				// With no cached hashtags the topchannel text is hidden, the same as SearchResults
				// does when data_hashtag is empty.
				topchannel.setVisibility(View.GONE);
			}
		}

		// A pull reloads both default lists; SearchResults.onPostExecute calls onRefreshComplete
		// to end the pull indicator whether or not the request succeeds.
		scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (cd.isConnectingToInternet()) {
					jsonListhash.clear();
					new SearchResults().execute();
				} else {
					Utils.showToast(context, "No network connection.");
				}
			}
		});
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);

		// context was just read from getActivity(), so this check holds on a normal first display
		// and the watcher is attached.
		if (context != null && isAdded()) {

			etSearch.addTextChangedListener(new TextWatcher() {

				// Text lengths captured around each edit; a request runs only when the length
				// changed, so replacing a selected "cat" with a pasted "dog" (3 before, 3 after)
				// starts nothing.
				int before_change, after_change;

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					before_change = s.length();
				}

				@Override
				public void afterTextChanged(Editable s) {
					after_change = s.length();
					strtext = s.toString();
					if (before_change != after_change) {
						// Emptying the box returns to the default lists: a running search is
						// cancelled first so its results cannot arrive after the reload, then
						// SearchResults fetches channels and hashtags again.
						if (TextUtils.isEmpty(strtext)) {
							if (cd.isConnectingToInternet()) {
								if (myAsyncTask != null
										&& myAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
									myAsyncTask.cancel(true);
								}
								new SearchResults().execute();
							} else {
								Utils.showToast(context,
										"No network connection.");
							}
						} else {
							// Each length change starts a fresh SearchNews after cancelling a
							// running one; a cancelled AsyncTask gets onCancelled instead of
							// onPostExecute, so the older query's results never reach the list.
							if (cd.isConnectingToInternet()) {
								if (myAsyncTask != null
										&& myAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
									myAsyncTask.cancel(true);
								}
								myAsyncTask = new SearchNews();
								myAsyncTask.execute();
							} else {
								Utils.showToast(context,
										"No network connection.");
							}
						}
					}

				}
			});
		}

		// Search or Done with a non-blank query starts another SearchNews without cancelling one
		// already running. strtext gets the untrimmed text, so "  tea " passes the blank check as
		// "tea" but is sent with its spaces.
		etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					String query = etSearch.getText().toString().trim();
					if (!TextUtils.isEmpty(query)) {
						Utils.hideSoftKeyboardOne(context);
						strtext = etSearch.getText().toString();
						if (cd.isConnectingToInternet()) {
							myAsyncTask = new SearchNews();
							myAsyncTask.execute();
						} else {
							Utils.showToast(getActivity(),
									"No network connection.");
						}
					} else {
						Utils.hideSoftKeyboardOne(context);
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// for the key still runs.
				return false;
			};
		});

		Utils.hideSoftKeyboardOne(getActivity());

		return rootview;
	}

	/**
	 * This does the same as the pull-to-refresh listener: it clears the hashtag list and loads both
	 * default lists.
	 */
	public void start_service() {

		if (cd.isConnectingToInternet()) {
			jsonListhash.clear();
			new SearchResults().execute();
		} else {
			Utils.showToast(context, "No network connection.");
		}
	}

	/**
	 * A plain method, not a framework callback, since Fragment declares none; with an empty back
	 * stack it finishes the activity, otherwise it pops the last transaction, such as a detail
	 * fragment added under the singlepost tag.
	 */
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			getActivity().finish();
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Asks for confirmation before unsubscribing from channel i of jsonList, reusing the
	 * logout_dialog layout with relabelled buttons and a visible image block. A missing Name or
	 * image key throws JSONException, which is caught, leaving the title as the layout set it.
	 */
	public void showsubscribe(final int i, View view,
			final Button btnFollowing, final ArrayList<JSONObject> jsonList) {

		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the layout's own shape show in place of the default
		// dialog frame.
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		builder.getWindow().setBackgroundDrawable(colorDrawable);

		// set the custom dialog component
		builder.setContentView(R.layout.logout_dialog);
		TextView cancelTv, doneTv, titleTv;
		RelativeLayout imgpro;
		ImageView imgProfile;
		cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		doneTv = (TextView) builder.findViewById(R.id.doneTv);
		titleTv = (TextView) builder.findViewById(R.id.titleTv);
		imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
		imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);

		doneTv.setText("Unsubscribe");
		cancelTv.setText("Cancel");
		imgpro.setVisibility(View.VISIBLE);

		try {
			if (jsonList.size() > 0) {
				titleTv.setText("Unsubscribe to "
						+ jsonList.get(i).getString("Name") + " ?");
				DownloadImageTask.loadImageFromURL(context, jsonList.get(i)
						.getString("image"), imgProfile, R.drawable.oval_bg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				builder.dismiss();
			}
		});
		doneTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing first means the confirmation is gone before UnsubscribeChannel shows
				// the shared progress dialog in its onPreExecute.
				builder.dismiss();
				if (cd.isConnectingToInternet()) {
					try {
						if (cd.isConnectingToInternet()) {

							new UnsubscribeChannel(jsonList.get(i).getString(
									"id"), jsonList, i, btnFollowing)
									.execute();
						} else {
							Utils.showToast(getActivity(),
									"No Network Connection.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Utils.showCustomToastInCenter(context,
							getString(R.string.network_check));
				}
			}
		});
		builder.show();
	}

	/**
	 * Hashtag form of showsubscribe: the image block is hidden, the title comes from
	 * jsonListhash's Name without a trailing question mark, and confirming runs
	 * UnsubscribeHashtag. Unlike showsubscribe there is no size check before get(i), so index i
	 * must exist in the list.
	 */
	public void showsubscribetrending(final int i, View view,
			final Button btnFollowing, final ArrayList<JSONObject> jsonListhash) {

		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		builder.getWindow().setBackgroundDrawable(colorDrawable);

		// set the custom dialog component
		builder.setContentView(R.layout.logout_dialog);
		TextView cancelTv, doneTv, titleTv;
		RelativeLayout imgpro;
		ImageView imgProfile;
		cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		doneTv = (TextView) builder.findViewById(R.id.doneTv);
		titleTv = (TextView) builder.findViewById(R.id.titleTv);
		imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
		imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);

		doneTv.setText("Unsubscribe");
		cancelTv.setText("Cancel");
		imgpro.setVisibility(View.GONE);

		try {
			titleTv.setText("Unsubscribe to "
					+ jsonListhash.get(i).getString("Name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				builder.dismiss();
			}
		});
		doneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				builder.dismiss();

				if (cd.isConnectingToInternet()) {
					try {
						if (cd.isConnectingToInternet()) {

							new UnsubscribeHashtag(jsonListhash.get(i)
									.getString("id"), jsonListhash, i,
									btnFollowing).execute();
						} else {
							Utils.showToast(getActivity(),
									"No Network Connection.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Utils.showCustomToastInCenter(context,
							getString(R.string.network_check));
				}

			}
		});
		builder.show();
	}

	/**
	 * Registering here and unregistering in onPause keeps the receiver active only while the
	 * fragment is resumed; the two calls must stay paired, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// charity_tab is a static view on Main_Search_Charity, made visible again each time this
		// screen resumes.
		Main_Search_Charity.charity_tab.setVisibility(View.VISIBLE);

		context.registerReceiver(broadcastReceiver, new IntentFilter(
				"RECEIVE_CLICK_SEARCH"));

	}

	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(broadcastReceiver);
	}

	// Scrolls the content back to the top when a RECEIVE_CLICK_SEARCH broadcast arrives
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {

			Utils.write("===========LIST ITEM  : " + scroll_view);
			if (scroll_view != null) {
				// Posting queues the scroll behind work already waiting on the UI thread, so
				// fullScroll acts on the content as it is laid out at that point.
				scroll_view.post(new Runnable() {
					@Override
					public void run() {
						Utils.write("===========LIST ITEM  IF   : "
								+ scroll_view);
						scroll_view.getRefreshableView().fullScroll(View.FOCUS_UP);
					}
				});
			}
		}
	};

	/**
	 * Renders search results, where each item's type decides both look and destination: channel
	 * items show the image block and open ChannelPostActivity from the name, other items hide it
	 * and open HashtagActivity.
	 */
	private class MyAdapterSearch extends ArrayAdapter<JSONObject> {

		ArrayList<JSONObject> jsonList;
		Context con;

		public MyAdapterSearch(Context context, int resource,
				ArrayList<JSONObject> objects) {
			super(context, resource, objects);
			con = context;
			jsonList = objects;

			Utils.write("JSON LIST searchhhhh : " + jsonList);
		}

		@Override
		public int getCount() {
			// The count comes from the list passed in, which is the same object as the fragment's
			// jsonListSearch. Clearing or filling that list changes what this adapter reports.
			return jsonList.size();
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// A row is inflated only when no recycled view is given; the holder saves the child
			// lookups, and every listener is set again on each call because a recycled row now
			// stands for a different position i.
			View row = view;
			ViewHolder holder = null;
			if (row == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(R.layout.row_people, viewGroup, false);
				holder = new ViewHolder();
				holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
				holder.tvName = (TextView) row.findViewById(R.id.tvName);
				holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
				holder.left = (RelativeLayout) row.findViewById(R.id.left);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			try {
				holder.tvUserName.setText(jsonList.get(i).getString("title"));

				// type is compared without case, so "Channel" also matches; a missing title or
				// type throws JSONException, caught at the end, and a recycled row then keeps the
				// previous item's text and visibility.
				if (jsonList.get(i).getString("type")
						.equalsIgnoreCase("channel")) {
					holder.left.setVisibility(View.VISIBLE);
					DownloadImageTask.loadImageFromURL(getActivity(), jsonList
							.get(i).getString("image_url"), holder.imgProfile,
							R.drawable.defaultprofilepic);
					holder.tvName.setVisibility(View.GONE);
				} else {
					Utils.write("goneeeeee");
					holder.left.setVisibility(View.GONE);
					holder.tvName.setVisibility(View.GONE);

				}
				Utils.write("tittle=====" + jsonList.get(i).getString("title"));

				// The image tap opens ChannelPostActivity for any row, with the whole item JSON
				// passed as the singlepost string. The four animations are enter, exit, and the
				// reverse pair used when the back stack is popped.
				holder.imgProfile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction()
								.setCustomAnimations(
										R.anim.animation_enter_from_right,
										R.anim.animation_leave_out_to_left,
										R.anim.enter_from_left,
										R.anim.out_to_right);
						ChannelPostActivity name = new ChannelPostActivity();
						Bundle b = new Bundle();
						try {
							b.putString("singlepost", jsonList.get(i).toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						name.setArguments(b);
						// Channel detail replaces the fixed R.id.framelayoutinner container, while
						// the hashtag branch below replaces the container found from
						// fragmentView's parent.
						fragmentTransaction.replace(R.id.framelayoutinner, name);
						// Adding to the back stack lets a back press pop the detail fragment and
						// bring this search screen back.
						fragmentTransaction.addToBackStack("singlepost");

						// Commit the changes to become visible
						fragmentTransaction.commit();
					}
				});

				holder.tvUserName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.write("=============JSON LIST SEARCH : "
								+ jsonList);
						try {

							if (jsonList.get(i).getString("type")
									.equalsIgnoreCase("channel")) {
								FragmentManager fragmentManager = getActivity()
										.getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction()
										.setCustomAnimations(
												R.anim.animation_enter_from_right,
												R.anim.animation_leave_out_to_left,
												R.anim.enter_from_left,
												R.anim.out_to_right);
								ChannelPostActivity name = new ChannelPostActivity();
								Bundle b = new Bundle();
								try {

									b.putString("singlepost", jsonList.get(i)
											.toString());
								} catch (Exception e) {

									e.printStackTrace();
								}
								name.setArguments(b);
								fragmentTransaction.replace(
										R.id.framelayoutinner, name);
								fragmentTransaction.addToBackStack("singlepost");

								// Commit the changes to become visible
								fragmentTransaction.commit();

							} else {
								FragmentManager fragmentManager = getActivity()
										.getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction()
										.setCustomAnimations(
												R.anim.animation_enter_from_right,
												R.anim.animation_leave_out_to_left,
												R.anim.enter_from_left,
												R.anim.out_to_right);
								HashtagActivity name = new HashtagActivity();
								Bundle b = new Bundle();
								try {

									b.putString("singlepost", jsonList.get(i)
											.toString());
								} catch (Exception e) {

									e.printStackTrace();
								}
								name.setArguments(b);
								// fragmentView is set by the runnable posted in onCreateView, so
								// this lookup depends on that runnable having run before the tap.
								fragmentTransaction.replace(
										((ViewGroup) fragmentView.getParent())
												.getId(), name);
								fragmentTransaction.addToBackStack("singlepost");

								// Commit the changes to become visible
								fragmentTransaction.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Utils.hideSoftKeyboardOne(getActivity());

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return row;

		}

		private class ViewHolder {
			ImageView imgProfile;
			TextView tvName, tvUserName;
			RelativeLayout left;
		}
	}

	/**
	 * Posts the current strtext as keyword, together with page_no, to URL.SEARCHNEWS and shows the
	 * matches in search_list_view, hiding the default lists when at least one match comes back.
	 */
	private class SearchNews extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSearching = true;
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);

		}

		@Override
		protected String doInBackground(Void... args) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			// strtext is still null if no text change or keyboard action has happened yet; the
			// request then carries only page_no.
			if (strtext != null) {
				nameValuePair.add(new BasicNameValuePair("keyword", strtext));
			}
			nameValuePair
					.add(new BasicNameValuePair("page_no", pageSearch + ""));

			Utils.write("NAMEVALUEPAIRSSFEEDBACK search" + nameValuePair
					+ URL.SEARCHNEWS);
			return SimpleHTTPConnection.sendByPOST(URL.SEARCHNEWS,
					nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("NAMEVALUEPAIRSSFEEDBACK search result+login="
					+ result);
			// Search results are kept in jsonListSearch, apart from the default channel list.
			if (pageSearch == 1) {
				jsonListSearch.clear();
			}
			try {
				JSONObject response = new JSONObject(result);
				if (response.getString("status").equalsIgnoreCase("success")) {
					search_list_view.setVisibility(View.VISIBLE);
					JSONArray data = response.getJSONArray("data");
					// An empty data array still sets a new adapter, now over an empty list, but
					// leaves the layouts as they were, so the default lists stay on screen if they
					// were showing.
					if (data.length() > 0) {

						for (int i = 0; i < data.length(); i++) {
							jsonListSearch.add(data.getJSONObject(i));
						}
						linear_layout_search.setVisibility(View.VISIBLE);
						linear_layout.setVisibility(View.GONE);
						mNoRecordTextView.setVisibility(View.GONE);
					}
					// A new adapter is built on each response although it wraps the same
					// jsonListSearch object as the previous one.
					myAdapterSearch = new MyAdapterSearch(context, 0, jsonListSearch);
					search_list_view.setAdapter(myAdapterSearch);

				} else {
					// A non-success status shows the no-record text and hides the default lists
					// and the search results, whose list was cleared above.
					search_list_view.setVisibility(View.GONE);
					mNoRecordTextView.setVisibility(View.VISIBLE);
					linear_layout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// A response that cannot be parsed, or lacks status or data, ends here after the
				// page-1 clear has already emptied jsonListSearch.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the saved userid, the given id and type hashtag to URL.UNSUBSCRIBED. On success it
	 * bounces the button, stores the server's is_sub in item a of the list it was given, and
	 * refreshes the trending adapter so the button redraws.
	 */
	private class UnsubscribeHashtag extends AsyncTask<String, Void, String> {
		String charityId = "";
		Button btn;
		int a;
		ArrayList<JSONObject> jsonListhash;

		public UnsubscribeHashtag(String charityid,
				ArrayList<JSONObject> json, int i, Button btnFollowing) {
			charityId = charityid;
			a = i;
			btn = btnFollowing;
			jsonListhash = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("id", charityId));
			nameValuePair.add(new BasicNameValuePair("type", "hashtag"));
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.UNSUBSCRIBED);
			return SimpleHTTPConnection.sendByPOST(URL.UNSUBSCRIBED,
					nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);
			try {
				JSONObject response = new JSONObject(result);
				// All three keys are read before status is checked, so a response lacking message
				// or is_sub throws JSONException into the catch even when status is success, and
				// the list is left unchanged.
				String status = response.getString("status");
				String message = response.getString("message");
				String like_status = response.getString("is_sub");

				if (status.equalsIgnoreCase("success")) {
					btn.startAnimation(animBounce);
					jsonListhash.get(a).put("is_sub", like_status);
					// myAdapterTrending is the fragment field, so this refreshes whichever
					// trending adapter is current and points it at the list this task was given.
					myAdapterTrending.notifyDataSetChanged(jsonListhash);

				} else {
					Utils.showToast(getActivity(), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept after the try so the progress dialog closes on every outcome, parse failures
			// included.
			dialog.dismiss();
		}
	}

	/**
	 * Counterpart of UnsubscribeHashtag that posts to URL.SUBSCRIBED; it writes is_sub only when
	 * the list is non-empty.
	 */
	private class SubscribeHashtag extends AsyncTask<String, Void, String> {
		String charityId = "";
		ArrayList<JSONObject> jsonListhash;
		Button btn;
		int a;

		public SubscribeHashtag(String charityid, ArrayList<JSONObject> json,
				int i, Button btnFollowing) {
			charityId = charityid;
			a = i;
			btn = btnFollowing;
			jsonListhash = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("id", charityId));
			nameValuePair.add(new BasicNameValuePair("type", "hashtag"));
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.SUBSCRIBED);
			return SimpleHTTPConnection.sendByPOST(URL.SUBSCRIBED, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);
			try {
				JSONObject response = new JSONObject(result);
				String status = response.getString("status");
				String message = response.getString("message");
				String like_status = response.getString("is_sub");

				if (status.equalsIgnoreCase("success")) {

					btn.startAnimation(animBounce);

					// The check covers only an empty list; if the list has fewer than a+1 items,
					// get throws and the generic catch takes it, skipping the refresh.
					if (jsonListhash.size() > 0) {
						jsonListhash.get(a).put("is_sub", like_status);
					}
					myAdapterTrending.notifyDataSetChanged(jsonListhash);
					Utils.write("likenews=====");

				} else {
					Utils.showToast(getActivity(), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	}

	/**
	 * Channel form of UnsubscribeHashtag that posts type channel and refreshes myAdapter; on
	 * success it also sets HomeActivity's isCHannelSubs to true, and nothing in this fragment sets
	 * it back.
	 */
	private class UnsubscribeChannel extends AsyncTask<String, Void, String> {
		String charityId = "";
		Button btn;
		int a;
		ArrayList<JSONObject> jsonList;

		public UnsubscribeChannel(String charityid, ArrayList<JSONObject> json,
				int i, Button btnFollowing) {
			charityId = charityid;
			a = i;
			btn = btnFollowing;
			jsonList = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("id", charityId));
			nameValuePair.add(new BasicNameValuePair("type", "channel"));
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.UNSUBSCRIBED);
			return SimpleHTTPConnection.sendByPOST(URL.UNSUBSCRIBED,
					nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);
			try {
				JSONObject response = new JSONObject(result);
				String status = response.getString("status");
				String message = response.getString("message");
				String like_status = response.getString("is_sub");

				if (status.equalsIgnoreCase("success")) {
					// Set before the list update, so the flag is true even if the following write
					// into jsonList throws.
					homeActivity.isCHannelSubs = true;
					btn.startAnimation(animBounce);
					jsonList.get(a).put("is_sub", like_status);
					myAdapter.notifyDataSetChanged(jsonList);

				} else {
					Utils.showToast(getActivity(), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	}

	/**
	 * Channel form of SubscribeHashtag, posting type channel to URL.SUBSCRIBED; on success it sets
	 * isCHannelSubs like UnsubscribeChannel and writes is_sub only into a non-empty list.
	 */
	private class SubscribeChannel extends AsyncTask<String, Void, String> {
		String charityId = "";
		ArrayList<JSONObject> jsonList;
		Button btn;
		int a;

		public SubscribeChannel(String charityid, ArrayList<JSONObject> json,
				int i, Button btnFollowing) {
			charityId = charityid;
			a = i;
			btn = btnFollowing;
			jsonList = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("id", charityId));
			nameValuePair.add(new BasicNameValuePair("type", "channel"));
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.SUBSCRIBED);
			return SimpleHTTPConnection.sendByPOST(URL.SUBSCRIBED, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);
			try {
				JSONObject response = new JSONObject(result);
				String status = response.getString("status");
				String message = response.getString("message");
				String like_status = response.getString("is_sub");

				if (status.equalsIgnoreCase("success")) {
					homeActivity.isCHannelSubs = true;
					btn.startAnimation(animBounce);

					if (jsonList.size() > 0) {
						jsonList.get(a).put("is_sub", like_status);
					}
					myAdapter.notifyDataSetChanged(jsonList);
					Utils.write("likenews=====");

				} else {
					Utils.showToast(getActivity(), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	}

	/**
	 * Draws hashtags with the row_channels layout but hides its left block, so a row shows the
	 * name and the subscribe button only; the button's look and its click action both follow the
	 * item's is_sub.
	 */
	private class MyAdapterTrending extends ArrayAdapter<JSONObject> {

		ArrayList<JSONObject> jsonListhash;
		Context con;

		public MyAdapterTrending(Context context, int resource,
				ArrayList<JSONObject> objects) {
			super(context, resource, objects);
			con = context;
			jsonListhash = objects;

			Utils.write("JSON LIST : " + jsonListhash);
		}

		@Override
		public int getCount() {
			return jsonListhash.size();
		}

		@Override
		public View getView(final int i, final View view, ViewGroup viewGroup) {
			View row = view;
			ViewHolder holder = null;
			if (row == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(R.layout.row_channels, viewGroup, false);
				holder = new ViewHolder();
				holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
				holder.tvName = (TextView) row.findViewById(R.id.tvName);
				holder.btnFollowing = (Button) row
						.findViewById(R.id.btnFollowing);
				holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
				holder.left = (RelativeLayout) row.findViewById(R.id.left);
				// Hidden only when the row is inflated; recycled rows stay hidden because nothing
				// here shows the block again.
				holder.left.setVisibility(View.GONE);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			final ViewHolder finalHolder = holder;
			// Only "No", compared without case, counts as not subscribed: that value subscribes at
			// once, while "Yes" or any other value opens the unsubscribe confirmation first.
			holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("No".equalsIgnoreCase(jsonListhash.get(i)
								.getString("is_sub"))) {

							if (cd.isConnectingToInternet()) {

								new SubscribeHashtag(jsonListhash.get(i)
										.getString("id"), jsonListhash, i,
										finalHolder.btnFollowing).execute();
							} else {
								Utils.showToast(getActivity(),
										"No Network Connection.");
							}
						} else {

							showsubscribetrending(i, view,
									finalHolder.btnFollowing, jsonListhash);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			try {
				// For an item with is_sub "no" the button reads Subscribe on the grey background;
				// for "Yes" it reads Subscribed in white on rounded_button. Both branches set
				// text, background and colour, so a recycled row never keeps the previous item's
				// look.
				if ("No".equalsIgnoreCase(jsonListhash.get(i).getString(
						"is_sub"))) {
					holder.btnFollowing.setTextColor(getResources().getColor(
							R.color.subscribed_color));
					holder.btnFollowing
							.setBackgroundResource(R.drawable.roundedgrey);
					holder.btnFollowing.setText("Subscribe");
				} else {
					holder.btnFollowing
							.setBackgroundResource(R.drawable.rounded_button);
					holder.btnFollowing.setTextColor(getResources().getColor(
							R.color.white_color));
					holder.btnFollowing.setText("Subscribed");
				}
				holder.tvUserName.setText(jsonListhash.get(i)
						.getString("Name"));

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Utils.hideSoftKeyboardOne(getActivity());
					}
				});
				// Image taps open HashtagActivity in the container that holds fragmentView, while
				// name taps below open it in R.id.framelayoutinner.
				holder.imgProfile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction()
								.setCustomAnimations(
										R.anim.animation_enter_from_right,
										R.anim.animation_leave_out_to_left,
										R.anim.enter_from_left,
										R.anim.out_to_right);
						HashtagActivity name = new HashtagActivity();
						Bundle b = new Bundle();
						try {

							b.putString("singlepost", jsonListhash.get(i)
									.toString());
						} catch (Exception e) {

							e.printStackTrace();
						}
						name.setArguments(b);
						fragmentTransaction.replace(
								((ViewGroup) fragmentView.getParent()).getId(),
								name);
						fragmentTransaction.addToBackStack("singlepost");

						// Commit the changes to become visible
						fragmentTransaction.commit();
					}
				});
				holder.tvUserName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction()
								.setCustomAnimations(
										R.anim.animation_enter_from_right,
										R.anim.animation_leave_out_to_left,
										R.anim.enter_from_left,
										R.anim.out_to_right);
						HashtagActivity name = new HashtagActivity();
						Bundle b = new Bundle();
						try {

							b.putString("singlepost", jsonListhash.get(i)
									.toString());
						} catch (Exception e) {

							e.printStackTrace();
						}
						name.setArguments(b);
						fragmentTransaction.replace(R.id.framelayoutinner,
								name);
						fragmentTransaction.addToBackStack("singlepost");

						// Commit the changes to become visible
						fragmentTransaction.commit();
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return row;
		}

		private class ViewHolder {
			ImageView imgProfile;
			TextView tvName, tvUserName;
			RelativeLayout left;
			Button btnFollowing;

		}

		/**
		 * Points the adapter at the given list and redraws; getCount and getView read this field,
		 * so the swap takes effect even though the ArrayAdapter base was built with the original
		 * list.
		 */
		public void notifyDataSetChanged(ArrayList<JSONObject> jsonList2) {
			jsonListhash = jsonList2;
			notifyDataSetChanged();
		}

	}

	/**
	 * Draws channels with row_channels; the button runs SubscribeChannel or showsubscribe by
	 * is_sub, and the picture comes from image_url or image per item.
	 */
	private class MyAdapter extends ArrayAdapter<JSONObject> {

		ArrayList<JSONObject> jsonList;
		Context con;

		public MyAdapter(Context context, int resource,
				ArrayList<JSONObject> objects) {
			super(context, resource, objects);
			con = context;
			jsonList = objects;

			Utils.write("JSON LIST : " + jsonList);
		}

		@Override
		public int getCount() {
			return jsonList.size();
		}

		@Override
		public View getView(final int i, final View view, ViewGroup viewGroup) {
			View row = view;
			ViewHolder holder = null;
			if (row == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(R.layout.row_channels, viewGroup, false);
				holder = new ViewHolder();
				holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
				holder.tvName = (TextView) row.findViewById(R.id.tvName);
				holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
				holder.btnFollowing = (Button) row
						.findViewById(R.id.btnFollowing);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			final ViewHolder finalHolder = holder;

			holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("No".equalsIgnoreCase(jsonList.get(i).getString(
								"is_sub"))) {
							if (cd.isConnectingToInternet()) {

								new SubscribeChannel(jsonList.get(i).getString(
										"id"), jsonList, i,
										finalHolder.btnFollowing).execute();
							} else {
								Utils.showToast(getActivity(),
										"No Network Connection.");
							}
						} else {

							showsubscribe(i, view, finalHolder.btnFollowing,
									jsonList);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			try {
				// Same rule as the trending rows: only "No", ignoring case, shows the grey
				// Subscribe state, and every branch sets text, background and colour for recycled
				// rows.
				if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_sub"))) {
					holder.btnFollowing.setTextColor(getResources().getColor(
							R.color.subscribed_color));
					holder.btnFollowing
							.setBackgroundResource(R.drawable.roundedgrey);
					holder.btnFollowing.setText("Subscribe");
				} else {
					holder.btnFollowing
							.setBackgroundResource(R.drawable.rounded_button);
					holder.btnFollowing.setTextColor(getResources().getColor(
							R.color.white_color));
					holder.btnFollowing.setText("Subscribed");
				}
				holder.tvUserName.setText(jsonList.get(i).getString("Name"));

				// image_url wins when present and non-empty, then image, then the placeholder; for
				// an item {"image_url":"", "image":"x.png"} the first test fails on the empty
				// string and x.png is loaded.
				if (jsonList.get(i).has("image_url")
						&& !TextUtils.isEmpty(jsonList.get(i).getString(
								"image_url"))) {
					Utils.write("IMAGE URL : "
							+ jsonList.get(i).getString("image_url"));
					DownloadImageTask.loadImageFromURL(context, jsonList.get(i)
							.getString("image_url"), holder.imgProfile,
							R.drawable.oval_bg);
				} else if (jsonList.get(i).has("image")
						&& !TextUtils.isEmpty(jsonList.get(i).getString(
								"image"))) {
					Utils.write("IMAGE URL : "
							+ jsonList.get(i).getString("image"));
					DownloadImageTask.loadImageFromURL(context, jsonList.get(i)
							.getString("image"), holder.imgProfile,
							R.drawable.oval_bg);
				} else {
					// Setting the placeholder explicitly stops a recycled row from showing the
					// previous item's picture.
					holder.imgProfile.setImageResource(R.drawable.oval_bg);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Utils.hideSoftKeyboardOne(getActivity());
					}
				});

				holder.imgProfile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction()
								.setCustomAnimations(
										R.anim.animation_enter_from_right,
										R.anim.animation_leave_out_to_left,
										R.anim.enter_from_left,
										R.anim.out_to_right);
						ChannelPostActivity name = new ChannelPostActivity();
						Bundle b = new Bundle();
						try {

							b.putString("singlepost", jsonList.get(i)
									.toString());
						} catch (Exception e) {

							e.printStackTrace();
						}
						name.setArguments(b);
						// Both channel taps here replace the container holding fragmentView,
						// unlike the search adapter, which uses R.id.framelayoutinner for
						// channels.
						fragmentTransaction.replace(
								((ViewGroup) fragmentView.getParent()).getId(),
								name);
						fragmentTransaction.addToBackStack("singlepost");

						// Commit the changes to become visible
						fragmentTransaction.commit();
					}
				});
				holder.tvUserName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction()
								.setCustomAnimations(
										R.anim.animation_enter_from_right,
										R.anim.animation_leave_out_to_left,
										R.anim.enter_from_left,
										R.anim.out_to_right);
						ChannelPostActivity name = new ChannelPostActivity();
						Bundle b = new Bundle();
						try {

							b.putString("singlepost", jsonList.get(i)
									.toString());
						} catch (Exception e) {

							e.printStackTrace();
						}
						name.setArguments(b);
						fragmentTransaction.replace(
								((ViewGroup) fragmentView.getParent()).getId(),
								name);
						fragmentTransaction.addToBackStack("singlepost");

						// Commit the changes to become visible
						fragmentTransaction.commit();
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return row;
		}

		/**
		 * Same swap-and-redraw as the trending adapter: getCount and getView switch to the given
		 * list.
		 */
		public void notifyDataSetChanged(ArrayList<JSONObject> jsonList1) {
			jsonList = jsonList1;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			ImageView imgProfile;
			TextView tvName, tvUserName;
			Button btnFollowing;

		}
	}

	/**
	 * Loads the default lists by posting only the saved userid to URL.SEARCHCHANNEL and reading
	 * the data_channel and data_hashtag arrays from a success response.
	 */
	private class SearchResults extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSearching = true;
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));

			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.SEARCHCHANNEL);
			return SimpleHTTPConnection.sendByPOST(URL.SEARCHCHANNEL,
					nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);
			// Called before any parsing, so the pull-to-refresh indicator stops even when the
			// response cannot be parsed.
			scroll_view.onRefreshComplete();
			// pageSearch stays 1 in this class, so every load clears the local lists and the
			// activity cache before adding the new items. The cache counts as loaded only once a
			// response succeeds, so after a failed one the next instance loads again.
			if (pageSearch == 1) {
				jsonList.clear();
				jsonListhash.clear();
				homeActivity.jsonList_news.clear();
				homeActivity.jsonListhash_news.clear();
				homeActivity.is_news_loaded = false;

			}

			try {
				JSONObject response = new JSONObject(result);
				if (response.getString("status").equalsIgnoreCase("success")) {
					homeActivity.is_news_loaded = true;
					// Success switches back from search results to the default lists, which also
					// covers returning here after the search box is emptied.
					linear_layout_search.setVisibility(View.GONE);
					linear_layout.setVisibility(View.VISIBLE);
					mNoRecordTextView.setVisibility(View.GONE);
					JSONArray data = response.getJSONArray("data_channel");
					// Both arrays are fetched before any item is added, so a response missing
					// either key adds nothing to either list.
					JSONArray datahash = response.getJSONArray("data_hashtag");
					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							jsonList.add(data.getJSONObject(i));

						}
						// addAll copies the element references, so HomeActivity's list and
						// jsonList hold the same JSONObject items, and an is_sub written by a
						// subscribe task shows in both.
						homeActivity.jsonList_news.addAll(jsonList);
						myAdapter = new MyAdapter(context, 0, jsonList);
						list_items2.setAdapter(myAdapter);

					}
					// An empty data_hashtag leaves list_items1 with whatever adapter it already
					// had, while the hashtag list behind it was cleared above.
					if (datahash.length() > 0) {
						for (int i = 0; i < datahash.length(); i++) {
							jsonListhash.add(datahash.getJSONObject(i));

							Utils.write("hashtag==" + jsonListhash);

						}
						homeActivity.jsonListhash_news.addAll(jsonListhash);
						myAdapterTrending = new MyAdapterTrending(context, 0,
								jsonListhash);
						list_items1.setAdapter(myAdapterTrending);

					} else {
						topchannel.setVisibility(View.GONE);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getActivity() returns null once the fragment is detached, which can happen while the
			// request is out, so the header is set only while still attached.
			if ((HomeActivity) getActivity() != null) {
				((HomeActivity) getActivity()).setHeader("Search");
			}
			// Dismissed on every path, after parse failures as well, matching the show in
			// onPreExecute.
			dialog.dismiss();
		}
	}
}
