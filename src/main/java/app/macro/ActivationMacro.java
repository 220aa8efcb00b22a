package app.macro;

import activation.ActivationHandler;
import activation.ActivationResult;

/** The SDK's macro API: runs an anonymous activation and reports its result. */
public abstract class ActivationMacro {

	public abstract void activate(ActivationHandler handler, ResultListener<Object> listener);

	/** Receives the result of a macro. */
	public interface ResultListener<T> {
		void onResult(ActivationResult result);
	}
}
