/*
 * Dialog that shows a coupon's amount and text. Both views are bound in the constructor and
 * exposed for the caller to fill in before show().
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.calsafen.app.R;

/**
 * 领券成功弹窗：显示券面额与券内容，由调用方填入文字后 show()。
 */
public class CouponDialog extends Dialog {
    public final TextView priceView;
    public final TextView contentView;

    public CouponDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setContentView(R.layout.dialog_coupon);
        // These lookups must follow setContentView, because before it the dialog has no views and
        // findViewById returns null.
        priceView = findViewById(R.id.tv_coupon_price);
        contentView = findViewById(R.id.tv_coupon_content);
    }
}
