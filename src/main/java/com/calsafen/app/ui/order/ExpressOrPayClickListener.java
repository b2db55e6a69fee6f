/*
 * Forwards a click, with the clicked view, to one of two activity handlers chosen by branch.
 * Branch 0 goes to the express detail page and any other value to the pay web view page. The
 * stored activity must be of the type that its branch casts to.
 */
package com.calsafen.app.ui.order;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 把点击事件转发给快递详情页或支付页的处理方法。
 */
public final class ExpressOrPayClickListener implements View.OnClickListener {
    public final AppCompatActivity target;
    public final int branch;

    public ExpressOrPayClickListener(AppCompatActivity activity, int branch) {
        this.branch = branch;
        this.target = activity;
    }

    @Override
    public final void onClick(android.view.View clickedView) {
        switch (branch) {
            case 0: {
                ExpressDetailActivity.finishFromButton(
                        (ExpressDetailActivity) target,
                        clickedView);
                break;
            }
            default: {
                ((PayWebViewActivity) target).onBackButtonClick(clickedView);
                break;
            }
        }
    }
}
