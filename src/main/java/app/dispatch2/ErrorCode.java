/*
 * Enumerates three error kinds, each tied to a fixed integer code returned by getCode.
 */
package app.dispatch2;

public enum ErrorCode {
	NATIVE_NULL_PARAMETER(4), INVALID_URL_FORMAT(1000), TRUSTED_CERTS_PEM_READ_ERROR(1001);
	public int code;

	private ErrorCode(final int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

}
