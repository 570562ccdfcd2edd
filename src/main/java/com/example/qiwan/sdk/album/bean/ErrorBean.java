package com.example.qiwan.sdk.album.bean;

/**
 @des 错误处理
 */
public class ErrorBean {
}
