/*
 * Lets one listener class serve several PayActivity$6 controls: each instance keeps an index set
 * at construction, and onClick passes the clicked view to the handler that index selects.
 */
package com.calsafen.app.ui.order;

import android.view.View;

// Forwards a click to one of the PayActivity$6 handlers, chosen by index.
public final class PayActivity6ClickListener implements View.OnClickListener {
   public final int index;
   public final PayActivity$6 activity;
   public PayActivity6ClickListener(PayActivity$6 activity, int index) {
      this.index = index;
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      switch (index){
         case 0:
            activity.retryPayInfoAfterParseError(v);
            return;
         case 1:
            activity.retryPayInfoFromResponse(v);
            return;
         case 2:
            activity.retryPayInfoAfterPayException(v);
            return;
         case 3:
            activity.retryPayInfoAfterStateError(v);
            return;
         case 4:
            activity.closeActivity(v);
            return;
         // Indexes outside 0 to 4, such as 5 or -1, all reach the non-success retry, so an
         // unexpected index still starts a retry.
         default:
            activity.retryPayInfoAfterNonSuccess(v);
            return;
      }
   }
}
