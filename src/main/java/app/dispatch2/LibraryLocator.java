/*
 * Builds seven static strings when the class loads and uses them to look for a library file on
 * disk. Each string is assembled one character at a time by XOR-ing a key character with a source
 * character, with loop bounds and character reads obtained through OpDispatcher calls. The later
 * blocks read strings produced by earlier ones, so the block order is required: secondaryKey
 * before libraryName, configName before pathDelimiter, and configSalt and configKey before
 * searchPath. findLibrary then splits searchPath on pathDelimiter and tests each entry joined with
 * libraryName.
 */
package app.dispatch2;

import java.io.File;
import java.util.StringTokenizer;

public final class LibraryLocator {

	/**
	 * These fields are public, static and non-final, so any code can replace them after the
	 * initializer has run.
	 */
	public static String libraryName;
	public static String secondaryKey;
	public static String configKey;
	public static String configSalt;
	public static String configName;
	public static String pathDelimiter;
	public static String searchPath;

	static {
		{
			final float[] keys = new float[] {
				74.4093F, 75.27546F, 99.43941F, 17.62165F, 13.003029F, 55.93529F, 61.441143F, 58.726933F, 79.067726F, 11.524342F
			};
			final String source = "";
			String name = new String();
			for (int i = 0; i < ((Integer) OpDispatcher.invokeStreamOp(new Object[] {
				source
			}, 9)).intValue(); i++) {
				// The float key is truncated toward zero, so 74.4093F yields the XOR key 74.
				final int k = (int) keys[i];
				final StringBuilder builder = CharAppender.append(name, (char) (k ^ ((Character) OpDispatcher.invokeStreamOp(new Object[] {
					source, i
				}, 10)).charValue()));
				name = (String) OpDispatcher.invokeStreamOp(new Object[] {
					builder
				}, 11);
			}
			configKey = name;
		}
		{
			final float[] keys = new float[] {
				96.38768F, 14.761426F, 13.911742F, 46.424255F
			};
			final String source = "";
			String name = new String();
			for (int i = 0; i < ((Integer) OpDispatcher.invokeStreamOp(new Object[] {
				source
			}, 12)).intValue(); i++) {
				final int k = (int) keys[i];
				final StringBuilder builder = CharAppender.append(name, (char) (k ^ ((Character) OpDispatcher.invokeStreamOp(new Object[] {
					source, i
				}, 13)).charValue()));
				name = (String) OpDispatcher.invokeStreamOp(new Object[] {
					builder
				}, 14);
			}
			configSalt = name;
		}
		{
			final float[] keys = new float[] {
				23.601482F
			};
			final String source = "";
			String name = new String();
			for (int i = 0; i < ((Integer) OpDispatcher.invokeStreamOp(new Object[] {
				source
			}, 15)).intValue(); i++) {
				final int k = (int) keys[i];
				final StringBuilder builder = CharAppender.append(name, (char) (k ^ ((Character) OpDispatcher.invokeStreamOp(new Object[] {
					source, i
				}, 16)).charValue()));
				name = (String) OpDispatcher.invokeStreamOp(new Object[] {
					builder
				}, 17);
			}
			configName = name;
		}
		{
			final float[] keys = new float[] {
				89.74685F, 47.569546F, 21.306158F, 1.4983106F
			};
			final String source = "";
			String name = new String();
			for (int i = 0; i < ((Integer) OpDispatcher.invokeStreamOp(new Object[] {
				source
			}, 18)).intValue(); i++) {
				final int k = (int) keys[i];
				final StringBuilder builder = CharAppender.append(name, (char) (k ^ ((Character) OpDispatcher.invokeStreamOp(new Object[] {
					source, i
				}, 19)).charValue()));
				name = (String) OpDispatcher.invokeStreamOp(new Object[] {
					builder
				}, 20);
			}
			secondaryKey = name;
		}

		final float[] maskKeys = new float[] {
			7.8732777F, 81.55844F
		};
		String mask = new String();
		// This loop runs exactly twice, matching the two mask keys.
		for (int i = 0; i < 2; i++) {
			final int k = (int) maskKeys[i];
			final StringBuilder builder = CharAppender.append(mask, (char) (k ^ "".charAt(i)));
			mask = builder.toString();
		}

		{
			final String key = LibraryLocator.secondaryKey;
			String name = new String();
			for (int i = 0; i < ((Integer) OpDispatcher.invokeTextOp(new Object[] {
				mask
			}, 24)).intValue(); i++) {
				// Each key is a mask character plus 2 << i, so the additions are 2, 4 and 8 for i
				// = 0, 1 and 2.
				final int k = ((Character) OpDispatcher.invokeTextOp(new Object[] {
					mask, i
				}, 25)).charValue() + (2 << i);
				// Indexes secondaryKey at every position of mask, which is why secondaryKey has to
				// be built first.
				final StringBuilder builder = CharAppender.append(name, (char) (k ^ ((Character) OpDispatcher.invokeTextOp(new Object[] {
					key, i
				}, 26)).charValue()));
				name = (String) OpDispatcher.invokeTextOp(new Object[] {
					builder
				}, 27);
			}
			libraryName = name;
		}
		{
			final float[] keys = new float[] {
				17.958025F
			};
			final String source = LibraryLocator.configName;
			String name = new String();
			for (int i = 0; i < ((Integer) OpDispatcher.invokeTextOp(new Object[] {
				source
			}, 28)).intValue(); i++) {
				final int k = (int) keys[i];
				final StringBuilder builder = CharAppender.append(name, (char) (k ^ ((Character) OpDispatcher.invokeTextOp(new Object[] {
					source, i
				}, 29)).charValue()));
				name = (String) OpDispatcher.invokeTextOp(new Object[] {
					builder
				}, 30);
			}
			pathDelimiter = name;
		}
		{
			final String salt = LibraryLocator.configSalt;
			final String key = LibraryLocator.configKey;
			String name = new String();
			for (int i = 0; i < ((Integer) OpDispatcher.invokeMiscOp(new Object[] {
				salt
			}, 31)).intValue(); i++) {
				// The salt character itself is the XOR key, and key is read at the same index
				// across the full length of salt.
				final char k = (Character) OpDispatcher.invokeMiscOp(new Object[] {
					salt, i
				}, 32);
				final StringBuilder builder = CharAppender.append(name, (char) (k ^ ((Character) OpDispatcher.invokeMiscOp(new Object[] {
					key, i
				}, 33)).charValue()));
				name = (String) OpDispatcher.invokeMiscOp(new Object[] {
					builder
				}, 34);
			}
			searchPath = name;
		}
		// The process ends with status -1 whenever OpDispatcher op 35 yields true, before the
		// class finishes initializing.
		if ((Boolean) OpDispatcher.invokeMiscOp(new Object[0], 35)) {
			System.exit(-1);
		}
	}

