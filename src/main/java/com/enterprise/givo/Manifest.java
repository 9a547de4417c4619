/*
 * Holds the app's own push-message permission name as a constant string.
 */
package com.enterprise.givo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.enterprise.givo.permission.C2D_MESSAGE";
    }
}
