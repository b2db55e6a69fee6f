/*
 * Runnable that carries an int argument and a target object and dispatches on kind when run. Kind
 * 0 reports a font retrieval failure to a FontCallback, and kind 1 forwards an SMS-code HTTP error
 * to LoginActivity; any other kind does nothing.
 */
package app.ui.util;

import androidx.core.content.res.ResourcesCompat;

import com.calsafen.app.ui.login.LoginActivity;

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
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(argument);
                return;
            case 1:
                LoginActivity.onSmsCodeHttpError((LoginActivity) target, argument);
                return;
        }
    }
}
