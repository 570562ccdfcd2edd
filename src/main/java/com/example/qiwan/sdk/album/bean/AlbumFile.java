/*
 * Carries one MediaStore entry through the album picker: the reader fills it through the setters,
 * the picker grid shows its path, type and flags, and taps flip isChecked. Identity rests on the
 * path alone, so the same file read twice counts as one entry when lists look it up or remove it.
 */
package com.example.qiwan.sdk.album.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * One media file read from the device's MediaStore. Files are equal when their paths are equal,
 * and sort newest first by the date they were added.
 */
public class AlbumFile implements Serializable, Comparable<AlbumFile> {

    private static final long serialVersionUID = 1L;

    /**
     * 1 = image, 2 = video.
     */
    private int mediaType;
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;
    private long duration;
    private boolean isDisable;
    private boolean isChecked;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int compareTo(AlbumFile o) {
        // The arguments are swapped to sort newest first: with this.addDate 200 and o.addDate 100,
        // Long.compare(100, 200) is negative, so this file comes first.
        return Long.compare(o.addDate, addDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumFile)) {
            return false;
        }
        // Only the path is compared, and two files with null paths are equal. The picker's
        // checkedFiles.remove finds its entry through this match.
        return Objects.equals(path, ((AlbumFile) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so hashed collections agree with it; a null
        // path hashes to 0.
        return Objects.hashCode(path);
    }
}
