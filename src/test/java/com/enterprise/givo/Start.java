/*
 * Launches the app as a phone would and saves a picture of the first screen that settles. It reads
 * the launcher intent from the manifest and builds that activity. It then follows up to five
 * activities the app starts in turn, giving each a few seconds of app time. The last one's window
 * is measured, laid out and drawn at the configured screen size, then written to target/start.png,
 * and the path taken is printed.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (mvn -B test -Dtest=Start): with the stand-in backend running, launches the
 * manifest's launcher activity, follows the activities it starts (Splash, then Login) and saves
 * the window that shows as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start extends GivoTestBase {

    /**
     * Only activities in this package are followed; intents for other packages are consumed and
     * dropped.
     */
    private static final String PACKAGE = "com.enterprise.givo";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        assertNotNull("The manifest names no launcher activity", launch);
        Activity shown = launch(launch);
        StringBuilder path = new StringBuilder(shown.getClass().getSimpleName());
        // At most five hops are followed, so an app that keeps starting activities still ends with
        // a picture.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = nextStarted(app);
            if (next == null) {
                break;
            }
            shown = launch(next);
            path.append(" -> ").append(shown.getClass().getSimpleName());
        }
        File png = new File("target", "start.png");
        screenshot(shown, png);
        System.out.println("Start: " + path + ", window saved to " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class named by the intent must be an Activity, or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity of this app that was started, within a few seconds of the app's time. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // Forty rounds of 200 ms give eight seconds of app time, with a short real pause in each
        // round for work done on other threads.
        for (int round = 0; round < 40; round++) {
            idleFor(200);
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            ComponentName component = next == null ? null : next.getComponent();
            if (component != null && component.getPackageName().equals(PACKAGE)) {
                return next;
            }
        }
        return null;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View window = activity.getWindow().getDecorView();
        // The window is measured at exactly the screen size before drawing, since nothing else
        // sizes it here.
        window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target folder may not exist yet when the test runs first.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when the PNG can't be written, which fails the test.
            assertTrue("The screenshot can't be written", bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
