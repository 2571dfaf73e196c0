/*
 * Declares an open internal node base type that has no members.
 */
package collections

internal open class BaseNode
