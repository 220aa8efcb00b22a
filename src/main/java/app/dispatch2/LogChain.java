/*
 * Writes the level, command, device and method into a log entry and leaves the chain open for the
 * caller to finish.
 */
package app.dispatch2;

import app.model.ProductType;

public final class LogChain {

  public static SdkLogger logCommand(SdkLogger logger, String level, String command, ProductType device, String method){
    return logger.begin(level)
      .writeString(command)
      .writeEnum(device)
      .writeString(method);
  }

}
