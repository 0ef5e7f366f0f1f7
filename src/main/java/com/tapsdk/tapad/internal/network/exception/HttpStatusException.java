/*
 * Thrown for a non-2xx status, with the code kept for callers to check.
 */
package com.tapsdk.tapad.internal.network.exception;

/**
 * 接口返回非2xx状态码
 */
public class HttpStatusException extends Exception {
    public final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        // For example: "http status 404: not found".
        super("http status " + statusCode + ": " + message);
        this.statusCode = statusCode;
    }
}
