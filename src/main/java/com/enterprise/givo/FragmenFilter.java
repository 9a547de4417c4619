/*
 * Filter panel shown in HomeActivity's inner frame. It summarises the scale, sector and geography
 * selections kept as fields on HomeActivity and opens a child fragment for each one. Each time its
 * view is created, it checks the static flags GeoFragment.geo, CharityScale.scale and
 * CharitySector.sector. If a flag is true, it sets backToResult and pops the back stack at once,
 * then resets all three flags. onResume refreshes the summary labels from HomeActivity's strings,
 * and Clear empties both the strings and the ID fields. The back paths set the static isSaerch and
 * isClear flags before popping through this class's own onBackPressed.
 */
package com.enterprise.givo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.GivoApplication;
import common.Utils;

public class FragmenFilter extends Fragment implements View.OnClickListener {

	View view;
	LinearLayout scalell, sectorll, geoll,mainLl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.filter_search, container, false);
		
		scalell = (LinearLayout) view.findViewById(R.id.scalell);
		sectorll = (LinearLayout) view.findViewById(R.id.sectorll);
		geoll = (LinearLayout) view.findViewById(R.id.geoll);
		mainLl = (LinearLayout) view.findViewById(R.id.mainLl);
		clearfilter=(Button)view.findViewById(R.id.clearfilter);
		backtoresult=(Button) view.findViewById(R.id.backtoresult);
		// The header, tick and back views belong to the activity layout, so changing them here
		// affects the shared top bar, not this fragment's view.
		headertext=(TextView)getActivity().findViewById(R.id.header_text);
headertext.setText("Filter");

		GivoApplication.setScreen("Filter View");
