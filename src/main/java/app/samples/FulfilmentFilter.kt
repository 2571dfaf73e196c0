/*
 * Fulfilment filter choices; value is the integer code selectFilters matches against.
 */
package app.samples

enum class FulfilmentFilter(val value: Int){
    UNFULFILLED(0),
    FULFILLED(1),
    ALL(2),
    NONE(3)
}
