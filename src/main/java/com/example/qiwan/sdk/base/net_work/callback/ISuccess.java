/*
 * The builder takes ISuccess<in T>, so a listener for a supertype of T also fits.
 */
package com.example.qiwan.sdk.base.net_work.callback;

/**
 * Success of a request: the envelope's {@code data} parsed into T (may be null). Java so that
 * Kotlin overrides may take the value as nullable or non-null.
 */
public interface ISuccess<T> {
    void onSuccess(T response);
}
