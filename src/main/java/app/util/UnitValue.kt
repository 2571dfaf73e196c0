/*
 * Singleton whose string form is "kotlin.Unit", the same text that Kotlin's Unit prints.
 */
package app.util

object UnitValue {
	override fun toString(): String {
		return "kotlin.Unit"
	}
}
