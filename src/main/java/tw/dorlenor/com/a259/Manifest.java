/*
 * Holds the package's two custom permission names, C2D_MESSAGE and MAPS_RECEIVE, as string
 * constants.
 */
package tw.dorlenor.com.a259;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "tw.dorlenor.com.a259.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE = "tw.dorlenor.com.a259.permission.MAPS_RECEIVE";
    }
}
