package transfer;

/** Method of a transfer request. */
public enum HttpMethod {
	GET, POST
}
