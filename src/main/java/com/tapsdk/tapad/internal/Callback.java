/*
 * Asynchronous result: exactly one of the two methods is called.
 */
package com.tapsdk.tapad.internal;

/**
 * 异步结果回调
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onFail(Exception e);
}
