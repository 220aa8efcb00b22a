package app.dispatch2;

/**
 * Different HID message types.
 *
 */
public enum HidMessageType {
	HID_MESSAGE_TYPE_VENDOR_REQUEST, HID_MESSAGE_TYPE_ASM;
}
