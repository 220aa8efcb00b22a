/*
 * Receives one request's decoded value, or an ErrorCode with a message.
 */
package remote.control;

public interface Callback<T> {

	void onSuccess(T data);
	void onError(ErrorCode errorCode, String message);
}
