/*
 * Interface for callables that take two arguments and return one result, invoked with call syntax.
 */
package functions

interface Function2<in P1, in P2, out R> {
    operator fun invoke(p1: P1, p2: P2): R
}