	// Checks every entry of the search path for the library file.
	public static boolean findLibrary() {
		// When op 2 yields true, op 3 is invoked with -1 before any searching starts.
		if ((Boolean) OpDispatcher.invokeStreamOp(new Object[0], 2)) {
			OpDispatcher.invokeStreamOp(new Object[] {
				-1
			}, 3);
		}
		final String searchPath = LibraryLocator.searchPath;
		final String pathString = (String) OpDispatcher.invokeStreamOp(new Object[] {
			searchPath
		}, 4);
		final String delimiter = LibraryLocator.pathDelimiter;
		// StringTokenizer treats every character of the delimiter string as a separator and skips
		// empty entries. A search path with no entries therefore returns false immediately.
		final StringTokenizer st = new StringTokenizer(pathString, delimiter);

		while ((Boolean) OpDispatcher.invokeStreamOp(new Object[] {
			st
		}, 5)) {
			// Builds the candidate path as entry + File.separator + libraryName, for example
			// dir/lib when the entry is "dir".
			final StringBuilder builder = new StringBuilder().append((String) OpDispatcher.invokeStreamOp(new Object[] {
				st
			}, 6)).append(File.separator).append(libraryName);
			final String dirPath = (String) OpDispatcher.invokeStreamOp(new Object[] {
				builder
			}, 7);

			// The first entry that passes op 8 ends the search, so later entries are never
			// examined.
			if ((Boolean) OpDispatcher.invokeStreamOp(new Object[] {
				new File(dirPath)
			}, 8)) {
				return true;
			}
		}
		return false;
	}

}
