/*
 * Holds a single permission name as a string constant for other code.
 */
package com.elvavia.lne;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "aw.nveco.com.permission.C2D_MESSAGE";
    }
}
