package activation;

/** How an anonymous activation ended; the code is the minor part of its error code. */
public enum ActivationErrorType {
	OK(0, "Activation successful."),
	INTERNAL_ERROR(1, "Activation failed."),
	UPDATE_NECESSARY(1009, "An update of the app is necessary."),
	REGISTER_APP(1008, "The app has to be registered."),
	SSMS_NOT_REACHABLE(1010, "The server is not reachable.");

	private final int code;
	private final String message;

	ActivationErrorType(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
