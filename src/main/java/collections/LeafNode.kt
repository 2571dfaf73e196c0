/*
 * Declares an open internal node type extending MiddleNode, adding no members.
 */
package collections

internal open class LeafNode : MiddleNode()
