/*
 * Shows a connections screen with three tabs (following, followers and new connections) whose
 * content fragments take turns in the framelayoutconnection container. Creating the view first
 * finds all views, then wires the tab clicks and opens the following tab; findView must run first
 * because the later steps use its fields. Each tab method restyles all three tabs so exactly one
 * looks pressed, then replaces the container without adding to the back stack. The header bar
 * belongs to the hosting activity, which is cast to HomeActivity.
 */
package com.enterprise.givo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.GivoApplication;
import common.Utils;

public class ConnectionFragment extends Fragment implements View.OnClickListener {
    String msgsearch,name;
    
	LinearLayout followingLl,followersLl,newConnectionLl;

	TextView followingTv,followersTv,connectionTv;
    public TextView headertext;
    ImageView back_btn,tickright,filtericon,exclamation;
    RelativeLayout relativeLayoutleftbackbtn,relativeLayoutright;
	View rootview;
    HomeActivity home;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootview = inflater.inflate(R.layout.suggestion_follow, container, false);

		findView();

        GivoApplication.setScreen("Connections View");
		onClick();
		followingFrag();
    	// A saved new_follower value of "1" shows the badge on the new connections tab; any other
    	// value, including the default empty string, hides it.
    	if(Utils.getSavedPreferences(getActivity(),"new_follower","").equalsIgnoreCase("1" )){
            exclamation.setVisibility(View.VISIBLE);
        }else{
            exclamation.setVisibility(View.GONE);
        }
		return rootview;
	}

	private void onClick() {

		followersLl.setOnClickListener(this);
		followingLl.setOnClickListener(this);
		newConnectionLl.setOnClickListener(this);

	}
	
	private void findView() {
        // The cast throws if the hosting activity is not a HomeActivity.
        home=(HomeActivity)getActivity();

        // These views are looked up in the activity rather than in rootview, because the header
        // bar sits outside this fragment. Here the back button is shown and wired, while the tick
        // and filter icons are hidden.
        tickright=(ImageView)getActivity().findViewById(R.id.tickright);
        filtericon=(ImageView)getActivity().findViewById(R.id.filtericon);
        back_btn=(ImageView)getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        tickright.setVisibility(View.GONE);
        filtericon.setVisibility(View.GONE);
        home.setHeader("Connections");
        back_btn.setOnClickListener(this);

        exclamation=(ImageView)rootview.findViewById(R.id.exclamation);
        
		// Tab views come from rootview, so findView only works after the layout has been inflated.
		followingLl = (LinearLayout) rootview.findViewById(R.id.followingLl);
		followersLl = (LinearLayout) rootview.findViewById(R.id.followersLl);
		newConnectionLl = (LinearLayout) rootview.findViewById(R.id.newConnectionLl);

		followingTv = (TextView) rootview.findViewById(R.id.followingTv);
		followersTv = (TextView) rootview.findViewById(R.id.followersTv);
		connectionTv = (TextView) rootview.findViewById(R.id.connectionTv);


	}
	@Override
	public boolean getUserVisibleHint() {
		Utils.write("ingetvisible++");
		return super.getUserVisibleHint();


	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.followingLl:
			Utils.hideSoftKeyboardOne(getActivity());
			
            followingFrag();
			
			
			break;
			
		case R.id.followersLl:

			Utils.hideSoftKeyboardOne(getActivity());
			followersFrag();


			break;


			
		case R.id.newConnectionLl:
			Utils.hideSoftKeyboardOne(getActivity());
            // Only the badge view is hidden; the new_follower preference is not changed here, so
            // while it still reads "1" the badge shows again the next time the view is created.
            exclamation.setVisibility(View.GONE);
			newFrag();



			break;
        case R.id.back_btn:
            onBackPressed();
            break;

            

		}

	}//end onClick

	
	public void followingFrag()
	{
		
		// The pressed tab gets its pressed drawable and white text, and the other two get their
		// unpressed drawables and background-coloured text; followersFrag and newFrag do the same
		// for their own tab.
		followingLl.setBackground(getResources().getDrawable(R.drawable.news_pressed));
        followersLl.setBackground(getResources().getDrawable(R.drawable.charity_unpressed));
        newConnectionLl.setBackground(getResources().getDrawable(R.drawable.new_connection));
		followingTv.setTextColor(getResources().getColor(R.color.color_white));
        followersTv.setTextColor(getResources().getColor(R.color.color_bg));
        connectionTv.setTextColor(getResources().getColor(R.color.color_bg));

		FragmentManager fragmentManager1=getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction1=fragmentManager1.beginTransaction();
		FollowingFrag charity=new FollowingFrag();
		// Not added to the back stack, so switching tabs leaves no back stack entries and Back
		// never steps through tabs.
		fragmentTransaction1.replace(R.id.framelayoutconnection, charity);
		fragmentTransaction1.commit();

	}
	
	public void followersFrag()
	{
		
	    followingLl.setBackground(getResources().getDrawable(R.drawable.news_unpressed));
        newConnectionLl.setBackground(getResources().getDrawable(R.drawable.new_connection));
        followersLl.setBackground(getResources().getDrawable(R.drawable.charity_pressed));
        followersTv.setTextColor(getResources().getColor(R.color.color_white));
        followingTv.setTextColor(getResources().getColor(R.color.color_bg));
        connectionTv.setTextColor(getResources().getColor(R.color.color_bg));



		FragmentManager fragmentManager2=getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction2=fragmentManager2.beginTransaction();
		FollowersFrag people=new FollowersFrag();
		fragmentTransaction2.replace(R.id.framelayoutconnection, people);
		fragmentTransaction2.commit();

	}
	
	public void newFrag()
	{ followingLl.setBackground(getResources().getDrawable(R.drawable.news_unpressed));
        followersLl.setBackground(getResources().getDrawable(R.drawable.charity_unpressed));
        newConnectionLl.setBackground(getResources().getDrawable(R.drawable.new_connection_pressed));
        connectionTv.setTextColor(getResources().getColor(R.color.color_white));
        followingTv.setTextColor(getResources().getColor(R.color.color_bg));
        followersTv.setTextColor(getResources().getColor(R.color.color_bg));

		FragmentManager fragmentManager3=getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction3=fragmentManager3.beginTransaction();
		NewConnectionsFrag suggested=new NewConnectionsFrag();
		fragmentTransaction3.replace(R.id.framelayoutconnection, suggested);
		fragmentTransaction3.commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.write("onResumeConnection====");
		// Sets the shared header title again each time the fragment resumes, not only when its
		// view is created.
		home.setHeader("Connections");

	}
    public void onBackPressed() {

        // With an empty back stack nothing happens; otherwise the back button is hidden and the
        // top entry is popped.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            back_btn.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

}
