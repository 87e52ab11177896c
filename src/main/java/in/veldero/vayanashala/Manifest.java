/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package in.veldero.vayanashala;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="in.veldero.blogger.permission.C2D_MESSAGE";
    }
}
