/*
 * Settings screen that fills name, username, password and currency labels from saved preferences,
 * opens edit screens, and links or unlinks Facebook and Twitter accounts. Linking Facebook runs
 * LoginToSocial for a result, reads the friend ids from the Graph API, then posts them with
 * LoginFBAsync. Linking Twitter clicks the hidden SDK login button, fetches followed users with a
 * custom Retrofit service, then posts them with LinkTwitter. Unlinking goes through a confirmation
 * dialog and FbUnlik. The "linkf" and "linkt" preferences, the notfacebook flag and the id lists
 * are the state these steps share, and each async result updates both the icons and those
 * preferences.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.annotations.SerializedName;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import common.ConnectionDetector;
import common.Constants;
import common.GivoApplication;
import common.LoginToSocial;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * One onClick handles the edit rows, the Facebook icon and the back button by view id; the Twitter
 * icon has its own listener.
 */
public class GeneralInformationFragment extends Fragment implements OnClickListener{
	TextView editname,editusername;
	TextView leftname,leftusername;
	TextView passtextview;
	Activity context;
	ImageView back_btn;
	TextView header_text;
	TextView editcurrency;
	/**
	 * Static, so the values outlive a single fragment instance; in this class they are only read
	 * and logged.
	 */
	static String nametext,usernametext,passtext;
	TextView editpassword;
	public static String setcurrency;
	/**
	 * Public and static, so the label can be reached without a reference to this fragment; it is
	 * reassigned on each onCreateView, so it points at the most recently created view.
	 */
	public static TextView setcurrencyhere;
	private String facebookId;
	/**
	 * Stays null until the first Graph friends response arrives; LoginFBAsync checks for null
	 * before reading it.
	 */
	private ArrayList<String> arrFacebookId;
	private String name,last_name,First_name,email,birthdate,gender;
	ImageView loginFBBtn;
	/**
	 * True while Facebook is not linked, which makes the icon start a login instead of the unlink
	 * dialog; set from "linkf" in onCreateView and flipped by LoginFBAsync and FbUnlik on success.
	 */
	boolean notfacebook=true;
	/**
	 * Tap guard for the unlink dialog, cleared by a delayed Handler one second after the dialog is
	 * shown.
	 */
	private boolean isShowingFBDialog;
	ConnectionDetector cd;
	ImageView twitterBtn;
	/**
	 * SDK login button that is clicked from code by twitterBtn; it also needs the activity results
	 * forwarded to it to finish the OAuth flow.
	 */
	private TwitterLoginButton btntwitter;
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	HomeActivity homeActivity;
	/**
	 * Built in the friends/list callback before LinkTwitter starts, so LinkTwitter always sees a
	 * filled list.
	 */
	private ArrayList<String> arrId;
	/**
	 * First set from the numeric session id, then possibly replaced by idStr when getUserData's
	 * async callback returns; whichever value is set when LinkTwitter runs is the one sent.
	 */
	private String twitterUserId;
	Long userid;
	String username;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.generalinformation, container, false);

		// Fabric is started with the Twitter kit before the login button gets its callback, and
		// this repeats on every view creation.
		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		Fabric.with(getActivity(), new Twitter(authConfig));

		editname = (TextView) view.findViewById(R.id.editname);
		context = getActivity();
		// Stays null when the host is another activity; every use below checks for null first.
		if (getActivity() instanceof HomeActivity) homeActivity = (HomeActivity) getActivity();
		editusername = (TextView) view.findViewById(R.id.editusername);
		leftname = (TextView) view.findViewById(R.id.leftname);
		passtextview = (TextView) view.findViewById(R.id.passtext);
		// The back button and header are looked up in the activity's layout, not in this
		// fragment's view, so they are the host's shared header.
		back_btn = (ImageView)getActivity(). findViewById(R.id.back_btn);
		header_text = (TextView) getActivity().findViewById(R.id.header_text);
		header_text.setText("General Information");

		leftusername = (TextView) view.findViewById(R.id.leftusername);
		editpassword = (TextView) view.findViewById(R.id.editpassword);
		btntwitter = (TwitterLoginButton) view.findViewById(R.id.btntwitter);
		editcurrency= (TextView) view.findViewById(R.id.editherecurrency);
		setcurrencyhere= (TextView) view.findViewById(R.id.set_currency);
		loginFBBtn = (ImageView) view.findViewById(R.id.loginFBBtn);
		cd = new ConnectionDetector(getActivity());

		editname.setOnClickListener(this);
		editusername.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		editpassword.setOnClickListener(this);
		editcurrency.setOnClickListener(this);
		loginFBBtn.setOnClickListener(this);
		back_btn.setOnClickListener(this);



		Utils.write("NAMETEXT"+GeneralInformationFragment.nametext);
		Utils.write("NAMETEXT"+GeneralInformationFragment.usernametext);

		leftname.setText(Utils.getSavedPreferences(getActivity(), "fullname", ""));
		leftusername.setText(Utils.getSavedPreferences(getActivity(), "username", ""));
		passtextview.setText(passtext);
		// The saved "PASSWORD" preference replaces the text set just before, so the preference
		// value is what gets shown.
		passtextview.setText(Utils.getSavedPreferences(getActivity(), "PASSWORD", ""));


		GivoApplication.setScreen("General Information View");
		Utils.write("SETCURRENCYLISTING"+setcurrency);
		setcurrencyhere.setText(Utils.getSavedPreferences(context, Utils.Currency, ""));

		Utils.write("FACEBOOK LINK : "+ Utils.getSavedPreferences(getActivity(), "linkf", ""));

		// The comparison ignores case, so the "Yes" that LoginFBAsync saves matches "YES"; a
		// missing key gives "" and the grey icon.
		if(Utils.getSavedPreferences(getActivity(), "linkf", "").equalsIgnoreCase("YES")){
			Utils.write("FBBBBBBBBBB=====");
			loginFBBtn.setImageResource(R.drawable.facebookt);
		}else{
			loginFBBtn.setImageResource(R.drawable.fb_grey);
			Utils.write("FBBBBBBBBBB=====ElseCase1");
		}


		// Runs when the SDK login started by btntwitter.performClick() finishes; success stores
		// the session, then fetches the account data and the followed users.
		btntwitter.setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {

				// Do something with result, which provides a TwitterSession for making API calls
				session = result.data;

				// get the username of the logged in user
				username = session.getUserName();

				// get the user id of the user
				userid = session.getUserId();

				TwitterAuthToken authToken = session.getAuthToken();
				String token = authToken.token;
				String secret = authToken.secret;
				String msg = "@" + session.getUserName() + " logged in! (#" + session.getUserId() + ")";

				// Gives LinkTwitter an id even when the verifyCredentials call in getUserData has
				// not returned yet.
				twitterUserId = String.valueOf(userid);
				getUserData();
				MyTwitterApiClient customApiClient = new MyTwitterApiClient(session);
				CustomService customService = customApiClient.getCustomService();

				// Looks up friends/list by user_id with the screen name left null, skipping
				// statuses, including entities and asking for up to 100 users, so larger accounts
				// send only the first 100 ids.
				customService.show(userid, null, true, true, 100, new Callback<Followers>() {
					@Override
					public void success(Result<Followers> result) {
						// Collect the ids of the followed users and link them
						Log.i("Get success", result.data.users.size()+"");

						// A new list on each success, so a second login replaces the earlier ids
						// instead of adding to them.
						arrId = new ArrayList<String>();
						for(int i=0;i<result.data.users.size();i++)
						{
							arrId.add(result.data.users.get(i).idStr); 
						}
						Utils.write("FOLLOWERSSSSSS"+String.valueOf(arrId));
						// The link request is started only from this success path; when
						// friends/list fails, no link request is sent.
						new LinkTwitter().execute();

					}

					@Override
					public void failure(TwitterException exception) {

					}

				});
			}

			@Override
			public void failure(TwitterException e) {
				Toast.makeText(getActivity(), "Login with Twitter failure", Toast.LENGTH_SHORT).show();
			}
		});

		twitterBtn = (ImageView) view.findViewById(R.id.twitterBtn);
		Utils.write("twitterlink===="+ Utils.getSavedPreferences(getActivity(), "linkt", ""));
		if(Utils.getSavedPreferences(getActivity(), "linkt", "").equalsIgnoreCase("YES")){
			twitterBtn.setImageResource(R.drawable.twittert);
		}else{
			twitterBtn.setImageResource(R.drawable.twitter_grey);
		}

		twitterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A linked account (saved "linkt" equal to "YES" ignoring case) gets the unlink
				// dialog; otherwise the hidden SDK button starts the Twitter login.
				if(Utils.getSavedPreferences(getActivity(), "linkt", "").equalsIgnoreCase("YES")){

					showTwitter();
				}else{
					btntwitter.performClick();		
				}
			}
		});

		Utils.write("=====ifCase"+Utils.getSavedPreferences(getActivity(), "linkf", ""));
		// Repeats the check at the top of the method and also sets notfacebook, which onClick uses
		// to choose between linking and unlinking; for example, a saved "No" gives true and the
		// grey icon.
		if("Yes".equalsIgnoreCase(Utils.getSavedPreferences(getActivity(), "linkf", ""))){
			notfacebook = false;
			loginFBBtn.setImageResource(R.drawable.facebookt);
			Utils.write("======IFFBBLueCase2If");

		}else{
			notfacebook = true;
			loginFBBtn.setImageResource(R.drawable.fb_grey);
			Utils.write("======ElseFbjdjdjdFBCase2");
		}

		return view;
	}

	/**
	 * Same confirmation layout as showFacebook, but tapping Unlink leaves this dialog open while
	 * FbUnlik runs with "facebook".
	 */
	public void showdialog(){
		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(R.layout.logout_dialog);
		final TextView doneTv = (TextView)builder.findViewById(R.id.doneTv);
		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		titleTv.setText("Unlink Facebook Account?");
		doneTv.setText("Unlink");
		cancelTv.setText("Cancel");

		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});
		doneTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cd.isConnectingToInternet())
				{
					new FbUnlik().execute("facebook");
				}else{
					Utils.showCustomToastInCenter(getActivity(), getString(R.string.network_check));
				}
			}
		});
		builder.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editname:

			// Each edit row replaces the content of framelayout and adds itself to the back stack,
			// so onBackPressed's popBackStack returns to this screen.
			FragmentManager fragmentManager13 = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction13 = fragmentManager13.beginTransaction();
			SettingNameEnter settingenter = new SettingNameEnter();
			Bundle bundle = new Bundle();
			// The "message" argument tells SettingNameEnter which field to edit: "name" here,
			// "username" in the next case.
			bundle.putString("message", "name");
			settingenter.setArguments(bundle);
			fragmentTransaction13.replace(R.id.framelayout, settingenter);
			fragmentTransaction13.addToBackStack("SettingNameEnter");
			fragmentTransaction13.commit();
			break;

		case R.id.editusername:
			FragmentManager fragmentManager131 = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction131 = fragmentManager131.beginTransaction();
			SettingNameEnter settingenter1 = new SettingNameEnter();
			Bundle b = new Bundle();
			b.putString("message", "username");
			settingenter1.setArguments(b);
			fragmentTransaction131.replace(R.id.framelayout, settingenter1);
			fragmentTransaction131.addToBackStack("SettingNameEnter");
			fragmentTransaction131.commit();
			break;



		case R.id.editpassword:
			Utils.write("inedit++++++++++++=");
			FragmentManager fragmentManager13new = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransactionnew13 = fragmentManager13new.beginTransaction();
			SettingPasswordNew settingentername = new SettingPasswordNew();
			Bundle b1 = new Bundle();
			b1.putString("editPassword", "editPassword");
			settingentername.setArguments(b1);
			fragmentTransactionnew13.replace(R.id.framelayout, settingentername);
			fragmentTransactionnew13.addToBackStack("SettingPassword");
			fragmentTransactionnew13.commit();
			break;
		case R.id.editherecurrency:
			Utils.write("ineditcurrencyy++++++++++++=");
			FragmentManager fragmentManager131currency = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction131currency = fragmentManager131currency.beginTransaction();
			CurrencyListingFragment currencylisting = new CurrencyListingFragment();
			fragmentTransaction131currency.replace(R.id.framelayout, currencylisting);
			fragmentTransaction131currency.addToBackStack(null);
			fragmentTransaction131currency.commit();
			break;

		case R.id.loginFBBtn:
			// When not linked, opens LoginToSocial for a result under REQUEST_CODE_LOGIN_FB;
			// onActivityResult picks that result up.
			if(notfacebook){

				Utils.write("======FacebookLink");
				Intent intentLogin = new Intent(getActivity(), LoginToSocial.class);
				startActivityForResult(intentLogin, Constants.REQUEST_CODE_LOGIN_FB);
			}
			else
			{
				Utils.write("======FacebookUnlink");
				// The flag is set right after the dialog is shown and cleared 1000 ms later, so a
				// second tap within that second opens no second dialog.
				if (!isShowingFBDialog) {
					showFacebook();
					isShowingFBDialog = true;
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							isShowingFBDialog = false;
						}
					}, 1000);
				}
			}
			break;
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Utils.write("==requestCode"+ requestCode+ "==resultCode"+ resultCode+ "==data"+data);

		Activity activity = getActivity();

		// Only a successful Facebook login is handled here; every other result, a cancelled
		// Facebook login included, goes to the Twitter button.
		if (resultCode == activity.RESULT_OK
				&& requestCode == Constants.REQUEST_CODE_LOGIN_FB) {
			Utils.write("============social_id"+ data.getStringExtra("social_id"));


			try {
				// An empty social_id leaves any earlier facebookId unchanged.
				if (!TextUtils.isEmpty(data.getStringExtra("social_id"))) {
					facebookId = data.getStringExtra("social_id");
				}

				// A missing birthday becomes the literal "YYYY/MM/DD"; the other missing fields
				// become empty strings.
				if (TextUtils.isEmpty(data.getStringExtra("birthday"))) {
					birthdate = "YYYY/MM/DD";
				}else{
					birthdate = data.getStringExtra("birthday");
				}

				if(!TextUtils.isEmpty(data.getStringExtra("gender"))){
					gender = data.getStringExtra("gender");
				}else{
					gender="";
				}

				if(!TextUtils.isEmpty(data.getStringExtra("name"))){
					name = data.getStringExtra("name");
				}else{
					name="";
				}

				if(!TextUtils.isEmpty(data.getStringExtra("last_name"))){
					last_name = data.getStringExtra("last_name");
				}else{
					last_name="";
				}

				if(!TextUtils.isEmpty(data.getStringExtra("first_name"))){

					First_name = data.getStringExtra("first_name");
				}else{
					First_name="";
				}

				if(!TextUtils.isEmpty(data.getStringExtra("email"))){
					email = data.getStringExtra("email");
				}else{
					email="";
				}


				Utils.write("name===="+name+"First_name==="+First_name+"last_name===="+last_name
						+"facebookId==="+facebookId+"birthdate===="+birthdate+"email===="+email);

				// Of the values read above, only facebookId is used later, by LoginFBAsync; the
				// rest are only logged.
				loadFacebookFriends();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The Twitter SDK needs this forwarded result to complete its login and call the
			// callback set in onCreateView.
			btntwitter.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Set in the login callback and read by getUserData, so getUserData must run only after a
	 * login success.
	 */
	TwitterSession session;

	/**
	 * Twitter unlink confirmation; Yes closes the dialog first, then sends FbUnlik with "twitter",
	 * or shows the network toast when offline.
	 */
	public void showTwitter(){

		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(R.layout.logout_dialog);
		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		final TextView doneTv = (TextView)builder.findViewById(R.id.doneTv);
		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		titleTv.setText("Unlink Twitter?");
		doneTv.setText("Yes");
		cancelTv.setText("Cancel");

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
				if(cd.isConnectingToInternet())
				{
					new FbUnlik().execute("twitter");
				}else{
					Utils.showCustomToastInCenter(getActivity(),getString(R.string.network_check));
				}
			}
		});


		builder.show();


	}

	/**
	 * Facebook unlink confirmation with the same flow as showTwitter, sending "facebook" instead.
	 */
	public void showFacebook(){

		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(R.layout.logout_dialog);
		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		final TextView doneTv = (TextView)builder.findViewById(R.id.doneTv);
		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		titleTv.setText("Unlink Facebook?");
		doneTv.setText("Yes");
		cancelTv.setText("Cancel");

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
				if(cd.isConnectingToInternet())
				{
					new FbUnlik().execute("facebook");
				}else{
					Utils.showCustomToastInCenter(getActivity(),getString(R.string.network_check));
				}
			}
		});


		builder.show();


	}

	/**
	 * Calls verifyCredentials with include_entities true and skip_status false, asynchronously; on
	 * success it stores user.idStr in twitterUserId and in the "twitterid" preference, and a
	 * failure is ignored.
	 */
	void getUserData() {
		Twitter.getApiClient(session).getAccountService().verifyCredentials(Boolean.valueOf(true), Boolean.valueOf(false), new Callback<User>() {
			@Override
			public void success(Result<User> userResult) {
				User user = userResult.data;
				try {
					Log.d("imageurl", user.profileImageUrl);
					Log.d("name",user.name );

					// Log.d throws on a null message, which the catch absorbs; so a null
					// profileImageUrl or name stops before the id is saved, while a null
					// description or createdAt does not.
					twitterUserId = user.idStr;

					Utils.savePreferences(getActivity(),"twitterid", twitterUserId);


					Log.d("des", user.description);

					Log.d("friends ",String.valueOf(user.followersCount));

					Log.d("createdAt",user.createdAt);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void failure(TwitterException e) {

			}
		});
	}

	/**
	 * Gson model for the friends/list response; only the "users" array is mapped.
	 */
	public class Followers {
		@SerializedName("users")
		public final List<User> users;

		public Followers (List<User> users) {
			this.users = users;
		}
	}

	// CUSTOM SERVICE INTERFACE
	interface CustomService {
		/**
		 * Retrofit 1 interface method with a Callback parameter, so the call runs in the
		 * background and delivers its result to the callback.
		 */
		@GET("/1.1/friends/list.json")
		void show(@Query("user_id") Long id,
				@Query("screen_name") String screenName,
				@Query("skip_status") Boolean skipStatus,
				@Query("include_user_entities") Boolean includeEntities,
				@Query("count") Integer count,
				Callback<Followers> cb);
	}

	// CUSTOM CLIENT
	class MyTwitterApiClient extends TwitterApiClient {
		/**
		 * Binds the client to the logged-in session so requests are signed with its token.
		 */
		public MyTwitterApiClient(TwitterSession session) {
			super(session);
		}

		/**
		 * Provide CustomService with defined endpoints
		 */
		public CustomService getCustomService() {
			return getService(CustomService.class);
		}
	}

	private void loadFacebookFriends() {
		Utils.write("hhhhhhhhhhhhhhhhhh");
		// The SDK is started before reading the current token, since LoginToSocial may have stored
		// it.
		FacebookSdk.sdkInitialize(getActivity());
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A missing or expired token shows "Please login" and sends no link request.
		if (accessToken != null && !accessToken.isExpired()) {
			GraphRequest request = GraphRequest.newGraphPathRequest(
					accessToken,
					"/me/friends",
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							try {
								// A null raw response or a body without "data" ends the callback
								// silently, so no link request is sent.
								if (response.getRawResponse() == null)
									return;
								JSONObject jsonObject = new JSONObject(response.getRawResponse());
								JSONArray arr = jsonObject.optJSONArray("data");
								if (arr == null)
									return;


								// Recreated per response; an exception partway through still
								// leaves the ids read so far, but LoginFBAsync is then not
								// started.
								arrFacebookId = new ArrayList<String>();
								Utils.write("==response"+jsonObject.optJSONArray("data"));
								for(int i=0;i<arr.length();i++){

									JSONObject obj = arr.getJSONObject(i);
									arrFacebookId.add(obj.getString("id"));

								}

								// Connectivity is checked again here because this callback arrives
								// some time after the login.
								if(cd.isConnectingToInternet())
								{
									new LoginFBAsync().execute();
								}else{
									Utils.showCustomToast(getActivity(),R.string.network_check);
								}

							} catch (JSONException e) {
								e.printStackTrace();

							}
						}
					});
			Bundle parameters = new Bundle();
			// Only ids are requested, with a limit of 5000 on a single page; further pages are not
			// read.
			parameters.putString("fields", "id");
			parameters.putString("limit", "5000");
			request.setParameters(parameters);
			request.executeAsync();

		} else {
			Toast.makeText(getActivity(), "Please login", Toast.LENGTH_LONG).show();
			Utils.write("Please login");
		}
	}

	public void onBackPressed() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override    
	public void onResume() {

		super.onResume();

		getActivity().setTitle("General Information");
	}


	/**
	 * Posts the saved "userid", twitterUserId and one indexed field per followed id; for example
	 * ids "12" and "34" become twitter_arr[0]=12 and twitter_arr[1]=34.
	 */
	private class LinkTwitter extends AsyncTask<String, Void, String> {
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait...");
			pdialog.setCancelable(false);

			pdialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<>();

			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
			nameValuePair.add(new BasicNameValuePair("username", twitterUserId));

			for(int i=0;i<arrId.size();i++){

				nameValuePair.add(new BasicNameValuePair("twitter_arr["+i+"]", arrId.get(i)));
			}


			Utils.write("NAMEVALUEPAIRSSFEEDBACK"+nameValuePair+URL.Twitter_Link);
			return SimpleHTTPConnection.sendByPOST(URL.Twitter_Link, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);

			try {
				// A null result, invalid JSON or a missing status throws; the exception is only
				// printed, and the dialog is still dismissed after the try.
				JSONObject response = new JSONObject(result);
				String status = response.getString("status");

				// The host flag is cleared whether or not linking succeeded, as long as a status
				// was read.
				if (homeActivity != null) homeActivity.isCharity_Profile_loaded = false;

				if (!status.equalsIgnoreCase("success")) {
					String msg = response.getString("message");
					Utils.showToast(getActivity(), msg);
				}
				else {
					// Saves "Yes", which the case-insensitive checks in onCreateView and the
					// Twitter listener accept as linked.
					twitterBtn.setImageResource(R.drawable.twittert);
					Utils.savePreferences(getActivity(), "linkt", "Yes");
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			pdialog.dismiss();
		}
	}	  
	/**
	 * Posts facebookId, the saved "userid" and the friend ids as fb_arr[i] fields to the Facebook
	 * link endpoint; its result handling matches LinkTwitter's but updates the Facebook icon and
	 * flag.
	 */
	private class LoginFBAsync extends AsyncTask<String, Void, String> {

		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait...");
			pdialog.setCancelable(false);

			pdialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<>();

			nameValuePair.add(new BasicNameValuePair("fbid", facebookId));
			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));

			// The friend list is null if no Graph response has filled it, in which case only the
			// two ids are sent.
			if(arrFacebookId!=null){

				for(int i=0;i<arrFacebookId.size();i++){


					nameValuePair.add(new BasicNameValuePair("fb_arr["+i+"]", arrFacebookId.get(i))); 
				}
			}

			Utils.write("NAMEVALUEPAIRSSFEEDBACK"+nameValuePair+URL.Facebook_Signup);
			return SimpleHTTPConnection.sendByPOST(URL.Facebook_Link, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);

			try {
				JSONObject response = new JSONObject(result);
				String status = response.getString("status");

				if (homeActivity != null) homeActivity.isCharity_Profile_loaded = false;

				if (!status.equalsIgnoreCase("success")) {
					String msg = response.getString("message");
					Utils.showToast(getActivity(), msg);
				}
				else {
					// Updating notfacebook together with the icon makes the next tap open the
					// unlink dialog rather than a new login.
					loginFBBtn.setImageResource(R.drawable.facebookt);
					notfacebook=false;
					Utils.savePreferences(getActivity(), "linkf","Yes");
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			pdialog.dismiss();
		}
	}

	/*Unlink twitter and facebook*/
	private class FbUnlik extends AsyncTask<String, Void, String> {

		ProgressDialog pdialog;
		/**
		 * Holds the media name for onPostExecute; it starts empty and is set in doInBackground
		 * before the request is sent.
		 */
		String str = "";

		@Override		
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait...");
			pdialog.setCancelable(false);

			pdialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
			// params[0] is "facebook" or "twitter", sent as "media" to pick which link the server
			// removes.
			str = params[0];
			nameValuePair.add(new BasicNameValuePair("media", params[0]));
			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));



			Utils.write("NAMEVALUEPAIRSSFEEDBACK"+nameValuePair+URL.Facebook_Signup);
			return SimpleHTTPConnection.sendByPOST(URL.Unlink, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);

			try {
				JSONObject response = new JSONObject(result);
				String status = response.getString("status");

				if (homeActivity != null) homeActivity.isCharity_Profile_loaded = false;

				// A failed status shows the server message and leaves icons and preferences
				// unchanged.
				if (!status.equalsIgnoreCase("success")) {
					Utils.showToast(getActivity(), response.getString("message"));
				} else if(str.equalsIgnoreCase("facebook")){ 
					Utils.write("===============IfCaseFbGrey");
					loginFBBtn.setImageResource(R.drawable.fb_grey);
					notfacebook=true;
					Utils.savePreferences(getActivity(), "linkf","No");
				}else{

					// Saving "No" makes the Twitter icon start a new login on its next tap.
					twitterBtn.setImageResource(R.drawable.twitter_grey);
					Utils.savePreferences(getActivity(), "linkt","No");

				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Runs after the try, so the progress dialog closes even when parsing fails.
			pdialog.dismiss();
		}
	}

}
