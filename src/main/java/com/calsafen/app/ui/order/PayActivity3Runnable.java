/*
 * Pairs a PayActivity$3 instance with an index so that one of its static callbacks can be passed
 * around as a Runnable, and run picks that callback from the index set at construction.
 */
package com.calsafen.app.ui.order;

// Runs one of the PayActivity$3 callbacks, chosen by index.
public final class PayActivity3Runnable implements Runnable {
   public final int index;
   public final PayActivity$3 activity;
   public PayActivity3Runnable(PayActivity$3 activity, int index) {
      this.index = index;
      this.activity = activity;
   }
   @Override
   public final void run() {
      switch (index){
         case 0:
            PayActivity$3.lambda$onResponse$1(activity);
            return;
         case 1:
            PayActivity$3.lambda$onResponse$2(activity);
            return;
         case 2:
            PayActivity$3.lambda$onResponse$3(activity);
            return;
         case 3:
            PayActivity$3.lambda$onResponse$4(activity);
            return;
         // Any index outside 0 to 3, negative values included, runs the onFailure callback.
         default:
            PayActivity$3.lambda$onFailure$0(activity);
            return;
      }
   }
}
