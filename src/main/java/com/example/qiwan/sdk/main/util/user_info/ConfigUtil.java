/*
 * Wraps one MMKV store, opened with the game key from SevenPlaySDK's configurator as its ID, in a
 * process-wide singleton that stores strings, booleans and ints. The holder class builds it on the
 * first ins call, so the configurator must be ready before then.
 */
package com.example.qiwan.sdk.main.util.user_info;

import android.content.Context;

import com.example.qiwan.sdk.main.entry.SevenPlaySDK;
import com.tencent.mmkv.MMKV;

public class ConfigUtil {

	private final MMKV mmkv;

	private ConfigUtil() {
		String mmapID = SevenPlaySDK.getConfigurator().getGameKey();
		mmkv = MMKV.mmkvWithID(mmapID);
	}
	public static ConfigUtil ins(Context context) {
		return ConfigUtil.ConfigUtilHolder.mInstance;
	}

	private static class ConfigUtilHolder {
		private static final ConfigUtil mInstance = new ConfigUtil();
	}

	public boolean storeShareDataWithCommit(String key, String content) {
		return mmkv.encode(key, content);
	}

	public boolean storeBooleanShareData(String key, boolean bool) {
		return mmkv.encode(key, bool);
	}

	public String getStringShareData(String key) {
		// A missing key reads as an empty string, so use hasShareData to tell an absent key from a
		// stored empty value.
		return mmkv.getString(key,"");
	}

	public boolean hasShareData(String key) {
		return mmkv.containsKey(key);
	}

	public int getIntShareData(String key, int defaultVal) {
		return mmkv.getInt(key, defaultVal);
	}

	public boolean storeIntShareData(String key, int value) {
		return mmkv.encode(key, value);
	}

	public boolean removeShareData(String key) {
		mmkv.removeValueForKey(key);
		return true;
	}
	public boolean commit() {
		return true;
	}
}
