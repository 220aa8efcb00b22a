/*
 * Mutable holder for a numeric code, a label and a byte array, written through setters and read
 * back unchanged. Until they are set, the code is 0 and the label and data are null. The array is
 * stored and returned by reference, not copied.
 */
package app.dispatch2;

/**
 * Used to store a code, a label and data
 * 
 * 
 */
public class ResultData {
  // -------------------------------------------------------------------------
  // Private Attributes
  // -------------------------------------------------------------------------
  private int code;

  private String label;

  private byte[] data;

  // -------------------------------------------------------------------------
  // Public Methods
  // -------------------------------------------------------------------------
  public void setCode(int code) {
    this.code = code;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setData(byte[] data) {
    // The caller's array is kept as is, so later changes to it show through getData.
    this.data = data;
  }

  public int getCode() {
    return this.code;
  }

  public String getLabel() {
    return this.label;
  }

  public byte[] getData() {
    return this.data;
  }
}
