/*
 * Strips the kotlin.jvm.functions package from the first generic interface of the lambda's class;
 * a class with no interfaces falls back to its own name.
 */
package util

/**
 * Renders a lambda as the function type it implements, e.g. "Function1<String, Unit>".
 */
object LambdaStringRenderer {
    private const val FUNCTIONS_PACKAGE = "kotlin.jvm.functions."

    fun renderLambdaToString(lambda: FunctionBase<*>): String {
        // The first interface the lambda's class declares is its function type.
        val type = lambda.javaClass.genericInterfaces.firstOrNull()?.toString() ?: return lambda.javaClass.name
        return type.removePrefix(FUNCTIONS_PACKAGE)
    }
}
