/*
 * Holds the C2D_MESSAGE permission name as a constant string that code can reference.
 */
package com.alnemex.szczecinek;

public final class Manifest {
    public static final class permission {
        /**
         * Permission used for using c2dm/gcm.
         */
        public static final String C2D_MESSAGE = "com.alnemex.szczecinek.permission.C2D_MESSAGE";
    }
}
