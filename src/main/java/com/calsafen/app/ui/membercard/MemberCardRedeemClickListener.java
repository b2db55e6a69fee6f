/*
 * Routes clicks for MemberCardRedeemActivity by an action code fixed at construction: 0 calls
 * onBackClick and every other value calls onBindClick.
 */
package com.calsafen.app.ui.membercard;

import android.view.View;

public final /* synthetic */ class MemberCardRedeemClickListener implements View.OnClickListener {
    public final /* synthetic */ int action;
    public final /* synthetic */ MemberCardRedeemActivity activity;

    public /* synthetic */ MemberCardRedeemClickListener(MemberCardRedeemActivity memberCardRedeemActivity, int i) {
        this.action = i;
        this.activity = memberCardRedeemActivity;
    }

    @Override
    public final void onClick(View view) {
        // Any code other than 0, including an unexpected one, triggers a bind.
        switch (this.action) {
            case 0:
                this.activity.onBackClick(view);
                return;
            default:
                this.activity.onBindClick(view);
                return;
        }
    }
}
