/*
 * Declares a nested holder with one string constant naming a custom permission.
 */
package de.cyrirex.medstar;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.metroaviation.metroalert.permission.MAPS_RECEIVE";
    }
}
