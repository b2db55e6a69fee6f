/*
 * A dialog click handler that switches on mode. Only mode 0 does anything: it starts an
 * ACTION_VIEW intent for the download page from target, and every other mode ignores the click.
 * The which argument is never read, so any button routed here behaves the same way.
 */
package app.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calsafen.app.ui.order.PayActivity;

/**
 * 支付相关对话框的点击监听器
 */
public final class PayDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Mode 0 expects a PayActivity as target.
     */
    public final int mode;
    public final Object target;
    
    public PayDialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                com.bumptech.glide.e_2.o("PayManager", "launchAlipay: 用户点击去下载支付宝");
                // 跳转到支付宝官网下载页面
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.alipay.com/index.htm"));
                ((PayActivity) target).startActivity(intent);
                break;
        }
    }
}
