package com.enterprise.givo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import common.Constants;
import common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick one from the gallery, and returns it as a local JPEG file
 * path in the "filepath" extra with RESULT_OK (the upload needs a file). Nothing chosen returns
 * RESULT_CANCELED.
 */
public class ChooseImageActivity extends Activity implements View.OnClickListener {
    private static final int TAKE_PHOTO = 1;
    Button camera, gallery;
    /**
     * A new name each time, so an image loader caching by path shows the new photo.
     */
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);
        camera = (Button) findViewById(R.id.camera);
        gallery = (Button) findViewById(R.id.gallery);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        // Made once per screen, so a second pick overwrites the same file, and its length alone
        // decides the result below.
        file = new File(getCacheDir(), "GIVO" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                // Without EXTRA_OUTPUT the camera returns the photo as a bitmap in "data".
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                break;
            case R.id.gallery:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        Constants.RESULT_LOAD_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery keeps this screen open, so the user can choose again.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == TAKE_PHOTO && data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
            try {
                OutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                Utils.write("ChooseImage save failed " + e);
            }
        }
        // The gallery answers with a content:// uri, which is copied into the file.
        if (requestCode == Constants.RESULT_LOAD_IMAGE && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the copy.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                Utils.write("ChooseImage copy failed " + e);
            }
        }
        // A missing or empty file, after a failed save or copy or an answer without an image,
        // keeps the screen open with a toast. Only a non-empty file returns a path.
        if (file.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("filepath", file.getAbsolutePath()));
            finish();
        } else {
            Utils.showToast(this, "The image could not be read.");
        }
    }
}
