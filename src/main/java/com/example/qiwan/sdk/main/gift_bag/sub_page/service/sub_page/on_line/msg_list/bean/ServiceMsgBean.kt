/*
 * List-item wrapper for service-side text chats; getItemType reports ServiceMsg via the companion
 * onItemType, which onCreate matches against onCreateIndex's code.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean

import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean

data class ServiceMsgBean(override var mChatModel: ChatListBean?) : OnLineMsgBean {


    companion object {
        fun onItemType(): Int {
            return OnLineMsgBean.ServiceMsg
        }
    }


    override fun getItemType(): Int {
        return onItemType()
    }
}
