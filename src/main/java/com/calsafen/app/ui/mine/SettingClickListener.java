package com.calsafen.app.ui.mine;

import android.view.View;

/**
 * Dispatches SettingActivity clicks by type; any type other than 0 to 3 runs the type-4 handler.
 */
public final class SettingClickListener implements View.OnClickListener {

    public final SettingActivity activity;
    public final int type;


    public SettingClickListener(SettingActivity settingActivity, int type) {
        this.type = type;
        this.activity = settingActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SettingActivity.onClickType0(this.activity, view);
                return;
            case 1:
                SettingActivity.onClickType1(this.activity, view);
                return;
            case 2:
                SettingActivity.onClickType2(this.activity, view);
                return;
            case 3:
                SettingActivity.onClickType3(this.activity, view);
                return;
            default:
                SettingActivity.onClickType4(this.activity, view);
                return;
        }
    }
}
