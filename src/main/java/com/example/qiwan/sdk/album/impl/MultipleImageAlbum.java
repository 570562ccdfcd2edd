/*
 * Image request variant. Its constructor builds a fresh image settings bean with the given camera
 * flag, and it inherits all chaining and launch behaviour from SingleImageAlbum.
 */
package com.example.qiwan.sdk.album.impl;

import com.example.qiwan.sdk.album.bean.FunctionImageBean;

public class MultipleImageAlbum extends SingleImageAlbum {


    public MultipleImageAlbum(boolean useCamera) {
        super(useCamera);
        functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }

}
