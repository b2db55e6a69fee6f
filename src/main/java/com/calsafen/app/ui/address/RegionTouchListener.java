/*
 * Routes a touch event by kind. Kinds 0, 1 and 2 go to the region picker's province, city and
 * district scroll locks, and any other kind goes to AppHomeFragment.logWebViewTouchEvent. The
 * returned value tells Android whether the touch was consumed.
 */
package com.calsafen.app.ui.address;

import android.view.MotionEvent;
import android.view.View;

import com.calsafen.app.ui.home.AppHomeFragment;

public final class RegionTouchListener implements View.OnTouchListener {
    public final int kind;

    public RegionTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                // The lock methods return false, so the list under the touch still handles the
                // event itself.
                return RegionPickerDialog.lockParentScrollProvince(view, event);
            case 1:
                return RegionPickerDialog.lockParentScrollCity(view, event);
            case 2:
                return RegionPickerDialog.lockParentScrollDistrict(view, event);
            default:
                return AppHomeFragment.logWebViewTouchEvent(view, event);
        }
    }
}
