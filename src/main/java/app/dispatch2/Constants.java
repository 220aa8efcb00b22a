/*
 * Holds the shared list of library names as a public static array.
 */
package app.dispatch2;

public class Constants {

	public static final String[] LIBRARY_NAMES = { "" };

}
