/*
 * Interface for callables that take four arguments and return one result, invoked with call
 * syntax.
 */
package functions

interface ChartDataCallback<in P1, in P2, in P3, in P4, out R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
