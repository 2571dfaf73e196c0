/*
 * Declares a single internal object with no members or behavior.
 */
package util

internal object Singleton
