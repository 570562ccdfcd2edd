/*
 * Lets callers parse the payload text themselves.
 */
package com.example.qiwan.sdk.base.net_work.callback;

/**
 * Success of a request: the envelope's {@code data} as JSON text, or null when absent.
 */
public interface ISuccessJsonRaw {
    void onSuccess(String response);
}
