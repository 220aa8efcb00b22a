/*
 * Outcome of a dialog (OK, cancel or timeout), keyed by codes 0 to 2.
 */
package app.model;

public enum DialogResult {
    OK(0),
    CANCEL(1),
    TIMEOUT(2);

    int code;

    DialogResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes return null rather than throwing.
     */
    public static DialogResult fromCode(int code) {
        for (DialogResult item : DialogResult.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
