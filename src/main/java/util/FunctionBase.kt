/*
 * Marker interface for function objects, typed only by result and with no members.
 */
package util

interface FunctionBase<out R>
