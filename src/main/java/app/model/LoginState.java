/*
 * Login stages with no numeric codes. Only their name and ordinal identify them.
 */
package app.model;

public enum LoginState {
    UNINITIALIZED,

    ACTIVATION,

    LOGIN,

    LOGGED_IN
}
