/*
 * An empty Activity subclass that adds nothing to Activity.
 */
package common;

import android.app.Activity;

public class TwitterLogin extends Activity {
}
