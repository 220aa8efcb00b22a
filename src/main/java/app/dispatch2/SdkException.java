/*
 * Checked exception pairing a StatusCode, which is forwarded to result callbacks, with an
 * SdkErrorCode detail, which is forwarded to error reporting. Both are fixed at construction, and
 * no message is set.
 */
package app.dispatch2;

import app.model.StatusCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;

public class SdkException extends Exception {

	private static final long serialVersionUID = -6185953297472679226L;
	private final StatusCode errorCode;
	private final SdkErrorCode detail;

	public SdkException(final StatusCode errorCode, final SdkErrorCode detail) {
		this.errorCode = errorCode;
		this.detail = detail;
	}

	public SdkErrorCode getDetail() {
		return this.detail;
	}

	public StatusCode getErrorCode() {
		return this.errorCode;
	}

}
