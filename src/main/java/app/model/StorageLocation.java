/*
 * Storage places keyed by codes 0 and 1. There is no reverse lookup.
 */
package app.model;

public enum StorageLocation {
    LOCAL(0),
    SERVER(1);

    int code;

    StorageLocation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
