/*
 * Version made of a one-byte major, a one-byte minor and a 32-bit value, convertible to and from
 * six bytes. The byte layout is major, then minor, then the value in big-endian order.
 */
package app.dispatch2;

public class VersionInfo {
  private byte major;
  private byte minor;
  private int value;

  public VersionInfo(byte major, byte minor, int value) {
    this.major = major;
    this.minor = minor;
    this.value = value;
  }

  public static VersionInfo fromBytes(byte[] bytes) {
    VersionInfo info = null;
    // Arrays shorter than six bytes yield null, and bytes after index 5 are ignored. A null array
    // throws when its length is read.
    if (bytes.length >= 6) {
      int i = 0;
      info = new VersionInfo((byte) 0x30, (byte) 0x30, i);
      info.major = bytes[i];
      info.minor = bytes[i + 1];

      // bytes 2..5 hold the value in big-endian order
      info.value =
          ((bytes[2] & 0xFF) << 24) | ((bytes[3] & 0xFF) << 16) | ((bytes[4] & 0xFF) << 8) | (bytes[5] & 0xFF);
    }
    return info;
  }

  public int getValue() {
    return this.value;
  }

  public byte[] toBytes() {
    byte[] buf = new byte[6];
    buf[0] = (byte) (this.major);
    buf[1] = (byte) (this.minor);

    // Example: value 0x01020304 produces bytes 01, 02, 03 and 04 at positions 2 to 5, which
    // fromBytes reads back to the same value.
    buf[2] = (byte) ((this.value & 0xff000000) >> 24);
    buf[3] = (byte) ((this.value & 0x00ff0000) >> 16);
    buf[4] = (byte) ((this.value & 0x0000ff00) >> 8);
    buf[5] = (byte) (this.value & 0x000000ff);

    return buf;
  }

  public int getMajor() {
    // The byte is sign-extended to int, so a stored 0xFF reads back as -1.
    return this.major;
  }

  public int getMinor() {
    return this.minor;
  }

  @Override
  public String toString() {
    // Prints decimal parts: major 1, minor 2 and value 300 give "1.2.300".
    return "" + major + "." + minor + "." + value;
  }
}
