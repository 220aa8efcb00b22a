/*
 * Failure kinds reported through Callback.onError by ShiftClient.
 */
package remote.control;

public enum ErrorCode {

	Unknown,
	
	ApplicationNotFound,
	
	ServiceNotFound,
	
	MethodNotFound
}
