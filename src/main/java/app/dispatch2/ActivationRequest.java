/*
 * Carries the state and outcome of one activation request and passes itself to the result listener
 * once an outcome is set. Each completion method does three things in order: it stores an error
 * type, builds a matching outcome through ActivationError, and then calls the listener's onResult
 * with this object. The listener should therefore read the state and result from the request it
 * receives. With the pending flag set, getResultCode delegates to the RevertExecutor that
 * setActivationCode creates. Requests compare equal by activation code alone.
 */
package app.dispatch2;

import activation.ActivationOutcome;
import activation.ActivationResult;

import activation.ActivationErrorType;
import activation.ActivationHandler;
import app.macro.ActivationMacro;

import app.model.StatusCode;

import browser.listeners.SdkClient;

import com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationError;
import com.selrira.midapp.ast.sdk.macro.anonymousactivation.RevertExecutor;

public class ActivationRequest implements ActivationResult {

  private String activationCode;
  private ActivationErrorType state;
  private ActivationOutcome result;
  /**
   * Every completion method passes this request itself to the listener, after state and result are
   * assigned.
   */
  private final ActivationMacro.ResultListener<Object> callback;
  private final SdkClient sdk;
  private final LoggingListener listener;
  private RevertExecutor anonymousActivation;
  private ActivationHandler handler;
  /**
   * When true, getResultCode runs the revert executor instead of returning OK.
   */
  private boolean pendingFlag = false;

  public ActivationRequest(ActivationMacro.ResultListener<Object> callback, ActivationHandler handler, SdkClient sdk,
      LoggingListener listener) {
    this.callback = callback;
    this.handler = handler;
    this.sdk = sdk;
    this.listener = listener;
  }

  public void failWithCodes(int code, int xCode) {
    this.state = ActivationErrorType.INTERNAL_ERROR;
    this.result = ActivationError.internalError(code, xCode);
    this.callback.onResult(this);
  }

  public void setActivationCode(String code) {
    // A new executor is built for each code, so setting the code again replaces the one
    // getResultCode would run.
    this.anonymousActivation = new RevertExecutor(this.handler, code, this.sdk, this.listener);
    this.activationCode = code;
  }

  public void completeWithState(ActivationErrorType state) {
    this.state = state;
    this.result = ActivationError.fromErrorType(state);
    this.callback.onResult(this);
  }

  public void completeWithStateAndCodes(ActivationErrorType state, int code, int xCode) {
    this.state = state;
    this.result = ActivationError.create(state, code, xCode);
    this.callback.onResult(this);
  }

  public void setPendingFlag(boolean pending) {
    this.pendingFlag = pending;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ActivationRequest)) {
      return false;
    }
    if (this.activationCode != null) {
      return this.activationCode.equals(((ActivationRequest) o).activationCode);
    }
    return null == ((ActivationRequest) o).activationCode;
  }

  @Override
  public int hashCode() {
    return activationCode == null ? 0 : activationCode.hashCode();
  }

  public ActivationOutcome getResult() {
    return result;
  }

  public ActivationErrorType getState() {
    return state;
  }

  public String getActivationCode() {
    return activationCode;
  }

  public boolean isOk() {
    return this.state == ActivationErrorType.OK;
  }

  public StatusCode getResultCode() {
    // This branch needs setActivationCode to have run first, because the executor is created
    // there.
    if (this.pendingFlag) {
      return anonymousActivation.execute();
    } else {
      return StatusCode.OK;
    }
  }

  @Override
  public String toString() {
    return super.toString();
  }


}
