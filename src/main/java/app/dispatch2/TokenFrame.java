package app.dispatch2;

import result.AccessTokenResult;

import java.io.ByteArrayOutputStream;

/**
 * A ReplyFrame (payload snapshotted on construction, toString the status) as a AccessTokenResult.
 */
public class TokenFrame extends ReplyFrame implements AccessTokenResult {

	public TokenFrame(ByteArrayOutputStream buffer, int statusCode) {
		super(buffer, statusCode);
	}

}
