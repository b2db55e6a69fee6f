/*
 * Routes clicks for MemberCardListActivity by an integer action fixed at construction: 0 calls
 * onBackClick, 1 calls onRedeemClick, and any other value calls onEmptyRedeemClick.
 */
package com.calsafen.app.ui.membercard;

import android.view.View;

public final /* synthetic */ class MemberCardListClickListener implements View.OnClickListener {
    public final /* synthetic */ int action;
    public final /* synthetic */ MemberCardListActivity activity;

    public /* synthetic */ MemberCardListClickListener(MemberCardListActivity memberCardListActivity, int i) {
        this.action = i;
        this.activity = memberCardListActivity;
    }

    @Override
    public final void onClick(View view) {
        // Unknown codes are not rejected; they fall through to the empty-state handler.
        switch (this.action) {
            case 0:
                this.activity.onBackClick(view);
                return;
            case 1:
                this.activity.onRedeemClick(view);
                return;
            default:
                this.activity.onEmptyRedeemClick(view);
                return;
        }
    }
}
