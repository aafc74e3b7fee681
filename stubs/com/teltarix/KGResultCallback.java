/*
 * Stand-in for the Kakao game sign-in SDK's KGResultCallback (a sign-in service, not rebuilt).
 */
package com.teltarix;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
