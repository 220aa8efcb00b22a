package app.dispatch2;

import browser.listeners.SdkClient;

import com.selrira.midapp.ast.sdk.macro.anonymousactivation.AnonymousActivationTask;

import activation.ActivationHandler;
import app.macro.ActivationMacro;

public class MacroActivator extends ActivationMacro {

	private final SdkClient engine;
	private UpdateInfoLoggingListener callback;
	private LoggingListener config;

	public MacroActivator(SdkClient engine, LoggingListener config) {
		this.config = config;
		this.engine = engine;
	}

	public LoggingListener getConfig() {
		return config;
	}

	public void setConfig(LoggingListener config) {
		this.config = config;
	}

	public void setCallback(UpdateInfoLoggingListener callback) {
		this.callback = callback;
	}

	public void activate(ActivationHandler token, ActivationMacro.ResultListener<Object> listener) {
		Thread thread = new Thread(new AnonymousActivationTask(listener, token, engine, config, callback));
		thread.start();
	}
}
