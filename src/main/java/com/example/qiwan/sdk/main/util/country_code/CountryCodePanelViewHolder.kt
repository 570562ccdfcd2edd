/*
 * Builds a searchable country-code picker panel from the device's available locales. initView
 * wires up the search box and the list, parses the locales into a set of CountryCodingV2 entries,
 * and binds a list of row maps to a SimpleAdapter. Searching refills the row maps from the set, so
 * the set holds every country and the row maps hold only what is shown. Tapping a row hands its
 * entry to callback. When isAutoDis is set, the tap also removes the panel, and isAutoDis picks
 * between a fixed centred size and a caller-set size in layoutParams.
 */
package com.example.qiwan.sdk.main.util.country_code

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import java.util.LinkedHashSet
import java.util.Locale

class CountryCodePanelViewHolder(context: Context, mParentView:ViewGroup) : AbsViewHolder(context, mParentView),AdapterView.OnItemClickListener {

    override fun getLayoutId(): Int {
        return R.layout.main_dialog_country_picker
    }

    private var mSearchTv:EditTextWithDeleteV2?=null
    private var mCountryList: ListView?= null
    /**
     * These are the rows the adapter shows. Each map carries the entry under "data", plus the
     * three text values that are bound to the row views by key.
     */
    private val mCountryCodeLsMap = ArrayList<Map<String, Any?>>()
    /**
     * This holds every parsed country. CountryCodingV2 equality goes by English name, so only the
     * first entry added for each name is kept, in locale order.
     */
    private val mCountryCodeLs = LinkedHashSet<CountryCodingV2>()

    var callback:((countryCoding:CountryCodingV2)->Unit)?=null

    override fun initView() {
        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)

        // Typed text filters the list only when the keyboard's search action is pressed, and the
        // keyboard is hidden first.
        mSearchTv?.editor?.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                mSearchTv?.let { KeyboardUtils.hideSoftInput(it) }
                onSearch()
                true
            }else false
        }
        // Restore the full list once the search text has been cleared
        mSearchTv?.setOnAfterTextChanged {
            val text = mSearchTv?.text
            if (null!=mSearchTv && null!=text && text.isEmpty()) onSearch()
        }

        // If parsing fails, the adapter is still set up, over whatever rows were built before the
        // failure, possibly none.
        try {
            onParseList()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mSimpleAdapter = SimpleAdapter(
            mContext,
            mCountryCodeLsMap,
            R.layout.main_item_country,
            arrayOf("iv_flag_tv", "tv_name", "tv_code"),
            intArrayOf(
                R.id.iv_flag_tv,
                R.id.tv_name,
                R.id.tv_code
            )
        )
        mCountryList?.adapter = mSimpleAdapter
        mCountryList?.onItemClickListener = this

    }

    private var mSimpleAdapter: SimpleAdapter?=null
    /**
     * An empty query matches every entry, because a string always contains the empty string. This
     * is how clearing the text restores the full list.
     */
    private fun onSearch(){
        val s = mSearchTv?.getTextString()?:""

        mCountryCodeLsMap.clear()
        mCountryCodeLs.forEach {
            if(it.compared(s)){
                mCountryCodeLsMap.add(mapOf(
                    "data" to it,
                    "iv_flag_tv" to it.flagUnicode,
                    "tv_name" to it.countryName,
                    "tv_code" to it.onCode,
                ))
            }
        }
        mSimpleAdapter?.notifyDataSetChanged()
    }

    private fun onParseList(){
        mCountryCodeLs.clear()
        val locales = Locale.getAvailableLocales()
        locales.forEach {
            // Locales for which no dialing code is found are skipped.
            var code = CountryUtils.getCountryCodeByLanguage(it)?:""
            var displayCountry = it.displayCountry
            val en = it.getDisplayCountry(Locale.US)
            if(code=="") return@forEach
            mCountryCodeLs.add(CountryCodingV2(
                code = code,
                locale = it.country,
                en = en,
                countryTag = displayCountry,
            ))
        }

        mCountryCodeLsMap.clear()
        mCountryCodeLs.forEach {
            mCountryCodeLsMap.add(mapOf(
                "data" to it,
                "iv_flag_tv" to it.flagUnicode,
                "tv_name" to it.countryName,
                "tv_code" to it.onCode,
            ))
        }
    }


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes the list of shown rows, so a tap maps to the right entry even after
        // filtering.
        val countryCoding = mCountryCodeLsMap[position]["data"] as CountryCodingV2
        callback?.invoke(countryCoding)
        if(isAutoDis) removeFromParent()
    }

    var isAutoDis:Boolean = true

    var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT
    var mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * With isAutoDis, the panel is centred at half the screen width and 90 percent of its height,
     * with a top margin of 10 percent. On a 1080x1920 screen that gives 540 by 1728, with a 192
     * margin.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        if(isAutoDis) {
            val  layoutParams =super.layoutParams()
            layoutParams.gravity = Gravity.CENTER
            layoutParams.topMargin = (ScreenUtils.getScreenHeight()*0.1f).toInt()
            layoutParams.width = (ScreenUtils.getScreenWidth()*0.5f).toInt()
            layoutParams.height = (ScreenUtils.getScreenHeight()*0.9f).toInt()
            return layoutParams
        }else{
            // Otherwise the caller sizes it through mViewWidth and mViewHeight (MATCH_PARENT by
            // default).
            val layoutParams = super.layoutParams()
            layoutParams.width = mViewWidth
            layoutParams.height = mViewHeight
            return layoutParams
        }

    }

}
