package app.info;

import app.dispatch2.ClientInformation;

/** The SDK's information API: what the client was configured with and which SSMS node serves it. */
public interface InformationProvider {
	ClientInformation getClientInformation();

	SsmsInformation getSsmsInformation();
}
