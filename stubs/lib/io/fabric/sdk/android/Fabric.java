// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves. It is not Fabric's code:
// it holds only what the app calls, and talks to no server.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The kits need nothing from Fabric here: the Twitter stand-in works without a Fabric service.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // Starts none of the kits, unlike Fabric, which initialises each one.
        return new Fabric();
    }
}
