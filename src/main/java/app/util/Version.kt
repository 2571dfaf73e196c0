/*
 * Compares versions by packing major, minor and patch, each 0 to 255, into one integer used for
 * ordering, equality and hashing.
 */
package app.util

class Version(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version> {

	private val code: Int = encode(major, minor, patch)

	private fun encode(major: Int, minor: Int, patch: Int): Int {
		if (!(major in (0..255) && minor in (0..255) && patch in (0..255)))
			throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
		// Example: 1.7.10 gives 65536 + 1792 + 10 = 67338; each part fills one byte, so codes
		// order by major, then minor, then patch.
		return (major shl 16) + (minor shl 8) + patch
	}

	companion object {
		@JvmField
		val CURRENT: Version = VersionProvider.defaultVersion()
	}

	override fun compareTo(other: Version): Int {
		// Codes fit in 24 bits, so this subtraction cannot overflow.
		return code - other.code
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Version) return false
		return code == other.code
	}

	override fun hashCode(): Int {
		return code
	}

	override fun toString(): String {
		return "$major.$minor.$patch"
	}
}
