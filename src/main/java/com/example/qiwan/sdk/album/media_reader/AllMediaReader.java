/*
 * Builds a combined image-and-video folder list. A checked "all" folder holding every file comes
 * first, then one folder per bucket in hash-map order, each sorted by AlbumFile's own ordering.
 */
package com.example.qiwan.sdk.album.media_reader;

import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.album.bean.AlbumFolder;
import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for generating video collection and picture collection
 *
 * 负责生成视频集合和图片集合
 */
public class AllMediaReader implements AlbumMediaReader {


    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // The bean is ignored, so this reader applies no filters.
        return this;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mediaFolder, AlbumFolder fresh) {
        /*nothing*/
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mediaFolder = new HashMap<>();
        AlbumFolder all = new AlbumFolder();
        all.setChecked(true);
        all.setName(AlbumAppGlobals.getContext().getString(R.string.album_all_images_videos));
        // Both readers share one map, so an image bucket and a video bucket with the same name
        // merge into one folder. The video reader gets no bean here, so its size, type and
        // duration filters stay off.
        new ImageMediaReader().scanMediaFile(mediaFolder, all);
        new VideoMediaReader().scanMediaFile(mediaFolder, all);

        ArrayList<AlbumFolder> result = new ArrayList<>();
        // getAllFolder
        Collections.sort(all.getAlbumFiles());
        result.add(all);
        for (Map.Entry<String, AlbumFolder> item : mediaFolder.entrySet()) {
            AlbumFolder folder = item.getValue();
            Collections.sort(folder.getAlbumFiles());
            result.add(folder);
        }

        return result;
    }
}
