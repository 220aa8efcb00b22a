/*
 * Message codes shared by ShiftClient and ShiftService, carried in Message.what.
 */
package remote.control;

public enum RequestType {

	Unknown(-1),
	
	FingerprintEnabled(100),
	
	AppShift(101),
	
	AppShiftPossible(102);

	private final int code;
	private RequestType(int code) {
		this.code = code;
	}
	
	/**
	 * Linear scan; unmatched codes, such as 999, map to Unknown.
	 */
	public static RequestType fromCode(int code) {
		for(RequestType requestType : values()) {
			if(requestType.getCode() == code) {
				return requestType;
			}
		}
		return Unknown;
	}

	public int getCode() {
		return code;
	}
}
