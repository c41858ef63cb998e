/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package push.lite.pelmetra.com;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="push.lite.pelmetra.com.permission.C2D_MESSAGE";
    }
}
