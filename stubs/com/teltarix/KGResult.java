/*
 * Stand-in for the Kakao game sign-in SDK's KGResult (a sign-in service, not rebuilt): the outcome
 * of a KG call.
 */
package com.teltarix;

public class KGResult<T> {
    private final boolean success;
    private final int code;
    private final String message;

    KGResult(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
