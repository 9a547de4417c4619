package com.enterprise.givo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.CustomViewPager;

/**
 * Start-up pages after sign-up: link social accounts, pick interests, charity natures, then the
 * suggested charities. Swiping is off; the pages move on with goToPage.
 */
public class StartUpScreen extends FragmentActivity {
    /**
     * After a state restore, these entries are replaced by the fragments the pager really shows,
     * so goToPage reaches the attached instance.
     */
    Fragment[] pages = {new LinkToSocial(), new InterestSignup(), new CharityNature(), new SuggestedCharity()};
    static final String[] TITLES = {"Link Accounts", "Interests", "Charity Nature", "Suggested Charities"};
    CustomViewPager viewPager;
    TextView header_text;
    ImageView back_btn, tickright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_screen);
        header_text = (TextView) findViewById(R.id.header_text);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tickright = (ImageView) findViewById(R.id.tickright);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // With swiping off, only goToPage moves between pages.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // After a restore, FragmentPagerAdapter hands back the fragment already in the
                // FragmentManager instead of calling getItem. Storing it keeps pages in step with
                // what is on screen.
                pages[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        header_text.setText(TITLES[0]);
    }

    /**
     * Shows the page and loads the list of a page that loads only when asked.
     */
    public void goToPage(int page) {
        viewPager.setCurrentItem(page);
        // page must be 0 to 3, since TITLES and pages have the same length.
        header_text.setText(TITLES[page]);
        // The page built beside the shown one may be CharityNature, which shows the arrows it
        // uses as a search filter.
        back_btn.setVisibility(View.GONE);
        tickright.setVisibility(View.GONE);
        if (pages[page] instanceof InterestSignup) {
            ((InterestSignup) pages[page]).loadData();
        } else if (pages[page] instanceof SuggestedCharity) {
            ((SuggestedCharity) pages[page]).loadData();
        }
    }

    /**
     * A page's own requests come back to it through super; the Twitter login button's (140) is
     * started from the activity, so it goes to the page shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request started by a fragment carries the fragment's index in the upper 16 bits, and
        // super already delivers it to that fragment. Only the activity's own requests (upper bits
        // 0) are passed on here.
        if ((requestCode >> 16) == 0) {
            pages[viewPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
        }
    }
}
