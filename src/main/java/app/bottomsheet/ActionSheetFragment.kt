package app.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.ThemeStyler
import app.ids.ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jeunesseglobal.JMobile.R

/**
 * Bottom sheet with a title and two action buttons; each button tap notifies the listener and then
 * calls dismiss.
 */
class ActionSheetFragment : BottomSheetDialogFragment() {

    private var titleView: TextView? = null
    private var primaryButton: TextView? = null
    private var secondaryButton: TextView? = null

    private var listener: ActionListener? = null

    /**
     * Only cleared here, in onDestroyView, so entries never outlive the inflated view.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()
        private set

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bottomsheet, container, false) as View
        // Views stay null if the layout lacks these ids; every later use is null-safe for that
        // case.
        titleView = view.findViewById(ViewIds.titleText) as TextView?
        primaryButton = view.findViewById(ViewIds.primaryButton) as TextView?
        secondaryButton = view.findViewById(ViewIds.secondaryButton) as TextView?

        primaryButton?.setOnClickListener({
            // The listener runs before dismiss, so it sees the sheet still in place; with no listener
            // set, only dismiss runs.
            listener?.onPrimaryAction()
            dismiss()
        })

        secondaryButton?.setOnClickListener({
            listener?.onSecondaryAction()
            dismiss()
        })

        // Both buttons get the same text styling; a null button is passed through as is.
        ThemeStyler.applyStandardTextColorBook(primaryButton)
        ThemeStyler.applyStandardTextColorBook(secondaryButton)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Callbacks for the two buttons; at most one listener is held, and a later setListener
     * replaces it.
     */
    interface ActionListener {
        fun onPrimaryAction()

        fun onSecondaryAction()
    }
}
