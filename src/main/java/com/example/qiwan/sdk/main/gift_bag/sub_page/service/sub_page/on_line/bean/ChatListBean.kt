/*
 * A chat message with boolean checks over its raw codes. isOnUserId tests user_type 1, and each
 * other check compares type with one exact, case-sensitive string, so a null or unknown type makes
 * them all false.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean

/**
 * One chat message of a work order: [user_type] 1 user, 2 service; [type] "txt", "img", "video",
 * "emj", "more" or "question".
 */
class ChatListBean(
    var user_type: Int = 0,
    var type: String? = null,
    var content: String? = null,
    var date: String? = null
) {
    fun isOnUserId() = user_type == 1
    fun isTxt() = type == "txt"
    fun isImg() = type == "img"
    fun isVideo() = type == "video"
    fun isEmj() = type == "emj"
    fun isMoreQuest() = type == "more"
    fun isNorQuestion() = type == "question"
}
