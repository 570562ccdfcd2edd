/*
 * Finds the app's distribution channel name. The one-argument getChannel asks PackerNg directly.
 * The two-argument getChannel tries, in order, a static cache, a value saved in default
 * SharedPreferences under the current version code, and a META-INF/channel_ entry inside the
 * installed APK. It saves any APK result together with the version code, and falls back to the
 * default if all three fail. Because the saved value is tied to the version code, an update that
 * changes the version code makes it read the APK again. A cached version name is also offered.
 */
package com.example.qiwan.sdk.chanel.common_util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.mcxiaoke.packer.helper.PackerNg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道工具类
 */
public class ChannelUtil {

    private static final String CHANNEL_KEY = "channel";

    private static final String CHANNEL_VERSION_KEY = "channel_version";

    private  final String mPromoCode="";

    /**
     * Process-wide cache filled by the two-argument getChannel; an empty result leaves later calls
     * to retry the slower sources.
     */
    private static String mChannel;

    private static String sVersion;

    /**
     * 获取渠道名，由PackerNg读取
     */
    public static String getChannel(Context context) {
        return PackerNg.getMarket(context, "");
    }

    public static String getChannel(Context context, String defaultChannel) {
        //如果可以提前拿到渠道，就获取
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }

        //sharedPreferences
        mChannel = getChannelBySharedPreferences(context);
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }

        //从apk中获取
        mChannel = getChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(mChannel)) {
            saveChannelBySharedPreferences(context, mChannel);
            return mChannel;
        }

        //全部获取失败
        return defaultChannel;

    }

    /**
     * 从apk中META-INF/channel_{渠道名}文件名获取渠道名
     */
    private static String getChannelFromApk(Context context, String channelKey) {
    	//從APK中讀取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
		ZipFile zipfile = null;
        try {
            // Opens the installed APK as a zip file and scans its entry names.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
				// The first entry whose name contains the prefix wins, with the prefix removed;
				// for example, META-INF/channel_abc yields abc.
				if (entryName.contains("META-INF/channel_")){
					return entryName.replaceAll("META-INF/channel_", "");
				}
            }
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Empty when the read fails or nothing matches, which the caller treats as not found.
		return "";
    }

    /**
     * 获取保存的渠道信息，仅当保存时的版本号与当前版本号一致时有效
     */
    private static String getChannelBySharedPreferences(Context context) {
        //shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentVersion = getVersionCode(context);
        // -1 from getVersionCode means the version is unknown, so no saved value is used.
        if (currentVersion == -1) {
            return "";
        }

        int lastVersion = sharedPreferences.getInt(CHANNEL_VERSION_KEY, -1);
        if (lastVersion == -1) {
            return "";
        }

        if (currentVersion != lastVersion) {
            return "";
        }

        return sharedPreferences.getString(CHANNEL_KEY, "");
    }

    /**
     * 保存渠道名
     */
    private static void saveChannelBySharedPreferences(Context context, String channel) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CHANNEL_KEY, channel);
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        // Stays -1 if the package lookup fails.
        int version = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }



	public static String getVersionName() {
		// The name is fetched once and cached; a failed or empty lookup is tried again on the next
		// call.
		if (TextUtils.isEmpty(sVersion)) {
			try {
				sVersion = AppUtils.getAppVersionName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sVersion;
	}
}
