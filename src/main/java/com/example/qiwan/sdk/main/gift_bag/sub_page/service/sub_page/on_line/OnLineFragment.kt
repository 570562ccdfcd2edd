/*
 * Chat page of one work order: lazyInit fetches the whole message list and replaces the adapter's
 * data, and send posts one text message and appends the reply. Both wrap each ChatListBean in an
 * OnLineMsgBean before it reaches the adapter, and both scroll to the newest row. After a send, a
 * "To_Refresh" event with the work id tells the history to reload.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.recycler.JssBaseQuickAdapter
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.base.uitl.EventNotify
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * The chat of one work order: its messages (`/serviceWorkOrderChat`) and a text input that sends
 * through `/serviceWorkOrderSend`.
 */
class OnLineFragment : SevenPlayBaseFragment() {

    companion object {
        fun newInstance(mTitle: String, workId: String) = OnLineFragment().apply {
            arguments = bundleOf("mTitle" to mTitle, "workId" to workId)
        }
    }

    /** Reply of `/serviceWorkOrderChat`. */
    class ChatList(var list: List<ChatListBean>? = null)

    /**
     * Read from the arguments and sent as work_id with every request; it is empty when none was
     * given.
     */
    private var mWorkId = ""
    private var mList: RecyclerView? = null
    private var mInput: EditText? = null
    /**
     * Holds OnLineMsgBean wrappers, not raw ChatListBean; messages that OnLineMsgBean.onCreate
     * turns into null are dropped.
     */
    private var mAdapter: JssBaseQuickAdapter<OnLineMsgBean>? = null

    override fun getLayoutId() = R.layout.main_on_line_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mWorkId = arguments?.getString("workId") ?: ""
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = arguments?.getString("mTitle") ?: ""
            setOnClickListener { pop() }
        }
        mInput = view.findViewById(R.id.mMsgInput)
        mList = view.findViewById(R.id.mMsgList)
        mList?.layoutManager = LinearLayoutManager(_mActivity)
        // One row layout for every message type: the content (text, or the URL of a picture or
        // video), at the end for the user's own messages.
        mAdapter = object : JssBaseQuickAdapter<OnLineMsgBean>(R.layout.main_on_line_msg_item) {
            override fun convert(holder: JssBaseViewHolder, item: OnLineMsgBean?) {
                super.convert(holder, item)
                val chat = item?.mChatModel
                holder.setText(R.id.mMsgContent, chat?.content)
                // Aligns by sender: user_type 1 goes to the end, while service messages and a null
                // chat go to the start.
                holder.getView<TextView>(R.id.mMsgContent).gravity =
                    if (chat?.isOnUserId() == true) Gravity.END else Gravity.START
            }
        }
        mList?.adapter = mAdapter
        view.findViewById<View>(R.id.mMsgSend).setOnClickListener {
            if (DebouncingUtils.isValid(it)) send()
        }
    }

    override fun lazyInit() {
        super.lazyInit()
        // Fetches the full chat; setList replaces the rows already shown, so a second load does
        // not duplicate messages.
        RestClient.builder(DataConvert(ChatList::class.java))
            .url("/serviceWorkOrderChat")
            .params("work_id", mWorkId)
            .success { response: ChatList? ->
                mAdapter?.setList(response?.list?.mapNotNull { OnLineMsgBean.onCreate(it) })
                // Scrolls after the new list is set so the newest message is in view.
                scrollToLast()
            }
            .error { _, msg -> ToastView.toastInfo(_mActivity, msg) }
            .failure { ToastView.toastInfo(_mActivity, getString(R.string.str_not_network)) }
            .build()
            .post()
    }

    /**
     * Sends the typed text, appends the stored message and tells the issue history to refresh.
     */
    private fun send() {
        val content = mInput?.text?.toString()?.trim() ?: ""
        // Empty or blank input sends nothing and shows no toast.
        if (content.isEmpty()) return
        // The reply is parsed as one ChatListBean, the stored message, which is appended instead
        // of reloading the chat.
        RestClient.builder(DataConvert(ChatListBean::class.java))
            .url("/serviceWorkOrderSend")
            .params("work_id", mWorkId)
            .params("content", content)
            .params("type", "txt")
            .success { response: ChatListBean? ->
                mInput?.setText("")
                // A null reply, or one the wrapper turns into null, adds nothing, but the input
                // has already been cleared.
                response?.let { OnLineMsgBean.onCreate(it) }?.let { mAdapter?.addData(it) }
                scrollToLast()
                // Posted with the work id, while MyIssueSendFragment posts its title on the same
                // channel.
                EventNotify.getInstance().with<String>("To_Refresh").post(mWorkId)
            }
            .error { _, msg -> ToastView.toastInfo(_mActivity, msg) }
            .failure { ToastView.toastInfo(_mActivity, getString(R.string.str_not_network)) }
            .build()
            .post()
    }

    private fun scrollToLast() {
        // A null adapter counts as 0 and there is nothing to scroll to; with 5 rows it scrolls to
        // position 4.
        val count = mAdapter?.itemCount ?: 0
        if (count > 0) mList?.scrollToPosition(count - 1)
    }
}
