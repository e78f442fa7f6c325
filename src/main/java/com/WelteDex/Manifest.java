package com.WelteDex;

/**
 * Holds the package-prefixed permission name as a compile-time constant.
 */
public final class Manifest {

    public static final class permission {
        /**
         * The permission name for receiving cloud-to-device messages
         */
        public static final String C2D_MESSAGE="com.WelteDex.permission.C2D_MESSAGE";
    }
}
