/*
 * An InformationProvider with a single instance. It creates one ClientInformation and one
 * SsmsNodeProvider when constructed and returns those same objects each time. Each getter logs an
 * entry line through LogHelper before it returns.
 */
package app.dispatch2;

import app.info.InformationProvider;
import app.info.SsmsInformation;

public enum SdkInformation implements InformationProvider {

	INSTANCE;

	private final ClientInformation clientInfo;
	private final SsmsNodeProvider ssmsInfo;

	private SdkInformation() {
		this.clientInfo = new ClientInformation();
		this.ssmsInfo = new SsmsNodeProvider();
	}

	/**
	 * Resolves to the simple class name, SdkInformation, used as the log tag.
	 */
	private static final String tag = SdkLogger.classTag(SdkInformation.class);

	@Override
	public ClientInformation getClientInformation() {
		String message = "-> getClientInformation()";
		LogHelper.logMessage(SdkLogger.LOG, tag, message);
		ClientInformation result = clientInfo;
		return result;
	}

	public SsmsInformation getSsmsInformation() {
		String message = "-> getSsmsInformation()";
		LogHelper.logMessage(SdkLogger.LOG, tag, message);
		SsmsInformation result = ssmsInfo;
		return result;
	}

}
