/*
 * Creates a StringBuilder that already holds the given text; a null argument appends the text
 * "null".
 */
package app.dispatch2;

public final class NewStringBuilder {
    public static StringBuilder newBuilder(String initial) {
        return new StringBuilder().append(initial);
    }
}
