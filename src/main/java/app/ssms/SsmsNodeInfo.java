package app.ssms;

import app.model.AvailabilityStatus;

/** One SSMS node and whether it is available. */
public interface SsmsNodeInfo {
	String getNodeId();

	AvailabilityStatus getStatus();
}
