/*
 * List-item wrapper for service-side image chats, reporting ServiceMsgImg; it is a plain class, so
 * equals compares identity rather than mChatModel.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean

import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean

class ServiceMsgImgBean(override var mChatModel: ChatListBean?) : OnLineMsgBean {


    override fun getItemType(): Int {
        return onItemType()
    }


    companion object {

        fun onItemType(): Int {
            return OnLineMsgBean.ServiceMsgImg
        }

    }


}
