/*
 * Attaches one throwable to another as a suppressed exception through reflection. Throwable's
 * methods are looked up once, when the nested object is first used, and the call does nothing if
 * no matching method is found.
 */
package errors

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

open class ThrowableSuppressor {

    // Calls Throwable.addSuppressed reflectively; does nothing when the method is not available.
    @Throws(InvocationTargetException::class, IllegalAccessException::class)
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    private object SuppressedMethods {

        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Matches both the name and a single Throwable parameter, so only the one-argument
            // overload qualifies; when there is no such overload the field stays null.
            addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed" &&
                        it.parameterTypes.singleOrNull() == Throwable::class.java
            }

            getSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "getSuppressed"
            }
        }

    }

}
