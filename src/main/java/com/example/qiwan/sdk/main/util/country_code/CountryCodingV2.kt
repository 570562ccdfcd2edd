/*
 * Holds one country's dialing code, region code and names, and derives the flag, the display name
 * and the "+"-prefixed code shown in the picker.
 */
package com.example.qiwan.sdk.main.util.country_code

import java.util.Locale

data class CountryCodingV2(
    val code:String,
    val locale:String,
    val en:String,
    var countryTag:String? ="",
){

    val flagUnicode:String
        get() = localeToEmoji(locale)

    val onCode:String
        get() {
            return "+" + code
        }

    /**
     * A code that is not exactly two characters long gives no flag, and "uk" is replaced with "gb"
     * first. For example, 'G' is 71, so it becomes code point 127468.
     */
    private fun localeToEmoji(countryCode: String) :String {
        if (countryCode.length != 2) return ""
        var cc = countryCode
        if (countryCode.lowercase(Locale.ROOT) == "uk") cc = "gb"

        val str = cc.uppercase(Locale.ROOT)
        val sb = StringBuilder()
        for (i in str.indices) {
            // Shift 'A'..'Z' to the regional indicator symbols that form flag emoji
            sb.appendCodePoint(127397 + str[i].code)
        }
        return sb.toString()
    }

    /**
     * Falls back to the English name when the localized name is null or empty.
     */
    val countryName:String get() =  if(countryTag.isNullOrEmpty()) en else countryTag!!

    fun compared(mSearchText:String):Boolean{
        return countryName.contains(mSearchText,ignoreCase = true)
    }

    /**
     * Equality ignores code and locale, so two locales with the same English country name count as
     * one entry.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is CountryCodingV2) return false
        return other.en==en
    }

    override fun hashCode(): Int {
        // Only en, as in equals.
        return en.hashCode()
    }
}
