/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.zennora.android.aggiustami2882;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zennora.android.aggiustami2882.permission.C2D_MESSAGE";
    }
}
