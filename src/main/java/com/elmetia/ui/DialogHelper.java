/*
 * Builds two reusable dialogs: a confirm dialog that passes the system OK and Cancel texts to
 * ConfirmDialog, and a popup date picker. The picker's year, month and day wheels are kept
 * consistent by one shared change listener, and the result goes back through a Handler message.
 * Both methods are static and keep no state between calls; the wheels, popup and handler live only
 * in the listeners made for one showing.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.elmetia.dialog.ConfirmDialog;
import com.elmetia.res.R;
import com.lanvotec.resource.ResourceIds.IdRes;

import java.util.Calendar;

/**
 * The community's dialogs: a confirm dialog with OK and Cancel, and a date picker.
 */
public class DialogHelper {

    /** A ConfirmDialog with the system's OK and Cancel texts; the listener hears OK only. */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener,
            boolean cancelable) {
        ConfirmDialog.show(context, title, message, android.R.string.ok, android.R.string.cancel, listener, cancelable);
    }

    /**
     * Shows year, month and day wheels at the bottom of the anchor's window, set to today. Confirm
     * sends the handler a message whose obj is a Calendar at the start of the chosen day; Cancel
     * sends nothing. Years run from 1900 to this year, and the days follow the chosen month.
     */
    public static void showDatePicker(Context context, View anchor, final Handler handler) {
        // Inflated with no parent, so the PopupWindow below sets the size instead: full width and
        // content height.
        View content = LayoutInflater.from(context).inflate(R.layout.lanvotec_datepicker, null);
        // The true argument makes the popup focusable, so it takes touches and the back key while
        // shown.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final NumberPicker year = (NumberPicker) content.findViewById(IdRes.datepickerYear);
        final NumberPicker month = (NumberPicker) content.findViewById(IdRes.datepickerMonth);
        final NumberPicker day = (NumberPicker) content.findViewById(IdRes.datepickerDay);

        Calendar today = Calendar.getInstance();
        year.setMinValue(1900);
        year.setMaxValue(today.get(Calendar.YEAR));
        year.setValue(today.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setValue(today.get(Calendar.MONTH) + 1);
        day.setMinValue(1);
        // The day wheel starts capped at the current month's real length, so a February in a
        // non-leap year gets 28.
        day.setMaxValue(today.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(today.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // clear() drops the current time fields, and Calendar months are zero-based, so
                // wheel month 2 becomes 1 (February). Day 1 always exists, so getActualMaximum
                // reports that month's length.
                Calendar first = Calendar.getInstance();
                first.clear();
                first.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(first.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        // Both wheels share the listener because a year change can alter February's length and a
        // month change alters every length. The day wheel needs none, since the other wheels never
        // depend on it.
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);

        content.findViewById(IdRes.datepickerConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                // Clearing first leaves the time at zero in the default time zone, so only year,
                // month (made zero-based) and day are set.
                chosen.clear();
                chosen.set(year.getValue(), month.getValue() - 1, day.getValue());
                // The popup closes before the message is posted; the handler reads it later on its
                // own looper.
                popup.dismiss();
                // The message's what is 0 and its obj is the chosen Calendar.
                handler.sendMessage(handler.obtainMessage(0, chosen));
            }
        });
        content.findViewById(IdRes.datepickerCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // The anchor only supplies the window to attach to; the popup sits at the bottom with no
        // offset.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
