/*
 * Shows a paged list of system messages fetched from the server. onNetRequest posts the current
 * page index to /systemMessageList. On success it hands the list to loadListData, or an empty list
 * when the response or its list is null. A server error or network failure switches the loading
 * view to its error state with a message. convertItem binds each message to the item layout, and
 * the empty-layout hooks set the tip text.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SimpleListFragment
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

class SysMsgFragment : SimpleListFragment<SysMsgBean>() {

    companion object {

        fun newInstance(): SysMsgFragment {

            val args = Bundle()

            val fragment = SysMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.main_sys_msg_fragment_header)
        addBagLayout(R.layout.main_seven_play_bg_layout)
        // Tapping the header toolbar pops this fragment off the stack.
        getHeaderFixed()?.findViewById<TextView?>(R.id.mToolbar)?.setOnClickListener { pop() }
    }

    override fun convertItem(holder: JssBaseViewHolder?, item: SysMsgBean) {
        // Each setter returns the holder, so the calls chain; a null holder skips them all.
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)
            ?.setText(R.id.mTitle,item.title)
            ?.setText(R.id.mDate,item.date)
            ?.setText(R.id.mDes,item.content)
    }

    override fun onNetRequest() {
        RestClient.builder(DataConvert<SysMsgBeanFrame>(SysMsgBeanFrame::class.java))
            .url("/systemMessageList")
            .params("page",getPageIndex())
            .success(object : ISuccess<SysMsgBeanFrame> {
                override fun onSuccess(response: SysMsgBeanFrame?) {
                    getMLoading()?.showContent()
                    // A null response or list still loads, as an empty list, rather than skipping
                    // the load.
                    loadListData(response?.list ?: emptyList())

                }

            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    // The server's message becomes the error text shown.
                    getMLoading()?.setMErrorText(msg)
                    getMLoading()?.showError()
                }
            }).failure(object : IFailure{
                // A failure carries no message, so the no-network string is used.
                override fun onFailure() {
                    getMLoading()?.let {
                        it.setMErrorText(SevenPlaySDK.getContext().getString(R.string
                            .str_not_network))
                    }
                    getMLoading()?.showError()
                }

            }).build().post()
    }

    override fun getItemLayout(): Int {
        return R.layout.main_sys_msg_fragment_item
    }

    override fun getListEmptyLayout(): Int {
        return R.layout.main_sys_msg_fragment_empty_view
    }

    override fun preEmptyView() {
        getListEmptyView()?.findViewById<TextView?>(R.id.mTipTv)?.text = SevenPlaySDK.getContext().getText(R.string.seven_play_no_msg)
    }

    /**
     * The argument is ignored; the tip always shows the no-network text.
     */
    override fun preFailedView(str: String?) {
        getListEmptyView()?.findViewById<TextView?>(R.id.mTipTv)?.text = SevenPlaySDK.getContext().getText(R.string.str_not_network)
    }



}
