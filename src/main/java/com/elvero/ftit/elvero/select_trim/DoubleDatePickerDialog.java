/*
 * Alert dialog wrapping one DatePicker set to the given date. Both buttons route to onClick, which
 * reports the picked date only for the positive button.
 */
package com.elvero.ftit.elvero.select_trim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * 选择日期的对话框：确定时把所选年、月（从 0 起）、日交给 OnDateSetListener。
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final DatePicker datePicker;
    /**
     * May be null; then confirming just closes the dialog.
     */
    private final OnDateSetListener callBack;

    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
    }

    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth, boolean isDayVisible) {
        super(context, theme);
        this.callBack = callBack;
        datePicker = new DatePicker(context);
        datePicker.init(year, monthOfYear, dayOfMonth, null);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callBack != null) {
            // Clearing focus first applies a value still being typed into the picker's field
            // before it is read.
            datePicker.clearFocus();
            // The month stays 0-based, as DatePicker gives it, so picking March reports 2.
            callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth());
        }
    }
}
