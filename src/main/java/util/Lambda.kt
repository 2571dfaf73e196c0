/*
 * Serializable function base that records its argument count and renders its string form through
 * LambdaStringRenderer.
 */
package util

import java.io.Serializable

abstract class Lambda<out R>(open val arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String {
        return LambdaStringRenderer.renderLambdaToString(this)
    }
}
