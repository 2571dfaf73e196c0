/*
 * Shows a date picker dialog that starts on today's date and passes the chosen date on to a
 * listener given at creation. It can optionally block dates after today.
 */
package com.dornera.mainSDK.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * When true, onCreateDialog caps the picker so no day after today can be chosen.
     */
    private boolean maxDate;

    /**
     * The listener and the flag are held only in fields, not in an arguments bundle, so a fragment
     * recreated by the system has a null listener and maxDate false.
     */
    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener onDateSetListener, boolean maxDate) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();

        datePickerFragment.setOnDateSetListener(onDateSetListener);
        datePickerFragment.setMaxDate(maxDate);

        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                this, year, month, day);

        // The cap is the moment the dialog is built, in epoch milliseconds, so later days are
        // blocked while earlier days stay selectable.
        if (maxDate)
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Does nothing if no listener was set, for example after the fragment was
        // recreated.
        if (onDateSetListener != null)
            onDateSetListener.onDateSet(view, year, month, day);
    }

    public DatePickerDialog.OnDateSetListener getOnDateSetListener() {
        return onDateSetListener;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    private void setMaxDate(boolean max) {
        this.maxDate = max;
    }
}
