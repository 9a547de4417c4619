/*
 * Shows a charity search screen with four filter rows and a search button. Each row swaps the
 * activity's framelayout container for a matching filter fragment. The button swaps in
 * Search_Results_Charity, passing the typed text and the jsonId list as arguments. Every swap is
 * added to the back stack, so Back returns here. The search bar belongs to the hosting activity
 * rather than this fragment's layout, and is kept either as a direct reference or through its id
 * in the arguments.
 */
package com.enterprise.givo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import common.Utils;

import java.util.ArrayList;

public class Charity_FragmentOld extends Fragment implements View.OnClickListener {

    LinearLayout lineargeography, linearsector, linearscale, linearnature;
    Button btnsearchcharity;
    EditText etSearch;
    String msgsearch,name;

    ArrayList<String> jsonId;


    /**
     * The search bar is held by reference and its id is kept in the arguments; a fragment recreated
     * by the system through the no-argument constructor leaves etSearch null, so
     * buttonsearchcharity looks the search bar up again by that id.
     */
    public Charity_FragmentOld(EditText search_bar) {
        this();
        etSearch = search_bar;
        if (search_bar != null) {
            Bundle args = new Bundle();
            args.putInt("search_bar_id", search_bar.getId());
            setArguments(args);
        }
}
    /**
     * Used by the system to recreate the fragment. Used alone, it leaves etSearch null and sets no
     * arguments, so buttonsearchcharity has nothing to look the search bar up by.
     */
    public Charity_FragmentOld() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view=inflater.inflate(R.layout.charity_fragment_main, container,false);
        lineargeography = (LinearLayout)view. findViewById(R.id.lineargeography);
        linearsector = (LinearLayout) view.findViewById(R.id.linearsector);
        linearscale = (LinearLayout) view.findViewById(R.id.linearscale);
        linearnature = (LinearLayout) view.findViewById(R.id.linearnature);
        btnsearchcharity = (Button) view.findViewById(R.id.btnsearch);
        // One listener, this fragment, serves the button and all four rows; onClick tells them
        // apart by view id.
        btnsearchcharity.setOnClickListener(this);
        lineargeography.setOnClickListener(this);
        linearsector.setOnClickListener(this);
        linearscale.setOnClickListener(this);
        linearnature.setOnClickListener(this);

        Utils.write("SEARCH"+etSearch);

        return  view ;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored, so a new clickable row needs both a setOnClickListener
        // call above and a case here.
        switch (v.getId()) {
            case R.id.lineargeography:
                fragmentgeography();
                break;
            case R.id.linearsector:
                fragmentsector();
                break;
            case R.id.linearscale:
                fragmentscale();
                break;
            case R.id.linearnature:
                fragmentnature();
                break;
            case R.id.btnsearch:
                buttonsearchcharity();
                break;
        }
    }
    public void fragmentgeography()
    {
        // getActivity() is dereferenced here, so this only works while the fragment is attached to
        // an activity.
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        CharityGeography sfrag=new CharityGeography();
        // Calling addToBackStack before replace, as here, or after it, as in the sibling methods,
        // gives the same result: both only record into the transaction until commit.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.framelayout,sfrag);
        fragmentTransaction.commit();


    }
    public void fragmentsector()
    {
        FragmentManager fragmentManager1=getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction1=fragmentManager1.beginTransaction();
        CharitySector cfrag=new CharitySector();
        fragmentTransaction1.replace(R.id.framelayout,cfrag);
        fragmentTransaction1.addToBackStack(null);
        fragmentTransaction1.commit();
    }
    public void fragmentscale()
    {
        FragmentManager fragmentManager2=getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction2=fragmentManager2.beginTransaction();
        CharityScale scfrag=new CharityScale();
        fragmentTransaction2.replace(R.id.framelayout,scfrag);
        fragmentTransaction2.addToBackStack(null);
        fragmentTransaction2.commit();
    }
    public void fragmentnature()
    {
        FragmentManager fragmentManager3=getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction3=fragmentManager3.beginTransaction();
        CharityNature nfrag=new CharityNature();
        fragmentTransaction3.replace(R.id.framelayout,nfrag);
        fragmentTransaction3.addToBackStack(null);
        fragmentTransaction3.commit();
    }
    public void buttonsearchcharity()
    {
        FragmentManager fragmentManager4=getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction4=fragmentManager4.beginTransaction();
        Search_Results_Charity src=new Search_Results_Charity();
        fragmentTransaction4.replace(R.id.framelayout,src);
        fragmentTransaction4.addToBackStack(null);

        // The lookup searches the activity's whole view tree with the id saved by the constructor.
        // If neither the reference nor the arguments exist, etSearch stays null and the getText
        // call below throws.
        if (etSearch == null && getArguments() != null) {
            etSearch = (EditText) getActivity().findViewById(getArguments().getInt("search_bar_id", View.NO_ID));
        }

        Utils.write("SEARCHEDIT"+etSearch.getText().toString());

          name=etSearch.getText().toString();

        name = etSearch.getText().toString();


        Bundle bundle = new Bundle();

        Utils.write("MYJSON"+jsonId);
        // String.valueOf gives the list's bracketed text form; for example, a list holding ids 3
        // and 7 becomes "[3, 7]", and a null list becomes the text "null".
        bundle.putString("jsonlistmessage", String.valueOf(jsonId));
        bundle.putString("message",name);



        // Arguments are attached before commit so they are already in place when the transaction
        // runs.
        src.setArguments(bundle);

        fragmentTransaction4.commit();

    }

}
