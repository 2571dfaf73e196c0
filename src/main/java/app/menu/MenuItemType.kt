/*
 * Lists the kinds of menu rows; the adapter picks each row's icon by this value.
 */
package app.menu

enum class MenuItemType{
    GETTING_STARTED,
    SMARTCLOUD,
    PARTY,
    MYTEAM,
    SHOPPINGCART,
    BACKOFFICE,
    SUCCESSONDEMAND,
    LOGOUT,
    CUSTOM,
    ADMIN_EVENTS,
    LEGACY_REPORTS,
    PRIVACY_POLICY
}
