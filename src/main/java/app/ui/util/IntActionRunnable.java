package app.ui.util;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.mine.PointMallActivity;

/**
 * Runnable dispatching on kind with an int argument; the constructor takes argument first and
 * target last, unlike PayResultMessage.
 */
public final class IntActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    public IntActionRunnable(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ResultCallback) target).onIntResult(argument);
                return;
            case 1:
                LoginActivity.onSmsCodeHttpError((LoginActivity) target, argument);
                return;
            case 2:
                PointMallActivity.showUserPoints((PointMallActivity) target, argument);
                return;
            default:
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                int targetState = argument;
                View sheet = (View) behavior.p.get();
                // When no sheet view is available, the requested state is dropped without effect.
                if (sheet != null) {
                    behavior.y(sheet, targetState, false);
                }
        }
    }
}
