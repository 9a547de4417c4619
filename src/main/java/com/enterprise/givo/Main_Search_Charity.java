/*
 * Runs the search screen. A row of four tabs (charity, people, suggested, news) places a child
 * fragment in framelayoutinner, and the header's filter icon places a filter fragment there
 * instead. Each open_* method styles only the chosen tab as pressed, creates a new child fragment,
 * stores it in selected_fragment and commits a replace on the activity's fragment manager.
 * onCreateView and start_service use HomeActivity.is_search_loaded, HomeActivity.isSaerch and
 * selected_fragment to choose the tab shown on entry. The host must be a HomeActivity, because
 * onCreateView casts getActivity() to it.
 */
package com.enterprise.givo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.GivoApplication;
import common.Utils;

public class Main_Search_Charity extends Fragment implements View.OnClickListener {
    LinearLayout linearcharity, linearpeople, linearnews, linearsuggested;
    ImageView filtericon;
    TextView textcharity, textpeople, textsuggested, textnews;
    ImageView back_btn;
    NewsFragment newsFragment;
    /**
     * Static, so it always holds the view from the most recent onCreateView. Every open_* method
     * hides it.
     */
    public static LinearLayout linear_search;
    RelativeLayout relativeLayoutleftbackbtn, relativeLayoutright;
    /**
     * Static like linear_search. filterSearch hides charity_tab, which holds the tab row.
     */
    public static LinearLayout charity_tab, searchtab;
    public EditText search_bar;
    View lineview;
    String msgsearch;
    ImageView tickright;
    HomeActivity home;
    public static TextView headertext;
    Charity_Fragment charity;
    People_Fragment people;
    Suggested_Fragment suggested;
    /**
     * Passed as the "message" argument to the people and suggested tabs. Nothing in this class
     * assigns it.
     */
    String name;
    /**
     * Tab fragment opened last. It is null until an open_* method runs, so the first onCreateView
     * always goes through start_service.
     */
    Fragment selected_fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.search_charity, container,
                false);

        linearcharity = (LinearLayout) rootview.findViewById(R.id.linaercharity);
        linearpeople = (LinearLayout) rootview.findViewById(R.id.linearpeople);
        linearnews = (LinearLayout) rootview.findViewById(R.id.linearnews);
        linearsuggested = (LinearLayout) rootview
                .findViewById(R.id.linearsuggested);
        textnews = (TextView) rootview.findViewById(R.id.textnews);
        textcharity = (TextView) rootview.findViewById(R.id.textcharity);
        lineview = (View) rootview.findViewById(R.id.view_of_header);

        textpeople = (TextView) rootview.findViewById(R.id.textpeople);
        textsuggested = (TextView) rootview.findViewById(R.id.textsuggested);
        charity_tab = (LinearLayout) rootview.findViewById(R.id.charity_tab);

        searchtab = (LinearLayout) rootview.findViewById(R.id.searchtab);

        // The header belongs to the activity's layout, not rootview, so it is looked up through
        // getActivity(). If the id is missing, the next line throws.
        headertext = (TextView) getActivity().findViewById(R.id.header_text);


        headertext.setText("Search");
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        // The back button, tick and filter icon are activity views shared with other screens, so
        // their visibility is set here each time the view is created. This also brings back the
        // filter icon that filterSearch hides.
        back_btn.setVisibility(View.GONE);
        // Throws ClassCastException if the host is not a HomeActivity. Later calls need the
        // activity's fields and setHeader.
        home = (HomeActivity) getActivity();
        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        tickright.setVisibility(View.GONE);
        filtericon.setVisibility(View.VISIBLE);
        search_bar = (EditText) rootview.findViewById(R.id.searchEditText);
        linear_search = (LinearLayout) rootview.findViewById(R.id.linear_search);

        // All five listeners go to onClick. filtericon lives in the activity, so it calls this
        // fragment until another screen replaces its listener.
        linearcharity.setOnClickListener(this);
        linearpeople.setOnClickListener(this);
        linearsuggested.setOnClickListener(this);
        linearnews.setOnClickListener(this);
        filtericon.setOnClickListener(this);
        Utils.write("=======IFCHARITYPREFVALUE========onCreate"+HomeActivity.isSaerch+"====="+OtherProfile.fromPeople);
        GivoApplication.setScreen("Search View");
        // The first time, start_service picks the tab from the arguments or HomeActivity.isSaerch.
        // Later, the tab last stored in selected_fragment is reopened.
        if (!home.is_search_loaded || selected_fragment == null) {

            start_service();
        } else {


            // Only the type of the stored fragment is used. The matching open_* method builds a
            // new instance, so the reopened tab starts with fresh state.
            if (selected_fragment instanceof Charity_Fragment) {
                open_charity_fragment(search_bar);
            } else if (selected_fragment instanceof People_Fragment) {
                open_people_fragment(search_bar);
            } else if (selected_fragment instanceof Suggested_Fragment) {
                open_suggested_fragment();
            } else if (selected_fragment instanceof NewsFragment) {
                open_news_fragment(search_bar);
            }

        }


        home.setHeader("Search");
        return rootview;


    }

    /**
     * Sets is_search_loaded before choosing a tab, so a later onCreateView restores the stored tab
     * instead of coming back here. isSaerch is a one-shot flag: it is cleared before the charity
     * tab opens, so the next entry defaults to news. MyProfile's "suggested" argument opens the
     * suggested tab.
     */
    public void start_service() {

        home.is_search_loaded = true;

            // The "suggested" check runs first. Even when isSaerch is true, the suggested tab wins
            // and isSaerch stays set for a later entry.
            if (getArguments() != null && "suggested".equals(getArguments().getString("message"))) {
                open_suggested_fragment();
            } else if (HomeActivity.isSaerch){
                HomeActivity.isSaerch = false;
                Utils.write("=======IF CASE "+  HomeActivity.isSaerch);
                open_charity_fragment(search_bar);
            }else if (!HomeActivity.isSaerch){
                Utils.write("=======ElseCase");
                open_news_fragment(search_bar);
            }

    }

    /**
     * Only logs, then returns the framework's own value.
     */
    @Override
    public boolean getUserVisibleHint() {

        Utils.write("ingetvisible++");
        return super.getUserVisibleHint();
    }

    @Override
    public void onClick(View v) {

        // Each case hides the soft keyboard before switching content, so the keyboard opened from
        // search_bar does not stay over the new tab.
        switch (v.getId()) {

            case R.id.linaercharity:
                Utils.hideSoftKeyboardOne(getActivity());

                open_charity_fragment(search_bar);

                break;

            case R.id.linearpeople:
                Utils.hideSoftKeyboardOne(getActivity());
                open_people_fragment(search_bar);

                break;

            case R.id.linearsuggested:
                Utils.hideSoftKeyboardOne(getActivity());
                open_suggested_fragment();
                break;
            // Opens the filter screen instead of a tab. See filterSearch.
            case (R.id.filtericon):
                Utils.hideSoftKeyboardOne(getActivity());
                filterSearch();
                break;

            case R.id.linearnews:
                Utils.hideSoftKeyboardOne(getActivity());
                open_news_fragment(search_bar);
                break;

            default:
                break;
        }
    }

    /**
     * The parameter hides the search_bar field, and every caller passes that field. The steps are:
     * show the search bar, hide linear_search, give charity the pressed drawable and color_white
     * text, and give the other three tabs unpressed drawables and color_bg text.
     */
    public void open_charity_fragment(EditText search_bar) {
        search_bar.setVisibility(View.VISIBLE);
        linear_search.setVisibility(View.GONE);
        linearcharity.setBackground(this.getResources().getDrawable(
                R.drawable.charity_pressed));
        linearpeople.setBackground(this.getResources().getDrawable(
                R.drawable.people_unpressed));
        linearnews.setBackground(this.getResources().getDrawable(
                R.drawable.news_unpressed));
        linearsuggested.setBackground(this.getResources().getDrawable(
                R.drawable.suggested_unpressed));
        textcharity.setTextColor(this.getResources().getColor(
                R.color.color_white));

        textpeople.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textsuggested.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textnews.setTextColor(this.getResources().getColor(
                R.color.color_bg));


        FragmentManager fragmentManager1 = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction1 = fragmentManager1
                .beginTransaction();
        // A tab tap also marks the search as loaded. Later onCreateView calls then restore the
        // stored tab rather than running start_service.
        home.is_search_loaded = true;
        Charity_Fragment charity = new Charity_Fragment();

        selected_fragment = (Fragment) charity;
        // replace removes whatever is in framelayoutinner, including a filter fragment, before
        // adding the new tab.
        fragmentTransaction1.replace(R.id.framelayoutinner, charity);
        fragmentTransaction1.commit();
    }

    /**
     * Styles the tabs like open_charity_fragment but marks people as pressed. It does not touch
     * is_search_loaded.
     */
    public void open_people_fragment(EditText search_bar) {

        search_bar.setVisibility(View.VISIBLE);
        linear_search.setVisibility(View.GONE);
        linearcharity.setBackground(this.getResources().getDrawable(
                R.drawable.charity_unpressed));
        linearnews.setBackground(this.getResources().getDrawable(
                R.drawable.news_unpressed));

        linearpeople.setBackground(this.getResources().getDrawable(
                R.drawable.people_pressed));
        linearsuggested.setBackground(this.getResources().getDrawable(
                R.drawable.suggested_unpressed));

        textpeople.setTextColor(this.getResources().getColor(
                R.color.color_white));
        textcharity.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textnews.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textsuggested.setTextColor(this.getResources().getColor(
                R.color.color_bg));


        FragmentManager fragmentManager2 = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction2 = fragmentManager2
                .beginTransaction();
        // This local variable hides the people field, so the field is never assigned here.
        People_Fragment people;
        people = new People_Fragment();
        Bundle bundles = new Bundle();
        bundles.putString("message", name);
        people.setArguments(bundles);
        selected_fragment = (Fragment) people;
        fragmentTransaction2.replace(R.id.framelayoutinner, people);
        fragmentTransaction2.commit();
    }

    /**
     * Unlike the other tabs, this leaves search_bar's visibility as it was, and it also hides
     * lineview.
     */
    public void open_suggested_fragment() {

        linearcharity.setBackground(this.getResources().getDrawable(
                R.drawable.charity_unpressed));
        linearpeople.setBackground(this.getResources().getDrawable(
                R.drawable.people_unpressed));
        linearnews.setBackground(this.getResources().getDrawable(
                R.drawable.news_unpressed));
        linearsuggested.setBackground(this.getResources().getDrawable(
                R.drawable.suggested_pressed));
        textsuggested.setTextColor(this.getResources().getColor(
                R.color.color_white));
        textcharity.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textnews.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textpeople.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        linear_search.setVisibility(View.GONE);
        lineview.setVisibility(View.GONE);
        FragmentManager fragmentManager3 = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction3 = fragmentManager3
                .beginTransaction();

        Utils.write("if_case");
        Suggested_Fragment suggested;
        suggested = new Suggested_Fragment();
        Bundle bundles = new Bundle();
        bundles.putString("message", name);
        suggested.setArguments(bundles);
        selected_fragment = (Fragment) suggested;
        // This is the only tab committed with a tag. Code can find it later with
        // findFragmentByTag("SuggestedFragment").
        fragmentTransaction3.replace(R.id.framelayoutinner,
                selected_fragment, "SuggestedFragment");

        fragmentTransaction3.commit();

    }

    public void open_news_fragment(EditText search_bar) {
        // Setting the flag here covers the default entry path. start_service has already set it,
        // but a news tap also passes through here.
        home.is_search_loaded = true;
        search_bar.setVisibility(View.VISIBLE);


        linear_search.setVisibility(View.GONE);
        linearcharity.setBackground(this.getResources().getDrawable(
                R.drawable.charity_unpressed));
        linearpeople.setBackground(this.getResources().getDrawable(
                R.drawable.people_unpressed));

        linearsuggested.setBackground(this.getResources().getDrawable(
                R.drawable.suggested_unpressed));

        linearnews.setBackground(this.getResources().getDrawable(
                R.drawable.news_pressed));
        textnews.setTextColor(this.getResources().getColor(
                R.color.white_color));
        textsuggested.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textcharity.setTextColor(this.getResources().getColor(
                R.color.color_bg));
        textpeople.setTextColor(this.getResources().getColor(
                R.color.color_bg));

        FragmentManager fragmentManager4 = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction4 = fragmentManager4
                .beginTransaction();
        // A new NewsFragment is created on every call. The newsFragment field is not used.
        NewsFragment newsFragment = new NewsFragment();
        selected_fragment = (Fragment) newsFragment;
        fragmentTransaction4.replace(R.id.framelayoutinner, newsFragment);
        fragmentTransaction4.commit();

    }

    /**
     * Replaces the current tab with the filter fragment. Only this transaction goes on the back
     * stack, so Back removes the filter and brings back the tab that was shown before it.
     */
    public void filterSearch() {
        FragmentManager fragmentManager5 = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction5 = fragmentManager5
                .beginTransaction();
        FragmenFilter filter = new FragmenFilter();
        fragmentTransaction5.replace(R.id.framelayoutinner, filter, "filter");
        // A null name means the entry cannot be popped by name, only by position.
        fragmentTransaction5.addToBackStack(null);
        fragmentTransaction5.commit();
        // commit only schedules the transaction, so these views are hidden right away, before the
        // filter fragment is attached.
        linear_search.setVisibility(View.GONE);
        charity_tab.setVisibility(View.GONE);
        filtericon.setVisibility(View.GONE);
    }


    /**
     * Sets the header again on each resume, for example after another screen has changed it while
     * this fragment stayed in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.write("search===");
        home.setHeader("Search");


    }
}
