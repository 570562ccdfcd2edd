/*
 * Reads every image from the external MediaStore and groups the images into folders. scanMediaFile
 * adds each row to a caller-given collecting folder and to a per-bucket folder in a caller-given
 * map. getAllMediaFile drives it with a fresh map and a checked "all" folder, then returns that
 * folder first, followed by the sorted bucket folders. No filtering is applied.
 */
package com.example.qiwan.sdk.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.AlbumFolder;
import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for generating picture collection
 *
 * 负责生成图片集合
 */
public class ImageMediaReader implements AlbumMediaReader {
    private static final String TAG = "ImageMediaReader";
    /**
     * Columns read for each image
     *
     */
    private static final String[] IMAGES = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.SIZE
    };

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mediaFolder, AlbumFolder fresh) {
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES, null, null, null);
        // A null cursor leaves the map and the collecting folder untouched.
        if (cursor == null) {
            Log.d(TAG, "scanMediaFile: cursor == null" + true);
            return;
        }

        AlbumFile imageFile;
        while (cursor.moveToNext()) {
            // The cursor is read by position, so indexes 0 to 6 must follow the order of the
            // IMAGES projection; reordering that array would put values into the wrong fields.
            String imagePath = cursor.getString(0);
            String bucketName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long size = cursor.getLong(6);
            imageFile = new AlbumFile();
            // 1 = image
            imageFile.setMediaType(1);
            imageFile.setPath(imagePath);
            imageFile.setBucketName(bucketName);
            imageFile.setMimeType(mimeType);
            imageFile.setAddDate(addDate);
            imageFile.setLatitude(latitude);
            imageFile.setLongitude(longitude);
            imageFile.setSize(size);

            // The same AlbumFile object goes into both folders, so a change to its checked state
            // shows in both.
            fresh.addAlbumFile(imageFile);

            // A null bucket name is a valid HashMap key, so all such images share one folder.
            AlbumFolder bucketFolder = mediaFolder.get(bucketName);
            if (bucketFolder != null) {
                bucketFolder.addAlbumFile(imageFile);
            } else {
                AlbumFolder albumFolder = new AlbumFolder();
                albumFolder.setName(bucketName);
                albumFolder.addAlbumFile(imageFile);
                mediaFolder.put(bucketName, albumFolder);
            }
        }
        cursor.close();
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mediaFolder = new HashMap<>();
        AlbumFolder all = new AlbumFolder();
        all.setChecked(true);
        all.setName(AlbumAppGlobals.getContext().getString(R.string.album_all_images));
        scanMediaFile(mediaFolder, all);

        ArrayList<AlbumFolder> result = new ArrayList<>();
        // getAllFolder
        Collections.sort(all.getAlbumFiles());
        // The "all" folder is added first; MediaTask reads index 0 as that folder, and it is
        // present even when no image was found.
        result.add(all);
        // Bucket folders follow in HashMap iteration order, which is unspecified.
        for (Map.Entry<String, AlbumFolder> item : mediaFolder.entrySet()) {
            AlbumFolder folder = item.getValue();
            Collections.sort(folder.getAlbumFiles());
            result.add(folder);
        }

        return result;
    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // The bean is ignored.
        return this;
    }
}
