/*
 * Collects the cardholder's name, card number, card type and expiry on a payment screen, then
 * starts InflatePaymentActivity with those values. onCreateView inflates the layout, wires the
 * views through initializeComponents and reads a charity id from the fragment arguments. onClick
 * either opens a list dialog for picking the card type or runs validation and starts the activity.
 * validation and onClick share the msg field: validation stores the message for the first empty
 * field, and onClick shows it in a toast.
 */
package com.enterprise.givo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import common.Utils;

import java.util.ArrayList;

public class Payment_Fragment extends Fragment implements View.OnClickListener {
    private View v;

    private Button confirm_btn;
    /**
     * Options shown in the card-type picker dialog, listed in this order.
     */
    String[] TypeofEnquiry = {"Master", "Visa"};
    private EditText firstname, lastname, creditcardnumber, selectcard, expirydatemonth, expirydateyear;
    /**
     * Set by validation to the message for the first failed check, and read by onClick.
     */
    private String msg = "";

    HomeActivity homeactivity;
    HomeActivity home;
    /**
     * Stays empty when the fragment has no arguments, and is then sent as an empty extra.
     */
    String chrityID = "";

    public Payment_Fragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.paymentfragment, container, false);
        initializeComponents(v);

        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        home = (HomeActivity) getActivity();
        home.setHeader("Payment");
        // getString returns null when the bundle has no CHARITYID key, so chrityID can become null
        // here.
        if (getArguments() != null) {
            Utils.write("Data_Link_Is===" + getArguments().getString("CHARITYID"));
            chrityID = getArguments().getString("CHARITYID");
        }

        return v;
    }

    /**
     * Initialize component here
     */
    private void initializeComponents(View v) {
        firstname = (EditText) v.findViewById(R.id.firstname);
        lastname = (EditText) v.findViewById(R.id.lastname);
        creditcardnumber = (EditText) v.findViewById(R.id.creditcardnumber);
        selectcard = (EditText) v.findViewById(R.id.selectcard);
        expirydatemonth = (EditText) v.findViewById(R.id.expirydatemonth);
        expirydateyear = (EditText) v.findViewById(R.id.expirydateyear);
        confirm_btn = (Button) v.findViewById(R.id.confirm_btn);
        // Both the button and the card field send clicks to onClick, which tells them apart by
        // view id.
        confirm_btn.setOnClickListener(this);
        selectcard.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                if (validation()) {
                    // Extras carry the trimmed field text. The card type is whatever the picker
                    // wrote into selectcard and may be empty, since validation does not check that
                    // field.
                    Intent i = new Intent(getActivity(), InflatePaymentActivity.class);
                    i.putExtra("CHARTIYIDDDD", chrityID);
                    i.putExtra("CARDTYPE", selectcard.getText().toString().trim());
                    i.putExtra("CREDITCARDNUMBER", creditcardnumber.getText().toString().trim());
                    i.putExtra("CARDMONTH", expirydatemonth.getText().toString().trim());
                    i.putExtra("CARDYEAR", expirydateyear.getText().toString().trim());
                    startActivity(i);

                } else {
                    // msg holds the message set by the validation call just above.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.selectcard:
                spinnerShow(TypeofEnquiry, selectcard, R.id.selectcard, "Select Identity Type");

                break;
        }
    }

    /**
     * Builds a dialog with no title bar that lists the array entries. Tapping an entry writes its
     * text into select_type and dismisses the dialog.
     */
    private void spinnerShow(String[] array, final EditText select_type, final int button_id, String title) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewList = inflater.inflate(R.layout.spinner_show_dialog, null);

        final Dialog dialogMarketList = new Dialog(getActivity());
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);
        // The dialog is shown before its list gets an adapter; the adapter set afterwards still
        // fills the visible list.
        dialogMarketList.show();

        ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView_dialog);
        TextView tile = (TextView) viewList.findViewById(R.id.title);
        tile.setText(title);
        ArrayList<String> locarry = initData(array);
        Value_Adapter_Dialog_Array valueAdapter = new Value_Adapter_Dialog_Array(locarry, getActivity());
        lvForDialog.setAdapter(valueAdapter);

        // ListView Item Click Listener
        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row text from the clicked row's txt_listitem view, so the adapter's
                // row layout must contain that id.
                TextView tt = (TextView) view.findViewById(R.id.txt_listitem);
                TextView itemId = (TextView) view.findViewById(R.id.txt_listitem_id);
                if (button_id == R.id.selectcard) {
                    select_type.setText(tt.getText().toString());
                }
                // Runs whatever button_id is, so the chosen text is written for any caller.
                select_type.setText(tt.getText().toString());

                dialogMarketList.dismiss();
            }

        });

    }

    /**
     * Copies the array into a new list in the same order; an empty array gives an empty list.
     */
    private ArrayList<String> initData(String[] array) {
        ArrayList<String> mStringList = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            mStringList.add(array[i]);
        }
        return mStringList;
    }

    /**
     * This Method validate all fields
     */
    private boolean validation() {
        // Checks run in field order and stop at the first empty field. For example, blank first
        // and last names yield only "Please enter first name." Text made only of spaces counts as
        // empty because of trim.
        boolean valid = false;
        if (TextUtils.isEmpty(firstname.getText().toString().trim())) {
            msg = "Please enter first name.";
        } else if (TextUtils.isEmpty(lastname.getText().toString().trim())) {
            msg = "Please enter last name.";
        } else if (TextUtils.isEmpty(creditcardnumber.getText().toString().trim())) {
            msg = "Please enter credit card number.";
        } else if (TextUtils.isEmpty(expirydatemonth.getText().toString().trim())) {
            msg = "Please enter month.";
        } else if (TextUtils.isEmpty(expirydateyear.getText().toString().trim())) {
            msg = "Please enter valid year.";
        } else {
            valid = true;
        }
        return valid;
    }
}
