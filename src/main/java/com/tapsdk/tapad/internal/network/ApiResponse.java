/*
 * Holds the "data" object of a response, read into T.
 */
package com.tapsdk.tapad.internal.network;

/**
 * 接口响应：{"data": {...}}
 */
public class ApiResponse<T> {
    public T data;
}
