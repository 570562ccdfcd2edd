/*
 * Common base for album requests. Subclass constructors create the settings bean, these methods
 * attach the camera flag and callbacks to it, and execute opens an album panel fragment carrying
 * that bean. Only the most recent panel is tracked, and a dismiss clears that reference.
 */
package com.example.qiwan.sdk.album.impl;

import android.content.DialogInterface;

import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.interfaces.AlbumSource;
import com.example.qiwan.sdk.album.interfaces.FailedCallback;
import com.example.qiwan.sdk.album.interfaces.SuccessCallback;
import com.example.qiwan.sdk.album.ui.AlbumPanel;
import com.example.qiwan.sdk.base.SevenPlayBaseFragment;

public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener{
    protected T functionBean;
    protected AlbumPanel albumUIPresent = null;

    /**
     * Does nothing if no subclass constructor has set the bean.
     */
    public void useCamera() {
        if (functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback success) {
        if (functionBean != null) {
            functionBean.setSuccessCallback(success);
        }
        return this;
    }

    @Override
    public AnAlbumSource<T> onFailed(FailedCallback failed) {
        if (functionBean != null) {
            functionBean.setFailedCallback(failed);
        }
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        albumUIPresent = null;
    }

    public void execute(final SevenPlayBaseFragment fragment) {
        // Finishes a panel left open by an earlier execute before creating a new one, so repeated
        // calls do not stack panels.
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        albumUIPresent = AlbumPanel.newInstance();
        // The panel receives its settings here, before it is started.
        albumUIPresent.setFunctionBean(functionBean);
        fragment.start(albumUIPresent);
    }
}
