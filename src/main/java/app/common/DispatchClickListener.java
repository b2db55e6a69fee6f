/*
 * Dispatches clicks that act on a single object: type chooses which screen action runs, and target
 * is the object it acts on, cast to the class that branch expects. Types 1 and 2, and any value
 * above 8, match no case, so the click does nothing.
 */
package app.common;

import okhttp3.OkHttpClient;

import android.view.View;

import com.calsafen.app.ui.common.AddToCartButton;
import com.calsafen.app.ui.common.ImagePreviewActivity;
import com.calsafen.app.ui.common.PosterDialogFragment;
import com.calsafen.app.ui.membercard.MemberCardPurchaseRecordActivity;
import com.calsafen.app.ui.payment.PaymentWebViewActivity;
import com.calsafen.app.ui.subject.SubjectActivity;

public final class DispatchClickListener implements View.OnClickListener {

  public final int type;
  public final Object target;

  /**
   * target must be an instance of the class cast for the given type (for example, type 4 needs an
   * ImagePreviewActivity), or onClick throws ClassCastException.
   */
  public DispatchClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
        Object target = this.target;
        switch (this.type) {
            // Type 0: dismisses an AlertDialog; the httpClient read only loads
            // CartUtils.httpClient.
            case 0:
                OkHttpClient httpClient = CartUtils.httpClient;
                ((androidx.appcompat.app.AlertDialog) target).dismiss();
                return;
            case 3:
                AddToCartButton.onAddToCartClick((AddToCartButton) target, view);
                return;
            case 4:
                ((ImagePreviewActivity) target).finish();
                return;
            case 5:
                PosterDialogFragment.onDismissClick((PosterDialogFragment) target, view);
                return;
            case 6:
                ((MemberCardPurchaseRecordActivity) target).onBackClick(view);
                return;
            case 7:
                PaymentWebViewActivity.onBackButtonClick((PaymentWebViewActivity) target, view);
                return;
            case 8:
                ((SubjectActivity) target).onBackButtonClick(view);
                return;
        }
  }
}
