package androidx.activity;

/**
 * Shared arithmetic and string outlines: the trigonometric terms of the astronomy and compass
 * code, and string concatenation steps.
 */
public final class Outlines {
    /** cos(x) * k + z */
    public static double addCos(double x, double k, double z) {
        return Math.cos(x) * k + z;
    }

    /** sin(x) * k + z */
    public static double addSin(double x, double k, double z) {
        return Math.sin(x) * k + z;
    }

    /** z - cos(x) * k */
    public static double subCos(double x, double k, double z) {
        return z - Math.cos(x) * k;
    }

    /** z - sin(x) * k */
    public static double subSin(double x, double k, double z) {
        return z - Math.sin(x) * k;
    }

    /** z - a * k * b */
    public static double subProduct(double a, double k, double b, double z) {
        return z - a * k * b;
    }

    /** a * k * b + z */
    public static double addProduct(double a, double k, double b, double z) {
        return a * k * b + z;
    }

    /** Appends a and b to sb and returns the text. */
    public static String appendToString(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static StringBuilder builder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder builder(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
