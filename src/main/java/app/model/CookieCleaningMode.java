package app.model;

/**
 * The mode is used to represent mode of cleaning the cookies.
 * 1 - with cleaning the cookies
 * 2 - without cleaning the cookies
 */
public enum CookieCleaningMode {
    WITH_COOKIE_CLEANING(1),
    WITHOUT_COOKIE_CLEANING(2);

    /**
     * Codes start at 1, so each differs from ordinal(). No accessor is defined here.
     */
    private int code;

    CookieCleaningMode(int code) {
        this.code = code;
    }
}
