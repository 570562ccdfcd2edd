/*
 * Holds the settings shared by every album request: how many items may be selected, whether the
 * camera is offered, the success and failure callbacks, the media type and the set of checked
 * files. Request objects fill it through their chained setters. They then hand it to a UI fragment
 * through setFunctionBean.
 */
package com.example.qiwan.sdk.album.bean;

import com.example.qiwan.sdk.album.interfaces.FailedCallback;
import com.example.qiwan.sdk.album.interfaces.SuccessCallback;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FunctionBean implements Serializable {

    public static final int MIN_SELECT_COUNT = 1;
    /**
     * Starts at 1; setSelectCount stores any value without a range check.
     */
    private int selectCount = MIN_SELECT_COUNT;
    //选中的数据
    private final Set<AlbumFile> mCheckedFiles = new HashSet<>();
    /**
     * Stays true until filterVisibility changes it.
     */
    private boolean mFilterVisibility = true;
    private FailedCallback mFailedCallback;
    private SuccessCallback mSuccessCallback;
    private boolean useCamera;
    /**
     * Subclass constructors set this to an AlbumMedia constant; on a plain FunctionBean it stays
     * null.
     */
    protected String MediaType;

    public SuccessCallback getSuccessCallback() {
        return mSuccessCallback;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.mSuccessCallback = successCallback;
    }

    public FailedCallback getFailedCallback() {
        return mFailedCallback;
    }

    public void setFailedCallback(FailedCallback failedCallback) {
        this.mFailedCallback = failedCallback;
    }

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public String getMediaType() {
        return MediaType;
    }

    public Set<AlbumFile> getCheckedFiles() {
        return mCheckedFiles;
    }

    public void filterVisibility(boolean visibility) {
        mFilterVisibility = visibility;
    }

    public boolean getFilterVisibility() {
        return mFilterVisibility;
    }
}
