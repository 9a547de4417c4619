/*
 * Shares a local image file to Facebook. It reads the platform and imagevalue extras and starts
 * the Facebook SDK if needed. When the platform is facebook and the share dialog can show photo
 * content, it shows that dialog with a photo built from the file; otherwise it shows a toast. The
 * activity finishes at once in either case.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import common.Utils;

import java.io.File;

/**
 * Shares the image file in the "imagevalue" extra to the platform in "platform" (Facebook) through
 * the Facebook share dialog, then closes.
 */
public class ShareToSocial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String platform = getIntent().getStringExtra("platform");
        String imagevalue = getIntent().getStringExtra("imagevalue");
        Utils.write("====ShareToSocial " + platform + " " + imagevalue + " content=" + getIntent().getStringExtra("content")
                + " from=" + getIntent().getStringExtra("from"));
        // The SDK must be initialised before ShareDialog.canShow is asked.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        if ("facebook".equalsIgnoreCase(platform) && ShareDialog.canShow(SharePhotoContent.class)) {
            // Uri.fromFile turns the path in imagevalue into a file uri for the photo.
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(imagevalue))).build();
            new ShareDialog(this).show(new SharePhotoContent.Builder().addPhoto(photo).build());
        } else {
            Utils.showToast(this, "Sharing to Facebook is not available.");
        }
        finish();
    }
}
