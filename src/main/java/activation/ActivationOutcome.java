package activation;

/** The detail of an activation result: its code (major * 1000000 + minor) and the message to show. */
public interface ActivationOutcome {
	int getCode();

	String getDisplayMessage();
}
