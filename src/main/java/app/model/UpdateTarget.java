/*
 * What an update applies to, either client or firmware, keyed by codes 0 and 1.
 */
package app.model;

public enum UpdateTarget {
    CLIENT(0),
    FIRMWARE(1);

    int code;

    UpdateTarget(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any other code returns null.
     */
    public static UpdateTarget fromCode(int code) {
        for (UpdateTarget item : UpdateTarget.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
