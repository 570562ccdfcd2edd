/*
 * Single-method predicate that the video settings use for size, duration and type checks.
 */
package com.example.qiwan.sdk.album.bean;

public interface Filter<T> {
    boolean filter(T t);
}
