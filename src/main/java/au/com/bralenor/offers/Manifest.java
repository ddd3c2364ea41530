/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package au.com.bralenor.offers;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="au.com.bralenor.offers.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="au.com.bralenor.offers.permission.C2D_MESSAGE";
    }
}
