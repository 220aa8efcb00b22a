/*
 * A checked exception identified by an int code and subcode. Equality, hash and string form depend
 * only on those two values, not on the message or the cause.
 */
package app.dispatch2;

import com.selrira.midapp.ast.sdk.util.ComponentId;

/**
 * Exception carrying a code and a subcode.
 */
public class TransportException extends Exception {
  private static final long serialVersionUID = -5570548479777188081L;

  public int code;
  public int subcode;

  public TransportException(int code, int subcode) {
    this.code = code;
    this.subcode = subcode;
  }

  /**
   * The code comes from ComponentId.getValue(), so a null ComponentId throws NullPointerException.
   */
  public TransportException(ComponentId code, int subcode) {
    this.code = code.getValue();
    this.subcode = subcode;
  }

  public TransportException(Throwable e, ComponentId code, int subcode) {
    super(e);
    this.code = code.getValue();
    this.subcode = subcode;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof TransportException) {
      TransportException exception = (TransportException) obj;
      return exception.subcode == subcode && exception.code == code;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, code 2 and subcode 5 give 17*31+5 = 532, then 532*31+2 = 16494.
    final int prime = 31;
    int result = 17;
    result = prime * result + subcode;
    result = prime * result + code;
    return result;
  }

  @Override
  public String toString() {
    // For example, code 2 and subcode 5 print as "2,5".
    return code + "," + subcode;
  }
}
