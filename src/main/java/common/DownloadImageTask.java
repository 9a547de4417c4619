package common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads an image URL into an ImageView in the background. The placeholder shows while the image
 * loads and stays when it cannot be loaded, or when there is no URL ("" or "null"). A new load
 * into a recycled view replaces the earlier one.
 */
public class DownloadImageTask {

    public static void loadImageFromURL(Context context, String url, ImageView imageView, int placeholder) {
        if (!hasUrl(url)) {
            // Cancelling first stops an earlier request for a recycled view from finishing later
            // and covering the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(placeholder);
            return;
        }
        // Picasso's into() replaces any earlier request for the same ImageView.
        Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Same as loadImageFromURL, and shows the progress bar until the image has loaded or failed.
     */
    public static void loadImageFromURL_progress(Context context, String url, ImageView imageView, int placeholder,
                                                 final ProgressBar progress) {
        if (!hasUrl(url)) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(placeholder);
            progress.setVisibility(View.GONE);
            return;
        }
        // The bar is shown before loading starts; both callbacks hide it again.
        progress.setVisibility(View.VISIBLE);
        Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private static boolean hasUrl(String url) {
        // Trimming makes blank text count as no URL, and " NULL " as well.
        return url != null && !url.trim().isEmpty() && !url.trim().equalsIgnoreCase("null");
    }
}
