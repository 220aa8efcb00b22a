package transfer;

import java.util.List;
import java.util.Map;

/** The outcome of one transfer. */
public interface Response {
	StatusCode getStatus();

	int getHttpCode();

	int getErrorCode();

	byte[] getBody();

	List<String> getHeaders();

	Map<String, String> getHeaderMap();
}
