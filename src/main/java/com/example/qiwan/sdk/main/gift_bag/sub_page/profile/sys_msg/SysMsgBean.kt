/*
 * Holds one system message: title, avatar image, date and body text.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

data class SysMsgBean(val title:String,
                      val avatarImages: String,
                      val date: String,
                      val content:String)
