package com.ixnorel.r;

public final class Manifest {

    public static final class permission {
        /**
         * Full permission name, built from the package name com.ixnorel.r plus a suffix.
         */
        public static final String C2D_MESSAGE = "com.ixnorel.r.permission.C2D_MESSAGE";
    }
}
