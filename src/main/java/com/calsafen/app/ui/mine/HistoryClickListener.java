/*
 * Sends a HistoryActivity click to the back handler for index 0, or to the clear handler for any
 * other index.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

public final class HistoryClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final HistoryActivity activity;

    public HistoryClickListener(HistoryActivity historyActivity, int i) {
        this.caseIndex = i;
        this.activity = historyActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                activity.onBackClicked(view);
                return;
            // Negative or large indexes also reach the clear handler.
            default:
                activity.onClearClicked(view);
                return;
        }
    }
}
