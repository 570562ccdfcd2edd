/*
 * Wraps the message list returned by the system message request.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

data class SysMsgBeanFrame(val list:List<SysMsgBean>)
