package activation;

/** The app's configuration of an anonymous activation (the AnonymousActivationConfig); the SDK calls none of its members. */
public interface ActivationHandler {
}
