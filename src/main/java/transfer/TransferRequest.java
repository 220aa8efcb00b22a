package transfer;

import java.util.ArrayList;
import java.util.List;

/** One request for a channel: where to, how, and its header lines ("Name: value"). */
public class TransferRequest {

	private final String url;
	private final HttpMethod method;
	private final int port;
	private final int timeout;
	private final List<String> headers;

	public TransferRequest(String url, HttpMethod method, int port, int timeout, List<String> headers) {
		this.url = url;
		this.method = method;
		this.port = port;
		this.timeout = timeout;
		this.headers = new ArrayList<>(headers);
	}

	public String getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	/** The channel adds and removes cookie lines here. */
	public List<String> getHeaders() {
		return headers;
	}
}
