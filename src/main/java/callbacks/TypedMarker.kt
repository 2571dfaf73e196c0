package callbacks

/**
 * Marker interface carrying a type parameter; it declares no members.
 */
interface TypedMarker<T> {
}
