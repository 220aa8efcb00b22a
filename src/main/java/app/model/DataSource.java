/*
 * Tells where data comes from, keyed by codes 0 and 1.
 */
package app.model;

public enum DataSource {
    FROM_SDK(0),
    FROM_SSMS(1);

    int code;

    DataSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() on each call. Any other code returns null.
     */
    public static DataSource fromCode(int code) {
        for (DataSource item : DataSource.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
