/*
 * Small static helpers for planar distance, float comparison with a tolerance, and folding angles
 * in degrees.
 */
package game.geometry;

import android.graphics.PointF;

public class Calculate {

    public static double distance(PointF a, PointF b) {
        // The result depends only on the difference between the points, so argument order does not
        // matter.
        return distance(b.x - a.x, b.y - a.y);
    }

    public static double distance(double dx, double dy) {
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static boolean isEqual(float a, float b, float tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /**
     * Maps an angle in degrees to the range (-180, 180], for example 270 to -90.
     */
    public static float normalizeAngle(float angle) {
        // Java's % keeps the sign of the dividend, so -270 gives -270 here and the branch below
        // turns it into 90.
        float a = angle % 360;
        if (a > 180) {
            a -= 360;
        } else if (a <= -180) {
            a += 360;
        }
        return a;
    }
}
