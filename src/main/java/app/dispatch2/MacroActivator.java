/*
 * An ActivationMacro that runs activation on a new thread. activate builds an
 * AnonymousActivationTask from the handler, result listener, SDK client and both logging
 * listeners. The setters replace listener references; the task receives whichever ones are set at
 * the moment activate is called.
 */
package app.dispatch2;

import browser.listeners.SdkClient;

import com.selrira.midapp.ast.sdk.macro.anonymousactivation.AnonymousActivationTask;

import activation.ActivationHandler;
import app.macro.ActivationMacro;

public class MacroActivator extends ActivationMacro {

	private final SdkClient sdk;
	/**
	 * Stays null until setUpdateListener is called, and is passed to the task as it is.
	 */
	private UpdateInfoLoggingListener updateListener;
	private LoggingListener listener;

	public MacroActivator(SdkClient sdk, LoggingListener listener) {
		this.listener = listener;
		this.sdk = sdk;
	}

	public LoggingListener getListener() {
		return listener;
	}

	public void setListener(LoggingListener listener) {
		this.listener = listener;
	}

	public void setUpdateListener(UpdateInfoLoggingListener updateListener) {
		this.updateListener = updateListener;
	}

	public void activate(ActivationHandler handler, ActivationMacro.ResultListener<Object> resultListener) {
		Thread thread = new Thread(new AnonymousActivationTask(resultListener, handler, sdk, listener, updateListener));
		// activate returns without waiting for the task to finish.
		thread.start();
	}
}
