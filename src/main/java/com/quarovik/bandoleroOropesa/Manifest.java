/*
 * Declares the app's C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.quarovik.bandoleroOropesa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quarovik.bandoleroOropesa.permission.C2D_MESSAGE";
    }
}
