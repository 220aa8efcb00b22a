package app.dispatch2;

import result.MediaDecryptUpdateResult;

import java.io.ByteArrayOutputStream;

/**
 * A ReplyFrame (payload snapshotted on construction, toString the status) as a MediaDecryptUpdateResult.
 */
public class PlainFrame extends ReplyFrame implements MediaDecryptUpdateResult {

	public PlainFrame(ByteArrayOutputStream buffer, int statusCode) {
		super(buffer, statusCode);
	}

}
