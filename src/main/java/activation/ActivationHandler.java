package activation;

import java.net.URL;
import java.util.Map;

/** The app's configuration of an anonymous activation (the AnonymousActivationConfig). */
public interface ActivationHandler {

    /** The values "userId" and "activationCode" to activate with, or null when there is no config. */
    Map<String, String> getActivationCredentials();

    /** Where the revert request of a pending anonymous login goes. */
    URL getRevertUrl();
}
