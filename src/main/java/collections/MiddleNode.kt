/*
 * Declares an open internal node type extending BaseNode, adding no members.
 */
package collections

internal open class MiddleNode : BaseNode()
