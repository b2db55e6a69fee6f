package com.calsafen.app.ui.mine;

import android.widget.NumberPicker;

/**
 * One listener class shared by two pickers; picker is the day picker and otherPicker the month
 * (mode 0, year changed) or year (other modes, month changed) picker.
 */
public final class UserInfoPickerListener implements NumberPicker.OnValueChangeListener {
    public final UserInfoActivity activity;
    public final NumberPicker otherPicker;
    public final int mode;
    public final NumberPicker picker;

    public UserInfoPickerListener(UserInfoActivity userInfoActivity, NumberPicker numberPicker, NumberPicker numberPicker2, int i) {
        this.mode = i;
        this.activity = userInfoActivity;
        this.picker = numberPicker;
        this.otherPicker = numberPicker2;
    }

    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker numberPicker, int i, int i2) {
        // Mode 0 is the year picker; every other value is treated as the month picker.
        switch (this.mode) {
            case 0:
                this.activity.updateDayPicker(this.picker, i2, this.otherPicker.getValue(), this.picker.getValue());
                break;
            default:
                this.activity.updateDayPicker(this.picker, this.otherPicker.getValue(), i2, this.picker.getValue());
                break;
        }
    }
}
