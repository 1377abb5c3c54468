/*
 * Keeps x and y in one array, and both getters return that array itself, so writing into it moves
 * the point. For example, (1, 2).plus((3, 4)) gives (4, 6), and (1, 2).times(2) gives (2, 4), with
 * the receiver unchanged.
 */
package village.geom;

/**
 * A 2d point. Its two values are read both as getValues() (values) and getData(), so every caller's
 * form works on the one class. plus, minus, times, copy and offset return new points.
 */
public class Point2d {
    private final float[] values = new float[2];

    public Point2d() {
    }

    public Point2d(float x, float y) {
        values[0] = x;
        values[1] = y;
    }

    public float[] getValues() {
        return values;
    }

    public float[] getData() {
        return values;
    }

    public Point2d plus(Point2d p) {
        return new Point2d(values[0] + p.values[0], values[1] + p.values[1]);
    }

    public Point2d minus(Point2d p) {
        return new Point2d(values[0] - p.values[0], values[1] - p.values[1]);
    }

    public Point2d times(float f) {
        return new Point2d(values[0] * f, values[1] * f);
    }

    public Point2d copy() {
        return new Point2d(values[0], values[1]);
    }

    /** Moves the point along x. */
    public Point2d offset(float dx) {
        // For example, (1, 2).offset(3) gives (4, 2).
        return new Point2d(values[0] + dx, values[1]);
    }

    @Override
    public String toString() {
        return "(" + values[0] + ", " + values[1] + ")";
    }
}
