/*
 * Takes no arguments, so the cause is not passed on.
 */
package com.example.qiwan.sdk.base.net_work.callback;

/**
 * No usable reply: network error, timeout or a body that is not the expected envelope.
 */
public interface IFailure {
    void onFailure();
}
