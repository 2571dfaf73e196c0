package com.dornera.mainSDK.data.models.theme

/**
 * Different types of menu actions that could be run.
 */
@Suppress("unused")
enum class MenuActionType(val value: Int) {
    /**
     * Each entry carries an explicit integer value, so renumbering or reordering changes what
     * stored values map to.
     */
    GETTING_STARTED(0),
    SMARTCLOUD(1),
    PARTY(2),
    MYTEAM(3),
    SHOPPINGCART(4),
    BACKOFFICE(5),
    SUCCESSONDEMAND(6),
    LOGOUT(7),
    CUSTOM(8)
}
