/*
 * Pairs a PayActivity$5 instance with an index so that run can later call the matching static
 * onResponse callback on it.
 */
package com.calsafen.app.ui.order;

// Runs one of the PayActivity$5 callbacks, chosen by index.
public final class PayActivity5Runnable implements Runnable {
   public final int index;
   public final PayActivity$5 activity;
   public PayActivity5Runnable(PayActivity$5 activity, int index) {
      this.index = index;
      this.activity = activity;
   }
   @Override
   public final void run() {
      switch (index){
         case 0:
            PayActivity$5.lambda$onResponse$0(activity);
            return;
         case 1:
            PayActivity$5.lambda$onResponse$2(activity);
            return;
         case 2:
            PayActivity$5.lambda$onResponse$3(activity);
            return;
         // Every index other than 0, 1 or 2 falls through to here, so 3, 7 and -1 all run
         // lambda$onResponse$4.
         default:
            PayActivity$5.lambda$onResponse$4(activity);
            return;
      }
   }
}
