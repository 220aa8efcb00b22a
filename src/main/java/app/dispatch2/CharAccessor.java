/*
 * Returns the character of text at index i, unboxing i and boxing the result.
 */
package app.dispatch2;

public final class CharAccessor {
  public static Character charAt(Integer i, String text) {
    return text.charAt(i);
  }
}
