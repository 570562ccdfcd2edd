/*
 * Implementers report an integer view type for their list row.
 */
package com.example.qiwan.sdk.base.multi

/**
 * A list item that names its view type (declared as a function, unlike BRVAH's `itemType` property).
 */
interface JssNewMultiItemEntity {
    fun getItemType(): Int
}
