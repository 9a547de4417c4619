/*
 * Hosts two tabs inside one fragment, switching a child container between a FriendActivityfrag and
 * a FriendDonationfrag and restyling the two tab buttons to match. Each child fragment is created
 * once and kept in a field, and slected_frag records the one shown last, so when the view is
 * recreated the same tab and the same fragment instances come back. findView hides the activity's
 * shared toolbar icons and wires its back button, which pops the activity back stack.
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

public class FriendsActivity extends Fragment implements View.OnClickListener{

    View rootview;
    LinearLayout followingLl,newConnectionLl;
    /**
     * Tab shown last; onCreateView reads it to restore that tab, defaulting to the
     * FriendActivityfrag tab.
     */
    Fragment slected_frag;
    HomeActivity home;
    /**
     * Kept across view recreation so the FriendDonationfrag instance, with its adapter and page
     * count, survives tab switches.
     */
    FriendDonationfrag suggested;
    FriendActivityfrag charity;
    public TextView headertext;
    TextView followingTv,followersTv,connectionTv;
    RelativeLayout relativeLayoutleftbackbtn;
    RelativeLayout relativeLayoutright;
    ImageView tickright,filtericon,back_btn,exclamation;
    String name,msgsearch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview=inflater.inflate(R.layout.friends_activities_donation, container, false);
        findView();
        GivoApplication.setScreen("Friends View");

        home=(HomeActivity)getActivity();
        home.setHeader("Friends");

        // The tab is chosen before the click listeners are set, using the fields that findView has
        // just filled.
        if(slected_frag!=null&&slected_frag instanceof FriendActivityfrag) {
            followingFrag();
        }
        else if(slected_frag!=null&&slected_frag instanceof FriendDonationfrag) {
            newFrag();
        }
        else{
            followingFrag();
        }

        followingLl.setOnClickListener(this);
        newConnectionLl.setOnClickListener(this);

        return rootview;
    }

    private void findView(){

        home=(HomeActivity)getActivity();

        // These views belong to the activity layout, not this fragment, so they are looked up
        // through getActivity().
        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.GONE);
        tickright.setVisibility(View.GONE);
        filtericon.setVisibility(View.GONE);
        home.setHeader("Friends");

        back_btn.setOnClickListener(this);

        exclamation=(ImageView)rootview.findViewById(R.id.exclamation);
        followingLl=(LinearLayout)rootview.findViewById(R.id.followingLl);
        newConnectionLl=(LinearLayout)rootview.findViewById(R.id.newConnectionLl);
        followingTv=(TextView)rootview.findViewById(R.id.followingTv);
        followersTv=(TextView)rootview.findViewById(R.id.followersTv);
        connectionTv=(TextView)rootview.findViewById(R.id.connectionTv);
    }

    @Override
    public boolean getUserVisibleHint() {
        Utils.write("ingetvisible++");
        return super.getUserVisibleHint();
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.followingLl:
              Utils.hideSoftKeyboardOne(getActivity());
              followingFrag();
              break;
          case R.id.newConnectionLl:
              Utils.hideSoftKeyboardOne(getActivity());
              // Hides the exclamation badge once the donation tab is opened.
              exclamation.setVisibility(View.GONE);
              newFrag();
              break;

          case R.id.back_btn:
              onBackPressed();
              break;

          default:
              break;
      }
    }

    public void followingFrag(){
        followingLl.setBackground(getResources().getDrawable(R.drawable.news_pressed));
        newConnectionLl.setBackground(getResources().getDrawable(R.drawable.new_connection));
        followingTv.setTextColor(getResources().getColor(R.color.color_white));
        connectionTv.setTextColor(getResources().getColor(R.color.color_bg));

        // The child fragment manager keeps the tab content inside this fragment's
        // framelayoutfriend, and the switch is not added to any back stack.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        if(charity==null){
            charity=new FriendActivityfrag();
        }
        slected_frag=charity;
        // Only this tab's fragment is added with a tag.
        fragmentTransaction.replace(R.id.framelayoutfriend, charity,"FriendActivityfrag");
        fragmentTransaction.commit();

    }

    public void newFrag(){
        followingLl.setBackground(getResources().getDrawable(R.drawable.news_unpressed));
        newConnectionLl.setBackground(getResources().getDrawable(R.drawable.new_connection_pressed));
        connectionTv.setTextColor(getResources().getColor(R.color.color_white));
        followingTv.setTextColor(getResources().getColor(R.color.color_bg));

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if(suggested==null){
            suggested=new FriendDonationfrag();
        }

        slected_frag=suggested;
        // Reuses the same FriendDonationfrag instance each time, so its HomeActivity-backed cache
        // decides whether it fetches again.
        fragmentTransaction.replace(R.id.framelayoutfriend, suggested);
        fragmentTransaction.commit();

    }


    @Override
    public void onResume() {
        super.onResume();
        Utils.write("onResumeConnection====");

        home.setHeader("Friends");
    }
    public void onBackPressed() {

        // Pops only when the activity back stack has entries; otherwise nothing happens and the
        // back button keeps its visibility.
        if (getActivity()
                .getSupportFragmentManager()
                .getBackStackEntryCount() > 0) {
            back_btn.setVisibility(View.GONE);

            getActivity()
                    .getSupportFragmentManager()
                    .popBackStack();
        }
    }

}
