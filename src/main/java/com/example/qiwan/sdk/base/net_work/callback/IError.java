/*
 * Single-method Java interface, so callers may pass a lambda.
 */
package com.example.qiwan.sdk.base.net_work.callback;

/**
 * The server answered with a code other than 200; msg is its message ("" when none).
 */
public interface IError {
    void onError(int code, String msg);
}
