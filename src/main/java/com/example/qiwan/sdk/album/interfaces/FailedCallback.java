/*
 * Receives a failure as an integer code and message text.
 */
package com.example.qiwan.sdk.album.interfaces;

public interface FailedCallback {
    void onFailed(int code, String msg);
}
