package app.compat

/**
 * Uses Throwable#addSuppressed when the SDK level is at least 19 or cannot be
 * determined; otherwise defers to the inherited implementation.
 */
class ThrowableSuppressor : errors.ThrowableSuppressor() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (!isAtLeastSdk(19)) {
            super.addSuppressed(cause, exception)
            return
        }
        cause.addSuppressed(exception)
    }

    /**
     * Null means the platform version could not be read, which counts as new enough, so the direct
     * call is used.
     */
    private fun isAtLeastSdk(sdk: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        return sdkInt == null || sdkInt >= sdk
    }

    private object SdkVersion {
        val sdkInt: Int? = try {
            val buildClass = Class.forName("android.os.Build\$VERSION")
            val field = buildClass.getField("SDK_INT")
            (field.get(null) as? Int)?.takeIf { it > 0 }
        } catch (error: Throwable) {
            null
        }
    }
}
