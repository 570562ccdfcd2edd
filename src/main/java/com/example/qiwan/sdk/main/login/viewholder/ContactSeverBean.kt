/*
 * Holds one contact row: a drawable icon and its text.
 */
package com.example.qiwan.sdk.main.login.viewholder

import androidx.annotation.DrawableRes

data class ContactSeverBean(@DrawableRes val icon: Int, val mTitle: String)
