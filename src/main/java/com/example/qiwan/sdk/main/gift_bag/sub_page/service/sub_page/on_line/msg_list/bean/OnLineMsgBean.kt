/*
 * Turns a ChatListBean into a list-item wrapper whose getItemType code tells the message kind.
 * onCreate gets a code from onCreateIndex, using the sender side and content checks, then scans
 * empty wrappers from modelList and fills the matching one with the chat. Each code constant needs
 * a wrapper in modelList that reports it, or onCreate returns null.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean

import com.example.qiwan.sdk.base.multi.JssNewMultiItemEntity
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean

interface OnLineMsgBean : JssNewMultiItemEntity {


    /**
     * The chat this wrapper displays; null in the modelList templates until onCreate sets it.
     */
    var mChatModel: ChatListBean?


    companion object {


        // Returns a new wrapper holding chat, or null when no wrapper has the computed code; e.g.
        // a user-side text chat gives 1000 and yields UserMsgBean.
        fun onCreate(chat: ChatListBean): OnLineMsgBean? {
            val itemType = onCreateIndex(chat)
            var bean: OnLineMsgBean? = null
            // modelList builds fresh instances on each call, so the returned wrapper is never
            // shared between calls; if two wrappers reported one code, the last would win.
            modelList().forEach {
                if (itemType == it.getItemType()) {
                    bean = it
                }
            }
            if (null != bean) {
                bean?.mChatModel = chat
            }
            return bean
        }

        private fun onCreateIndex(chat: ChatListBean): Int {
            //1代表用户端消息 2是客服消息

            if (chat.isOnUserId()) {
                if (chat.isImg()) {
                    return UserMsgImg
                }
                if (chat.isTxt()) {
                    return UserMsg
                }
                if (chat.isVideo()) {
                    return UserVideo
                }
            } else {

                // Checked before image and text, so a service-side question message always becomes
                // ServiceMoreMsg whatever its other content flags.
                if (chat.isMoreQuest() || chat.isNorQuestion()) {
                    return ServiceMoreMsg
                }
                if (chat.isImg()) {
                    return ServiceMsgImg
                }
                if (chat.isTxt()) {
                    return ServiceMsg
                }
                if (chat.isEmj()) {
                    return ServiceMsgEmj
                }
                if (chat.isVideo()) {
                    return ServiceMsgVideo
                }
            }
            // Reached when no check matches, e.g. a user-side emoji chat; no wrapper reports 0, so
            // onCreate then returns null.
            return 0
        }


        //客户端文字消息
        const val UserMsg: Int = 1000

        //客户端图片消息
        const val UserMsgImg: Int = 1010
        //客户端视频消息
        const val UserVideo: Int = 1020

        //客服文字消息
        const val ServiceMsg: Int = 2000
        //客服图片消息
        const val ServiceMsgImg: Int = 2010

        const val ServiceMsgVideo: Int = 2020
        const val ServiceMsgEmj: Int = 2030
        const val ServiceMoreMsg: Int = 3000
        fun modelList(): List<OnLineMsgBean> {
            return listOf(
                UserMsgBean(null),
                UserMsgImgBean(null),
                UserVideoBean(null),
                ServiceMsgBean(null),
                ServiceMsgImgBean(null),
                ServiceMoreMsgBean(null),
                ServiceMsgVideoBean(null),
                ServiceMsgEmjBean(null),
            )

        }

    }
}
