/*
 * Compile-time switches: test mode and debug output are off, strict checks are on.
 */
package app.dispatch2;

public class BuildFlags {
	public static final boolean ENABLE_TEST_MODE = false;

	public static final boolean ENABLE_STRICT_CHECKS = true;

	public static final boolean ENABLE_DEBUG_OUTPUT = false;
}
