/*
 * newInstance and create both return a DatePickerDialogFragment with its listener, maxDate flag
 * and start date set as plain properties. onCreateDialog reads those properties when the dialog is
 * built.
 */
package app.bottomsheet

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

/**
 * Builds the date picker dialogs: the picker opens on the given date (today when null) and hands
 * the chosen date to the listener; with maxDate set, no day after today can be picked.
 */
object DatePickerFactory {

    fun newInstance(listener: DatePickerDialog.OnDateSetListener, maxDate: Boolean, date: Date?): DialogFragment {
        val fragment = DatePickerDialogFragment()
        fragment.listener = listener
        fragment.maxDate = maxDate
        fragment.date = date
        return fragment
    }

    fun create(listener: DatePickerDialog.OnDateSetListener, maxDate: Boolean, date: Date?): DialogFragment =
        newInstance(listener, maxDate, date)

    class DatePickerDialogFragment : DialogFragment() {
        // These are plain fields, not fragment arguments, so a fragment the system recreates
        // starts with no listener, no cap and today's date.
        var listener: DatePickerDialog.OnDateSetListener? = null
        var maxDate = false
        var date: Date? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val calendar = Calendar.getInstance()
            // A null date leaves the calendar at the current time.
            date?.let { calendar.time = it }
            val dialog = DatePickerDialog(
                requireActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                { view, year, month, day -> listener?.onDateSet(view, year, month, day) },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
            )
            if (maxDate) {
                // The cap is the moment the dialog is built, so today can still be picked.
                dialog.datePicker.maxDate = System.currentTimeMillis()
            }
            return dialog
        }
    }
}
