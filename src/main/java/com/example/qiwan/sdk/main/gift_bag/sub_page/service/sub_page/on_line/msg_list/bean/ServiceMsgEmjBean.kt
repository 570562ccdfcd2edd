/*
 * List-item wrapper for service-side emoji chats, reporting ServiceMsgEmj; onCreateIndex only
 * gives this code when the chat is not from the user side.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean

import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean

data class ServiceMsgEmjBean(override var mChatModel: ChatListBean?) : OnLineMsgBean {

    override fun getItemType(): Int {
        return onItemType()
    }

    companion object {

        fun onItemType(): Int {
            return OnLineMsgBean.ServiceMsgEmj
        }

    }
}
