/*
 * Holds the full cross-user interaction permission name as a string constant in a nested
 * permission class.
 */
package com.caldarex.go.cpa;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
