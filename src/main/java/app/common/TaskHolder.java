/*
 * Pairs an int kind with an untyped payload so that one class can serve as the OkHttp callback for
 * four phone-binding requests and also wrap other objects. Kind 17 checks the bind state, 18 sends
 * an SMS code, and 19 submits the binding; any other kind is treated as the masked-mobile lookup.
 * Kind 3 wraps ContentInfo, 4 and 5 wrap accessibility collection info, 0 wraps shared
 * preferences, and 21 wraps a thread pool. Each network branch reports a non-2xx code, otherwise
 * parses JSON, reads optional state and msg, and treats state 200 as success. Work that touches
 * activities or dialogs is posted with runOnUiThread. A static helper also handles MainActivity
 * bottom-navigation taps.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import androidx.navigation.NavController;

import com.calsafen.app.MainActivity;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.ui.order.PayActivity;

import address.service.PaymentTask;
import app.ui.util.PayResultMessage;
import app.wrapper.ActionModeCallbackAdapter;
import util.AppLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import pay.PayFlow;
import thread.factory.NamedDaemonThreadFactory;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One holder class serves several callbacks; kind selects which payload type is present,
 * and each method casts payload without checking kind, so calling a method meant for another kind
 * throws ClassCastException.
 */
public final class TaskHolder implements Callback {
   public static TaskHolder cachedInstance;
   /**
    * The values set in this class are 0, 3, 4, 5 and 21, plus 17, 18 and 19, which callers pass
    * in; both callback switches send every other value to the mobile-lookup branch.
    */
   public final int kind;
   public final Object payload;

   /**
    * The caller must pair kind with a payload of the matching type, because nothing checks the
    * pairing until a cast runs.
    */
   public TaskHolder(int kind, Object payload) {
      this.kind = kind;
      this.payload = payload;
   }

   // rowCount 行数（列表行总数）
   // columnCount 列数（列表列总数）
   // selectionMode 选中模式（无选中/单选/多选）
   public static TaskHolder collectionInfo(int rowCount, int columnCount, int selectionMode) {
      // hierarchical 固定传 false：扁平列表，不是树形层级列表

      AccessibilityNodeInfo.CollectionInfo info = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
      // toString has no case for kind 4, so a holder of this kind prints with Object's default
      // form.
      return new TaskHolder(4, info);

   }

