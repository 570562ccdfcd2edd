/*
 * Finds a locale region's dialing code through libphonenumber's PhoneNumberUtil.
 */
package com.example.qiwan.sdk.main.util.country_code

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object CountryUtils {

    /**
     * The dialing code of the locale's region without "+", e.g. "86" for zh_CN; null when the
     * locale has no region with a dialing code.
     */
    @JvmStatic
    fun getCountryCodeByLanguage(locale: Locale): String? {
        val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(locale.country)
        // PhoneNumberUtil answers 0 for an unknown or empty region, for example a bare "en"
        // locale.
        return if (code == 0) null else code.toString()
    }
}
