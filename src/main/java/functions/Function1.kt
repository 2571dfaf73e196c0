/*
 * Interface for callables that take one argument and return one result, invoked with call syntax.
 */
package functions

interface Function1<in P1, out R> {
    operator fun invoke(p1: P1): R
}
