/*
 * Sort key choices; value is the integer code selectFilters matches against.
 */
package app.samples

enum class SortField(val value: Int){
    FIRST_NAME(0),
    LAST_NAME(1),
    DATE_REQUESTED(2),
    DATE_FULFILLED(3),
    PRODUCT_NAME(4)
}
