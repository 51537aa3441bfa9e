/*
 * Holds the package-install permission name as a compile-time string constant.
 */
package com.ralmeto.vod;

public final class Manifest {
    public static final class permission {
        public static final String INSTALL_PACKAGES="android.permission.INSTALL_PACKAGES";
    }
}
