/*
 * Pairs an availability status with a node id as an SsmsNodeInfo. equals compares the status by
 * reference and the id by content, and treats two null ids as equal.
 */
package app.dispatch2;

import app.model.AvailabilityStatus;
import app.ssms.SsmsNodeInfo;

import java.util.Objects;

/**
 * Act as an placeholder for SSMS node info.
 *
 */
public class SsmsNode implements SsmsNodeInfo {

	private String nodeId;
	private AvailabilityStatus status;

	public SsmsNode(AvailabilityStatus status, String nodeId) {
		this.nodeId = nodeId;
		this.status = status;
	}

	public String getNodeId() {
		return nodeId;
	}

	public AvailabilityStatus getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof SsmsNode))
			return false;
		SsmsNode o = (SsmsNode) object;
		return o.status == this.status && (null == o.nodeId ? (null == this.nodeId) : o.nodeId.equals(this.nodeId));
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts null fields, so a null nodeId hashes just as equals allows.
		return Objects.hash(status, nodeId);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// A null status throws NullPointerException here, while a null nodeId prints as null after
		// the colon.
		buf.append(status.toString()).append(":").append(nodeId);
		return buf.toString();
	}
}
