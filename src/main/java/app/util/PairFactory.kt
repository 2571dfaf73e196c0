/*
 * Builds a Pair2 from two values; JvmStatic lets Java call it as PairFactory.of.
 */
package app.util

object PairFactory {
    @JvmStatic
    fun <T,V> of (t : T, v : V) : Pair2<T,V> {
        return Pair2(t,v)
    }
}
