package com.dornera.mainSDK.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog fragment showing a time picker that opens five minutes ahead and forwards the chosen time
 * to the caller's listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimePickerDialog.OnTimeSetListener onTimeSetListener;

    /**
     * The listener is kept only in a field, so after recreation it is null and the chosen time is not forwarded.
     */
    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();

        timePickerFragment.setOnTimeSetListener(onTimeSetListener);

        return timePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Default the picker to five minutes from now
        final Calendar c = Calendar.getInstance();
        Long timeInMillis = c.getTimeInMillis();
        // Adds 300000 ms, so at 10:58 the picker opens at 11:03, rolling past midnight if needed.
        c.setTime(new Date(timeInMillis + 1000 * 60 * 5));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(view, hourOfDay, minute);
        }
    }

    public TimePickerDialog.OnTimeSetListener getOnTimeSetListener() {
        return onTimeSetListener;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }
}
