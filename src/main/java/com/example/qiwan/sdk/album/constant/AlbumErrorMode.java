/*
 * Code and message reported when a permission request fails; the message reads "failed to get
 * permission".
 */
package com.example.qiwan.sdk.album.constant;

public class AlbumErrorMode {
    public static int PERMISSION_FAILED_CODE = 1;
    public static String PERMISSION_FAILED_MSG = "获取权限失败";
}
