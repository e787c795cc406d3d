package androidx.fragment.app;

/**
 * String concatenation outline.
 */
public final class t0_2 {
    public static String a(String a, String b) {
        return a + b;
    }
}
