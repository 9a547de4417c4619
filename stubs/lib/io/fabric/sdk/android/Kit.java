// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves. It is not Fabric's code:
// it holds only what the app calls, and talks to no server.
package io.fabric.sdk.android;

/**
 * A kit that Fabric.with starts.
 */
public abstract class Kit {
}
