/*
 * Update outcomes keyed by codes 0 to 8. Codes 4, 5 and 7 are deprecated but still resolve.
 */
package app.model;

public enum UpdateResult {
    OK(0),
    CANCELLED(1),
    INVALID_PARAMETER(2),
    INVALID_STATE(3),

    @Deprecated
    DOWNLOAD_ERROR(4),

    @Deprecated
    INTERNAL_ERROR(5),
    INVALID_DEVICE(6),

    @Deprecated
    UPDATE_PERFORMED(7),
    INVALID_UPDATER(8);

    int code;

    UpdateResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order. A code outside 0 to 8 returns null.
     */
    public static UpdateResult fromCode(int code) {
        for (UpdateResult item : UpdateResult.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
