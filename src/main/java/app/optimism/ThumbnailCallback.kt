/*
 * Applies a loaded thumbnail drawable to a list cell only while the cell's tag still equals this
 * callback's key; otherwise the result is discarded.
 */
package app.optimism

import android.graphics.drawable.Drawable
import android.view.View
import app.ids.ViewIds
import com.dornera.mainSDK.ui.components.SquaredImageView

internal class ThumbnailCallback(private val view: View, private val optimismKey: String?) : Function1<Drawable?, Unit> {

    override fun invoke(drawable: Drawable?) {
        if (view.tag == optimismKey) setThumbnail(drawable)
    }

    private fun setThumbnail(drawable: Drawable?) {
        view.findViewById<SquaredImageView?>(ViewIds.optimismImage)?.run { setImageDrawable(drawable) }
    }

}
