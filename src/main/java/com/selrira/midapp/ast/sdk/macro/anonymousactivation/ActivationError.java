/*
 * Describes an activation result as an ActivationErrorType, a major and minor number, and two
 * strings derived from them; nothing changes it after construction. The constructor copies the
 * type's message and formats the numbers as details, while the factories only choose the numbers.
 * internalError fixes the type, fromErrorType takes the major from the anonymous-activation
 * component id and the minor from the type's own code, and create passes all three through.
 */
package com.selrira.midapp.ast.sdk.macro.anonymousactivation;

import com.selrira.midapp.ast.sdk.util.ComponentId;

import activation.ActivationErrorType;
import activation.ActivationOutcome;
import app.dispatch2.NewStringBuilder;

public class ActivationError implements ActivationOutcome {
    private String message;
    private int minor;
    private int major;
    private String details;
    private ActivationErrorType errorType;

    ActivationError(ActivationErrorType errorType, int major, int minor) {
        this.errorType = errorType;
        // The numbers are formatted in parentheses, e.g. major 3 and minor 7 give "(3-7)".
        this.details = NewStringBuilder.newBuilder("(").append(Integer.toString(major)).append("-").append(Integer.toString(minor)).append(")").toString();
        this.major = major;
        this.minor = minor;
        this.message = errorType.getMessage();
    }

    public static ActivationError internalError(int major, int minor) {
        return new ActivationError(ActivationErrorType.INTERNAL_ERROR, major, minor);
    }

    public static ActivationError fromErrorType(ActivationErrorType errorType) {
        return new ActivationError(errorType, ComponentId.ANONYMOUS_ACTIVATION.getValue(), errorType.getCode());
    }

    public static ActivationError create(ActivationErrorType errorType, int major, int minor) {
        return new ActivationError(errorType, major, minor);
    }

    ActivationErrorType getErrorType() {
        return errorType;
    }

    public String getDisplayMessage(){
        // OK results show only the message; any other type appends details, e.g. "message (3-7)".
        if (errorType == ActivationErrorType.OK) {
            return message;
        }
        else
            return message + " " + details;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActivationError) {
            ActivationError other = (ActivationError) obj;
            return (other.minor == minor && other.major == major &&
                    message.equals(other.message) && details.equals(other.details) &&
                    this.errorType == other.errorType);
        }
        return false;
    }

    public int getCode() {
        // Packs both numbers into one int, e.g. major 12 and minor 345 give 12000345. The split is
        // only recoverable while minor stays below 1000000, and a major above 2147 overflows int.
        return major * 1000000 + minor;
    }

    @Override
    public String toString(){
        return message + "(" + errorType.toString() + ") " + details;
    }
}
