package app.dispatch2;

public final class CharAppender {

	public static StringBuilder append(String to, char what) {
		// append("ab", 'c') gives "abc"; a null string appends "null".
		StringBuilder b = new StringBuilder();
		return b.append(to).append(what);
	}
}
