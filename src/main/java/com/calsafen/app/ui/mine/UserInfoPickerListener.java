package com.calsafen.app.ui.mine;

import android.widget.NumberPicker;

/**
 * One listener class shared by two pickers; mode selects which UserInfoActivity handler gets the
 * change.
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
                UserInfoActivity.onBirthYearChanged(this.activity, this.picker, this.otherPicker, numberPicker, i, i2);
                break;
            default:
                UserInfoActivity.onBirthMonthChanged(this.activity, this.picker, this.otherPicker, numberPicker, i, i2);
                break;
        }
    }
}