   /**
    * Parameter order differs from obtain's: isSelected comes first here but last in the obtain
    * call, and the heading argument is always false.
    */
   public static TaskHolder collectionItemInfo(boolean isSelected, int rowIndex, int rowSpan, int colIndex, int colSpan) {
      // rowIndex：当前子项所在行号，从0开始
      // rowSpan：当前子项跨几行；
      // colIndex：当前子项所在列号；
      // colSpan：当前子项跨几列；
      // isSelected：当前子项是否被选中。

      AccessibilityNodeInfo.CollectionItemInfo info = AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, colIndex, colSpan, false, isSelected);
      return new TaskHolder(5, info);
   }

   /**
    * Every kind reports the same prefix, 网络请求失败:, plus the exception message; the default branch
    * passes this text to onMobileResult.
    */
   @Override
   public void onFailure(Call call, IOException e) {
      switch (kind) {
         case 17:
            Log.e("PhoneBindingUtils", "checkBindMobileState: 网络请求失败", e);
            ((ServerPayCallback) payload).onBindStatusFailed("网络请求失败: " + e.getMessage());
         break;
         case 18:
            Log.e("PhoneBindingUtils", "getBindingMobileSmsCode: 网络请求失败", e);
            ((PayFlow) payload).onSmsCodeFailed("网络请求失败: " + e.getMessage());
            break;
         case 19:
            Log.e("PhoneBindingUtils", "handleBindingMobile: 网络请求失败", e);
            ((ActionModeCallbackAdapter) payload).showDialogOnUiThread("网络请求失败: " + e.getMessage());
            break;
         default:
            Log.e("PhoneBindingUtils", "getMobileFromServer: 获取用户信息失败", e);
            ((PhoneBindingCallback) payload).onMobileResult("网络请求失败: " + e.getMessage());


      }
   }


   /**
    * isSuccessful covers HTTP 200–299; any other status returns early after reporting the numeric
    * code, so only successful responses reach the JSON parsing.
    */
   @Override
   public void onResponse(Call call, Response response) {
      switch (kind){
         case 17:
         {
            boolean isSuccess = response.isSuccessful();
            ServerPayCallback callbackWrapper = ((ServerPayCallback) payload);
            if (!isSuccess) {
               int code = response.code();
               Log.e("PhoneBindingUtils", "checkBindMobileState: 服务器响应错误: " + code);
               callbackWrapper
                       .onBindStatusFailed("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body().string();
               com.bumptech.glide.e_2.o("PhoneBindingUtils", "checkBindMobileState: 响应内容: " + responseBody);

               // A body that is a JSON array or primitive makes getAsJsonObject throw, and that
               // lands in the catch below as a parse failure.
               JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();
               // Missing keys keep state at -1 and message at "", so {"msg":"x"} reports "x" while
               // {} reports the fallback text 检查失败.
               int state = -1;
               String message = "";
               if (json.has("state")) {
                  state = json.get("state").getAsInt();
               }
               if (json.has("msg")) {
                  message = json.get("msg").getAsString();
               }

               if (state == 200) {
                  // 手机号已绑定，继续支付流程
                  com.bumptech.glide.e_2.o("PhoneBindingUtils", "checkBindMobileState: 手机号已绑定");
                  com.bumptech.glide.e_2.o("PayManager", "手机号已绑定，继续支付流程");
                  // State 200 means already bound and payment continues with the saved order and
                  // the chosen pay method.
                  PayManager.continuePayProcess(
                          callbackWrapper.manager,
                          callbackWrapper.activity,
                          callbackWrapper.manager.orderId,
                          callbackWrapper.payType);
               } else if (state == 201) {
                  // 手机号未绑定
                  Log.w("PhoneBindingUtils", "checkBindMobileState: 手机号未绑定");
                  com.bumptech.glide.e_2.o("PayManager", "需要绑定手机号");
                  // The follow-up for state 201 is posted to the activity's UI thread, because
                  // this callback does not run on the main thread.
                  Activity activity = callbackWrapper.activity;
                  activity.runOnUiThread(new PayResultMessage(
                          callbackWrapper,
                          10,
                          activity));
               } else {
                  Log.e("PhoneBindingUtils", "checkBindMobileState: 检查失败 - state: " + state + ", message: " + message);
                  // The server's msg is preferred, and the fixed text is used only when msg is
                  // absent or empty.
                  callbackWrapper.onBindStatusFailed(
                          message.isEmpty() ? "检查失败" : message);
               }
            } catch (Exception e) {
               // The reported text is the prefix 解析响应失败: followed by e.getMessage(), and AppLog
               // also receives the tag, context label and exception.
               callbackWrapper.onBindStatusFailed(
                       AppLog.logAndStart("PhoneBindingUtils", "checkBindMobileState: 解析响应失败", e,
                               "解析响应失败: ").append(e.getMessage()).toString());
            }
            break;
         }
         case 18:
         {
            boolean isSuccess = response.isSuccessful();
            PayFlow runnableWrapper = ((PayFlow) payload);

            if (!isSuccess) {
               int code = response.code();
               Log.e("PhoneBindingUtils", "getBindingMobileSmsCode: 服务器响应错误: " + code);
               runnableWrapper.onSmsCodeFailed("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body().string();
               com.bumptech.glide.e_2.o("PhoneBindingUtils", "getBindingMobileSmsCode: 响应内容: " + responseBody);

               JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();
               int state = -1;
               String message = "";
               if (json.has("state")) {
                  state = json.get("state").getAsInt();
               }
               if (json.has("msg")) {
                  message = json.get("msg").getAsString();
               }

               if (state == 200) {
                  // 验证码发送成功
                  com.bumptech.glide.e_2.o("PhoneBindingUtils", "getBindingMobileSmsCode: 验证码发送成功");
                  // These casts sit inside the try, so if a PayFlow field holds a different
                  // runtime type, the ClassCastException is reported through onSmsCodeFailed as a
                  // parse failure.
                  AlertDialog dialog = (AlertDialog) runnableWrapper.dialog;
                  Activity activity = (PayActivity) runnableWrapper.activity;
                  Button button = (Button) runnableWrapper.button;
                  // The success work is posted to the UI thread and carries the dialog, button and
                  // activity pulled from the PayFlow payload.
                  activity.runOnUiThread(new PaymentRunnable(
                          dialog,
                          activity,
                          button,
                          3));
               } else {
                  Log.e("PhoneBindingUtils", "getBindingMobileSmsCode: 发送失败 - state: " + state + ", message: " + message);
                  // Same rule as the bind-state check: a non-empty msg wins, otherwise 发送失败 is
                  // reported.
                  runnableWrapper.onSmsCodeFailed(message.isEmpty() ? "发送失败" : message);
               }
            } catch (Exception e) {
               runnableWrapper.onSmsCodeFailed(
                       AppLog.logAndStart("PhoneBindingUtils", "getBindingMobileSmsCode: 解析响应失败", e,
                               "解析响应失败: ").append(e.getMessage()).toString());
            }
            break;
         }
         case 19:
         {
            boolean isSuccess = response.isSuccessful();
            ActionModeCallbackAdapter dialogHelper = (ActionModeCallbackAdapter) this.payload;

            if (!isSuccess) {
               int code = response.code();
               Log.e("PhoneBindingUtils", "handleBindingMobile: 服务器响应错误: " + code);
               dialogHelper.showDialogOnUiThread("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body().string();
               com.bumptech.glide.e_2.o("PhoneBindingUtils", "handleBindingMobile: 响应内容: " + responseBody);

               JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();
               int state = -1;
               String message = "";
               if (json.has("state")) {
                  state = json.get("state").getAsInt();
               }
               if (json.has("msg")) {
                  message = json.get("msg").getAsString();
               }

               if (state == 200) {
                  // 绑定成功
                  com.bumptech.glide.e_2.o("PhoneBindingUtils", "handleBindingMobile: 绑定成功");
                  // The adapter's fields are reused as storage: storage is cast to the bind
                  // dialog, callback to the PayActivity, menuCache to the parent dialog and
                  // context to the PhoneBindingCallback.
                  AlertDialog bindDialog = (AlertDialog) dialogHelper.storage;
                  Activity activity = (PayActivity) dialogHelper.callback;
                  AlertDialog parentDialog = (AlertDialog) dialogHelper.menuCache;
                  PhoneBindingCallback callback = (PhoneBindingCallback) dialogHelper.context;
                  activity.runOnUiThread(new PaymentTask(
                          bindDialog,
                          activity,
                          parentDialog,
                          callback,
                          1));
               } else {
                  Log.e("PhoneBindingUtils", "handleBindingMobile: 绑定失败 - state: " + state + ", message: " + message);
                  // Failure text is shown through the adapter's showDialogOnUiThread rather than a
                  // callback, with 绑定失败 used when msg is empty.
                  dialogHelper.showDialogOnUiThread(message.isEmpty() ? "绑定失败" : message);
               }
            } catch (Exception e) {
               dialogHelper.showDialogOnUiThread(
                       AppLog.logAndStart("PhoneBindingUtils", "handleBindingMobile: 解析响应失败", e,
                               "解析响应失败: ").append(e.getMessage()).toString());
            }
            break;
         }
         default:
            boolean isSuccess = response.isSuccessful();
            PhoneBindingCallback callbackWrapper = ((PhoneBindingCallback) payload);
            if (!isSuccess) {
               int code = response.code();
               Log.e("PhoneBindingUtils", "getMobileFromServer: 获取用户信息失败: " + code);
               callbackWrapper.onMobileResult("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body().string();
               JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();

               int state = -1;
               if (json.has("state")) {
                  state = json.get("state").getAsInt();
               }

               // Success needs state 200, a data object and a memberMobile inside it; any gap
               // falls through to the generic 获取手机号失败 result.
               if (state == 200 && json.has("data")) {
                  JsonObject data = json.getAsJsonObject("data");
                  if (data.has("memberMobile")) {
                     // 获取加密的手机号并解密
                     String encryptedPhone = data.get("memberMobile").getAsString();
                     String decryptedPhone = CipherUtils.decryptDefault(encryptedPhone);

                     // The length check of at least 11 keeps both substring calls in range; for
                     // example, 12345678901 becomes 123****8901, and shorter or empty results are
                     // treated as failures.
                     if (!TextUtils.isEmpty(decryptedPhone) && decryptedPhone.length() >= 11) {
                        // 保留前三位，第 4 到 7 位替换为 ****
                        String maskedPhone = decryptedPhone.substring(0, 3) + "****" + decryptedPhone.substring(7);
                        // On success the method returns here, so onMobileResult in this branch
                        // only ever receives failure text.
                        callbackWrapper.payFlow.showMaskedMobile(maskedPhone);
                        return;
                     }
                  }
               }

               callbackWrapper.onMobileResult("获取手机号失败");
            } catch (Exception e) {
               callbackWrapper.onMobileResult(
                       AppLog.logAndStart("PhoneBindingUtils", "getMobileFromServer: 解析响应失败", e,
                               "解析响应失败: ").append(e.getMessage()).toString());
            }
            break;
      }
   }


   /**
    * MainActivity's bottom navigation (activity.UiErrorRunnable): a tap on another tab switches the
    * container; a reselect of home or cart pops that tab back to its start destination.
    */
   public static boolean handleBottomNavSelection(MainActivity activity, MenuItem item, boolean reselect) {
      // Reselection returns true whether or not a controller is present.
      if (reselect) {
         com.bumptech.glide.e_2.o("MainActivity", "底部导航重复点击: " + item.getItemId());
         int itemId = item.getItemId();
         // Reselecting item 2131296930 pops the home controller back to destination 2131296621
         // with inclusive false, so that destination stays on top, and saveState false, so popped
         // entries keep no saved state.
         if (itemId == 2131296930) {
            NavController homeNav = activity.homeFragment;
            if (homeNav != null) {
               homeNav.popBackStack(2131296621, false, false);

               // If homeNav is null the code falls through to the cart check, which cannot match
               // the same id, and still returns true.
               return true;
            }
         }

         // Reselecting item 2131296926 pops the cart controller back to 2131296453 in the same
         // way; a null controller is skipped silently.
         if (itemId == 2131296926) {
            NavController cartNav = activity.cartFragment;
            if (cartNav != null) {
               cartNav.popBackStack(2131296453, false, false);
            }
         }

         return true;
      } else {
            MainActivity mainActivity = activity;
            int itemId = item.getItemId();
            com.bumptech.glide.e_2.o("MainActivity", "底部导航点击: " + itemId);
            // Only a different item switches containers, and currentTabId is updated before
            // showNavHostFragment is called.
            if (itemId != mainActivity.currentTabId) {
               mainActivity.currentTabId = itemId;
               mainActivity.showNavHostFragment(itemId);
            }

         return true;
      }
   }

   /**
    * Only kind 3 gets a custom form, the ContentInfo's own toString wrapped as
    * ContentInfoCompat{...}; all other kinds use Object's default.
    */
   @Override
   public String toString() {
      switch (this.kind){
         case 3:
            Object s2 = (ContentInfo) this.payload;
            return "ContentInfoCompat{" + s2 + "}";

         default:
            return super.toString();

      }

   }

   /**
    * Kind 0 holds the private preferences file lhyp_prefs, opened from the application context
    * rather than the activity itself.
    */
   public TaskHolder(StoreInfoActivity activity) {
      this.kind = 0;
      Context context = activity.getApplicationContext();
      payload = context.getSharedPreferences("lhyp_prefs", Context.MODE_PRIVATE);
      Gson gson = new Gson();

   }

   /**
    * A core size of 0, an unbounded maximum and a SynchronousQueue mean each task goes to an idle
    * thread or gets a new one; idle threads end after 60 seconds.
    */
   public TaskHolder(NamedDaemonThreadFactory threadFactory) {
      this.kind = 21;
      this.payload = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
   }

   /**
    * A null ContentInfo throws NullPointerException here, so a kind-3 holder always has a payload
    * for toString.
    */
   public TaskHolder(ContentInfo info) {
      this.kind = 3;
      this.payload = Objects.requireNonNull(info);
   }
}
