/*
 * Album panel contract: exposes its FunctionBean, finishes, and handles back presses.
 */
package com.example.qiwan.sdk.album.interfaces;

import com.example.qiwan.sdk.album.bean.FunctionBean;

public interface AlbumPanelNode {
    FunctionBean getFunctionBean();

    void finish();

    void onBackPressed();
}
