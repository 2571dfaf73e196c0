/*
 * Interface for callables that take no arguments and return a result of type R.
 */
package functions

interface VoidCallback<out R> {
    operator fun invoke(): R
}
