/*
 * Callbacks the news adapter fires for paging and row taps.
 */
package app.news2

interface NewsListener {
    fun onLoadMore()
    fun onItemClick(position: Int)
}
