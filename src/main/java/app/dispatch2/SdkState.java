package app.dispatch2;

/** Life-cycle state of the SDK: commands run only once init succeeded. */
public enum SdkState {
	UNINITIALIZED, INITIALIZED;

	public boolean is(SdkState state) {
		return this == state;
	}
}