home_scale=(HomeActivity) getActivity();
		
		tickright = (ImageView) getActivity().findViewById(R.id.tickright);
		tickright.setVisibility(View.GONE);
		back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		txtgeoselect=(TextView) view.findViewById(R.id.txtgeoselect);
		txtscaleselected=(TextView) view.findViewById(R.id.txtscaleselected);
		txtsectorslected = (TextView) view.findViewById(R.id.txtsectorslected);
		filtericon=(ImageView) view.findViewById(R.id.filtericon);
		
		
		// backToResult is false only when selectedListID is empty and both scaleId and countryid
		// are empty. A non-empty countryid alone makes it true.
		if(GeoFragment.geo){
			Utils.write("geo===="+GeoFragment.geo);
					if (((HomeActivity)getActivity()).selectedListID.size() == 0 && 
							TextUtils.isEmpty(((HomeActivity)getActivity()).scaleId)&&  
							TextUtils.isEmpty(((HomeActivity)getActivity()).countryid)) {
		            ((HomeActivity) getActivity()).backToResult = false;
		        } else {
		            ((HomeActivity) getActivity()).backToResult = true;
		        }
					HomeActivity.isSaerch = true;
		        // The pop is only queued here, so onCreateView still finishes wiring the listeners
		        // and returns its view.
		        onBackPressed();
		}
		// Reset even when it was false, so each flag can trigger at most one automatic return.
		GeoFragment.geo = false;
		Utils.write("geovalue=="+GeoFragment.geo);
		
		if(CharityScale.scale){
			Utils.write("geo===="+GeoFragment.geo);
					if (((HomeActivity)getActivity()).selectedListID.size() == 0 && 
							TextUtils.isEmpty(((HomeActivity)getActivity()).scaleId)&&  
							TextUtils.isEmpty(((HomeActivity)getActivity()).countryid)) {
		            ((HomeActivity) getActivity()).backToResult = false;
		        } else {
		            ((HomeActivity) getActivity()).backToResult = true;
		        }
					HomeActivity.isSaerch = true;
		        onBackPressed();
		}
		// Same rule as the geography block, driven by the scale flag.
		CharityScale.scale = false;
		
		
		if(CharitySector.sector){
			Utils.write("geo===="+GeoFragment.geo);
					if (((HomeActivity)getActivity()).selectedListID.size() == 0 && 
							TextUtils.isEmpty(((HomeActivity)getActivity()).scaleId)&&  
							TextUtils.isEmpty(((HomeActivity)getActivity()).countryid)) {
		            ((HomeActivity) getActivity()).backToResult = false;
		        } else {
		            ((HomeActivity) getActivity()).backToResult = true;
		        }
					HomeActivity.isSaerch = true;
		        onBackPressed();
		}
		// After these three blocks, every flag is false until something sets one again before the
		// next onCreateView.
		CharitySector.sector = false;
		
		scalell.setOnClickListener(this);
		sectorll.setOnClickListener(this);
		geoll.setOnClickListener(this);
		backtoresult.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		clearfilter.setOnClickListener(this);
		return view;

	}
	@Override
	public void onDetach() {
		super.onDetach();
		Utils.write("Ondetach++++");
		((LinearLayout)getActivity().findViewById(R.id.searchL1)).performClick();
	}
	public TextView headertext;
	HomeActivity home_scale;
	ImageView tickright, back_btn, filtericon;
	TextView txtscaleselected, txtsectorslected,txtgeoselect;

	@Override
    public void onResume() {
		Utils.write("InOnResume");
        super.onResume();
        // A label is shown only for a non-empty string and is hidden otherwise, so an emptied
        // selection disappears on return.
        if (home_scale.scale != null && !TextUtils.isEmpty(home_scale.scale)) {
            txtscaleselected.setVisibility(View.VISIBLE);
            txtscaleselected.setText(home_scale.scale);
        } else {
            txtscaleselected.setVisibility(View.GONE);
        }

        if (home_scale.sector != null
                && !TextUtils.isEmpty(home_scale.sector)) {
            txtsectorslected.setVisibility(View.VISIBLE);
            // Only a leading comma is removed. For example, ",Health,Education" is shown as
            // "Health,Education".
            if (home_scale.sector.startsWith(",")) {
                txtsectorslected.setText(home_scale.sector.replaceFirst(",", ""));
            } else {
                txtsectorslected.setText(home_scale.sector);
            }

        } else {
            txtsectorslected.setVisibility(View.GONE);
        }

        if (home_scale.geo != null && !TextUtils.isEmpty(home_scale.geo)) {
            txtgeoselect.setVisibility(View.VISIBLE);
            txtgeoselect.setText(home_scale.geo);
        } else {
        	txtgeoselect.setVisibility(View.GONE);
        }
    }


	Button clearfilter, backtoresult;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.geoll:
			fragmentGeo();
			break;
		case R.id.scalell:
			fragmentscale();
			break;
		case R.id.sectorll:
			fragmentsector();
			break;
		case R.id.clearfilter:
			((HomeActivity)getActivity()).clearData=true;
            home_scale.sector = "";
            home_scale.scale = "";
            home_scale.geo = "";
            ((HomeActivity) getActivity()).selectedListID.clear();
            ((HomeActivity) getActivity()).scaleId = "";
            ((HomeActivity) getActivity()).countryid = "";
            txtscaleselected.setVisibility(View.GONE);
            txtgeoselect.setVisibility(View.GONE);
            txtsectorslected.setVisibility(View.GONE);
            txtgeoselect.setText("");
            txtsectorslected.setText("");
            txtscaleselected.setText("");
			break;

		case R.id.backtoresult:
			 // Same emptiness rule as in onCreateView, but evaluated at click time.
			 if (((HomeActivity)getActivity()).selectedListID.size() == 0 && 
			 TextUtils.isEmpty(((HomeActivity)getActivity()).scaleId)&&  
			 TextUtils.isEmpty(((HomeActivity)getActivity()).countryid)) {
                ((HomeActivity) getActivity()).backToResult = false;
            } else {
                ((HomeActivity) getActivity()).backToResult = true;
            }
			 HomeActivity.isSaerch = true;
			 HomeActivity.isClear=true;
			 Utils.write("========DATA===SECTOR"+((HomeActivity)getActivity()).selectedListID+"====="+((HomeActivity) getActivity()).sector);
			 Utils.write("========DATA==="+((HomeActivity)getActivity()).scaleId+"====="+((HomeActivity)getActivity()).countryid);
            onBackPressed();
		
			 break;
		// Unlike backtoresult, this path leaves backToResult at whatever value it last had.
		case R.id.back_btn:
			HomeActivity.isSaerch = true;
			HomeActivity.isClear=true;
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Each helper adds a new instance to the back stack in framelayoutinner. Going back recreates
	 * this fragment's view, which runs the flag checks in onCreateView again.
	 */
	public void fragmentscale() {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		CharityScale scale = new CharityScale();
		fragmentTransaction.replace(R.id.framelayoutinner, scale);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	public void fragmentsector() {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		CharitySector sector = new CharitySector();
		fragmentTransaction.replace(R.id.framelayoutinner, sector);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	public void fragmentGeo() {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		GeoFragment scale = new GeoFragment();
		// Only the geography fragment is added with the tag "GeoFragment" and a back stack entry
		// of the same name. The other two helpers use no tag.
		fragmentTransaction.replace(R.id.framelayoutinner, scale, "GeoFragment");

		fragmentTransaction.addToBackStack("GeoFragment");
		fragmentTransaction.commit();

	}
// Hides the filter panel and returns to the previous back stack entry
public void onBackPressed() {
	// This is not an Activity override and runs only when this class calls it. mainLl is hidden
	// before the pop so the panel vanishes at once.
	mainLl.setVisibility(View.GONE);
	getActivity().getSupportFragmentManager().popBackStack();
}
@Override
public void onDestroy() {
	super.onDestroy();
	// mainLl is hidden again on destroy, which also covers exits that do not pass through
	// onBackPressed.
	mainLl.setVisibility(View.GONE);
}
}
