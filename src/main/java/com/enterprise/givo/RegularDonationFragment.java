/*
 * Hosts a two-page pager for regular donations. Position 0 is a CurrentRegularDonation and
 * position 1 a RegularDonationHistory, and both are created once in findView. Tab clicks move the
 * pager and restyle the tabs. onPageSelected sets the header and calls the selected page's static
 * onTabSelection or onTabselection hook. Every header update looks up R.id.header_text in the host
 * activity, so that activity's layout must contain it.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.CustomViewPager;

public class RegularDonationFragment extends Fragment implements View.OnClickListener {
    /**
     * followingLl and followingTv form the Current tab (page 0), and newConnectionLl and
     * connectionTv form the History tab (page 1). followersLl is hidden.
     */
    LinearLayout newConnectionLl;
    LinearLayout followingLl;
    TextView connectionTv;
    TextView followingTv;
    LinearLayout followersLl;
    TextView followersTv;

    CurrentRegularDonation currentRegularDonation;
    RegularDonationHistory regularDonationHistory;
    CustomViewPager viewPager;
    MyPagerAdapter myPagerAdapter;
    View rootview;
    /**
     * Set in findView, so it stays null until onCreateView runs. The pager callbacks and tab
     * styling depend on it.
     */
    Activity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootview = inflater.inflate(R.layout.fragment_regular_donation, container,
                false);
        findView();
        return rootview;
    }

    private void findView() {
        mActivity = getActivity();

        followingLl = (LinearLayout) rootview.findViewById(R.id.followingLl);
        newConnectionLl = (LinearLayout) rootview.findViewById(R.id.newConnectionLl);
        connectionTv = (TextView) rootview.findViewById(R.id.connectionTv);



        newConnectionLl.setVisibility(View.VISIBLE);


        newConnectionLl.setOnClickListener(this);

        followersLl = (LinearLayout) rootview.findViewById(R.id.followersLl);
        followersLl.setVisibility(View.GONE);
        followersLl.setOnClickListener(this);

        followingLl.setOnClickListener(this);


        followingTv = (TextView) rootview.findViewById(R.id.followingTv);
        followersTv = (TextView) rootview.findViewById(R.id.followersTv);

        followingTv.setText(getString(R.string.current));
        connectionTv.setText(getString(R.string.history));


        // Built once per view. The adapter hands back these same objects rather than new ones.
        currentRegularDonation = new CurrentRegularDonation();
        regularDonationHistory = new RegularDonationHistory();
        viewPager = (CustomViewPager) rootview.findViewById(R.id.viewPager);
        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        // With only two pages, a limit of 1 keeps both pages alive at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        // With paging set off, page changes here come from the tab clicks calling setCurrentItem.
        viewPager.setPagingEnabled(false);
        viewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {

                        // This fires only when the page actually changes. It runs both the tab
                        // styling and the page's static selection hook.
                        if (position == 0) {
                            ((TextView) mActivity.findViewById(R.id.header_text)).setText(getString(R.string.regularDonation));
                            CurrentRegularDonation.onTabSelection();
                            currentSelected();
                        } else {
                            ((TextView) mActivity.findViewById(R.id.header_text)).setText(getString(R.string.regularDonation));
                            historySelected();

                            RegularDonationHistory.onTabselection();
                        }

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int position) {

                    }
                });

    }


    @Override
    public void onClick(View v) {
        // The direct currentSelected or historySelected call also covers a tap on the tab that is
        // already shown, where setCurrentItem does not trigger onPageSelected.
        switch (v.getId()) {

            case R.id.followingLl:
                viewPager.setCurrentItem(0);
                currentSelected();

                break;

            case R.id.newConnectionLl:
                viewPager.setCurrentItem(1);
                historySelected();
                break;

        }

    }

    /**
     * Marks the Current tab as pressed with white text and the History tab as unpressed.
     * historySelected mirrors this.
     */
    void currentSelected() {
        ((TextView) mActivity.findViewById(R.id.header_text)).setText(getString(R.string.regularDonation));
        followingLl.setBackground(getResources().getDrawable(R.drawable.news_pressed));
        newConnectionLl.setBackground(getResources().getDrawable(R.drawable.new_connection));

        followingTv.setTextColor(getResources().getColor(R.color.color_white));
        connectionTv.setTextColor(getResources().getColor(R.color.color_bg));
    }

    void historySelected() {
        ((TextView) mActivity.findViewById(R.id.header_text)).setText(getString(R.string.regularDonation));
        followingLl.setBackground(getResources().getDrawable(R.drawable.news_unpressed));
        newConnectionLl.setBackground(getResources().getDrawable(R.drawable.new_connection_pressed));

        connectionTv.setTextColor(getResources().getColor(R.color.color_white));
        followingTv.setTextColor(getResources().getColor(R.color.color_bg));
        // Only the History label is reset here; the Current label is set once in findView.
        connectionTv.setText(getString(R.string.history));

    }

    /**
     * Serves the two page fragments built in findView. It also sets the header each time the pager
     * asks for an item.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            // Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
            Fragment fragment = null;
            if (position == 0) {
                ((TextView) mActivity.findViewById(R.id.header_text)).setText(getString(R.string.regularDonation));
                fragment = currentRegularDonation;
            } else if (position == 1) {
                ((TextView) mActivity.findViewById(R.id.header_text)).setText(getString(R.string.regularDonation));
                fragment = regularDonationHistory;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every item as changed, so a notifyDataSetChanged call would
            // rebuild both pages.
            return POSITION_NONE;
        }

    }
}
