package app.dispatch2;

public final class StringBuilders {

	public static StringBuilder appendChar(String to, char what) {
		// appendChar("ab", 'c') gives "abc"; a null string appends "null".
		StringBuilder b = new StringBuilder();
		return b.append(to).append(what);
	}
}
