/*
 * Joins two strings with +, so a null argument appears as "null".
 */
package androidx.fragment.app;

/**
 * String concatenation outline.
 */
public final class Strings {
    public static String concat(String a, String b) {
        return a + b;
    }
}
