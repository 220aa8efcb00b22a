/*
 * Returns a new string made of s with c added at the end.
 */
package app.dispatch2;

public final class Strings {
    public static String append(String s, char c) {
        return s + c;
    }
}
