/*
 * Sort directions; ASC and DSC order names, NEWEST and OLDEST order dates.
 */
package app.samples

enum class SortOrder(val value: Int){
    ASC(0),
    DSC(1),
    NEWEST(2),
    OLDEST(3)
}
