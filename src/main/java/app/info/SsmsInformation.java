package app.info;

import app.ssms.SsmsNodeInfo;

/** Asks the native layer for the SSMS node that is reachable. */
public interface SsmsInformation {
	SsmsNodeInfo getSsmsNode();
}
