package com.example.qiwan.sdk.main.util

import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import com.example.qiwan.sdk.main.util.country_code.CountryUtils
import com.example.qiwan.sdk.main.util.user_info.ConfigUtil
import java.util.Locale

/**
 * Keeps the clash info in the SDK's config store under one fixed key and builds a country entry
 * from the default locale.
 */
object SevenPlayUtil {

    private const val KEY_CLASH = "seven_play_clash_info"

    /** The last recorded crash text, "" when none is waiting to be sent. */
    @JvmStatic
    fun getClashInfo(): String = store().getStringShareData(KEY_CLASH) ?: ""

    /** Records crash text; "" clears it once it has been sent. */
    @JvmStatic
    fun saveClash(info: String) {
        store().storeShareDataWithCommit(KEY_CLASH, info)
    }

    /** The country of the device's default locale, built as the country picker builds its rows. */
    @JvmStatic
    fun createCurrentCountryCode(): CountryCodingV2 {
        val locale = Locale.getDefault()
        // For en_US this gives code "1", locale "US" and en "United States". For a locale without
        // a country, code is "" and both names are empty.
        return CountryCodingV2(
            code = CountryUtils.getCountryCodeByLanguage(locale) ?: "",
            locale = locale.country,
            en = locale.getDisplayCountry(Locale.US),
            countryTag = locale.displayCountry,
        )
    }

    /**
     * Looked up on every call rather than kept, so it always uses the current SDK context.
     */
    private fun store() = ConfigUtil.ins(SevenPlaySDK.getContext())
}
