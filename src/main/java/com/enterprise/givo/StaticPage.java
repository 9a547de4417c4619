/*
 * Loads one static page from the server and shows it: onCreate wires the header and back button
 * and starts the StaticContent task only when a network is connected. The task posts the slug on a
 * background thread, then on the UI thread closes the progress dialog and fills the title and
 * content from the JSON reply. With no network, only a toast is shown and the page stays empty.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.ConnectionDetector;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one of the site's static pages (terms, privacy, cookies): the "static_page" extra is the
 * page's slug and "header" its title in the header.
 */
public class StaticPage extends Activity {
    ImageView back_btn;
    TextView header_text, title, content;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        header_text = (TextView) findViewById(R.id.header_text);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        header_text.setText(getIntent().getStringExtra("header"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it,
        // whatever the outcome.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            // A fresh task is created on each onCreate, because an AsyncTask can run only once.
            new StaticContent().execute();
        } else {
            Utils.showToast(this, "No network connection.");
        }
    }

    private class StaticContent extends AsyncTask<String, Void, String> {
        /**
         * Read when the task is constructed on the UI thread, before doInBackground runs; a
         * missing extra makes this null and it is posted as such.
         */
        String slug = getIntent().getStringExtra("static_page");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("slug", slug));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.GETSTATICONTENT);
            // sendByPOST returns the body or its fixed error string and never null, so result can
            // be used below without a null check.
            return SimpleHTTPConnection.sendByPOST(URL.GETSTATICONTENT, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultStaticPage" + result);
            // The dialog is closed before the reply is parsed, so an error reply or a JSON failure
            // also leaves the screen usable.
            if (dialog.isShowing())
                dialog.dismiss();
            // Must match the error string that SimpleHTTPConnection returns on any failure.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(StaticPage.this, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply such as {"status":"success","data":{"title":..,"content":..}} fills
                    // both views; any other status shows the server's "message".
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        JSONObject data = obj.getJSONObject("data");
                        title.setText(data.getString("title"));
                        // The content is HTML.
                        content.setText(Html.fromHtml(data.getString("content")));
                    } else {
                        Utils.showToast(StaticPage.this, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks a key only logs the trace: the dialog is
                    // already gone and the title and content stay blank.
                    e.printStackTrace();
                }
            }
        }
    }
}
