/*
 * Holds the package-scoped permission name as a string constant.
 */
package com.cyranor.radio.coca_cola.fm_cl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE ="com.cyranor.radio.coca_cola.fm_cl.permission.C2D_MESSAGE";
    }
}
