/*
 * Forwards a click to one of SettingActivity's handlers chosen by the type code: 0 to 3 map to the
 * matching onClickType method, and any other value goes to onClickType4.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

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
                this.activity.onClickType0(view);
                return;
            case 1:
                this.activity.onClickType1(view);
                return;
            case 2:
                this.activity.onClickType2(view);
                return;
            case 3:
                this.activity.onClickType3(view);
                return;
            default:
                this.activity.onClickType4(view);
                return;
        }
    }
}
