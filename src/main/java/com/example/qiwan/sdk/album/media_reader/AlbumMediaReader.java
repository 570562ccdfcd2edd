package com.example.qiwan.sdk.album.media_reader;

import com.example.qiwan.sdk.album.bean.AlbumFolder;
import com.example.qiwan.sdk.album.bean.FunctionBean;

import java.util.List;
import java.util.Map;

/**
 * Implement the existing model for reading collection media
 * 对现有模型实现读取集合媒体
 */

public interface AlbumMediaReader {

    /**
     * Start reading the current type of media from mediastore
     * 开始从mediasStore读取当前类型的媒体
     *
     * @return album result
     */
    List<AlbumFolder> getAllMediaFile();

    /**
     * scan media file and put data into the mediaFolder
     * <p>
     * 扫描媒体文件并将数据放入媒体文件夹中
     * </p>
     * 
     * @param mediaFolder         key to determine media folder or collection
     * @param fresh               put model refresh data
     */
    void scanMediaFile(Map<String, AlbumFolder> mediaFolder, AlbumFolder fresh);

    /**
     * with functionBean
     * 设置功能
     *
     * @param functionBean        扫描过滤数据
     * @return this reader
     */
    AlbumMediaReader withFunctionBean(FunctionBean functionBean);
}
