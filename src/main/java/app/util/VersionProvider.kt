/*
 * Supplies the fixed version 1.7.10 from which Version.CURRENT is set.
 */
package app.util

object VersionProvider {
	@JvmStatic
	fun defaultVersion(): Version {
		return Version(1, 7, 10)
	}
}
