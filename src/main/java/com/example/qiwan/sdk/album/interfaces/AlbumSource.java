package com.example.qiwan.sdk.album.interfaces;

import androidx.fragment.app.FragmentManager;

import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.impl.AnAlbumSource;

/**
 * AlbumSource interface
 * <p>
 * 使用说明:
 * 设置回调：
 * 1.producer对象.onSuccess(SuccessCallback successCallback)  // 设置成功回调
 * 2.producer对象.onFailed(FailedCallback failedCallback)     // 设置失败回调
 * 启动producer：
 * producer.execute(getSupportFragmentManager());
 * @param <T>               T是一种功能的生产类型
 */
public interface AlbumSource<T extends FunctionBean> {

    void execute(FragmentManager manager);

    /**
     * Both setters return AnAlbumSource rather than this interface, so chained calls are tied to
     * that implementation type.
     */
    AnAlbumSource<T> onSuccess(SuccessCallback successCallback);

    AnAlbumSource<T> onFailed(FailedCallback failedCallback);

}
