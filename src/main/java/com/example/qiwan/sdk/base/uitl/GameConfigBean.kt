/*
 * Holds the game config reply; any field the reply omits keeps its default of 0, null or false.
 */
package com.example.qiwan.sdk.base.uitl

/**
 * The /config reply.
 */
class GameConfigBean {
    /** Payment version, handed to the pay helper. */
    var googlePayNews: Int = 0
    /** Background image URL of the game screens. */
    var gameBackground: String? = null
    /** Background image URL of the SDK screens. */
    var sdkBackGround: String? = null
    /** Gift-bag notice; hidden when empty. */
    var gamePackageDes: String? = null
    /** Which user-center pages are shown, in tab order. */
    var buttonConfigLs: List<ButtonConfig>? = null
    /**
     * Stays false unless the reply sets it, so the guest entry is hidden by default.
     */
    private var tourist_2: Boolean = false

    /** False hides the quick (guest) login entry. */
    fun isTourist_2(): Boolean = tourist_2

    /** A user-center page ([id] = page id) and whether it is hidden. */
    class ButtonConfig {
        var id: Int = 0
        var isOnHide: Boolean = false
    }
}
