package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.S_2;
import androidx.lifecycle.V_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.MainActivity;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.ui.order.PayActivity;

import accessibility.ViewCommand;
import address.service.PaymentTask;
import app.holder.Call2;
import app.holder.Callback2;
import app.holder.HttpResponse;
import cart.CartResponseHandler;
import coreview.ContentBuilder;
import coreview.ContentInfoAccess;
import coreview.ContentInfoBuilders;
import coreview.ContentInfoHolder;
import coreview.LayoutDirectionHelper;
import coreview.ViewHelper;
import dialogs.BindDialogHelper;
import emoji.TextViewWrapper;
import functions.UnaryFunction;
import inputcontent.InputContentApi25;
import logging.AppLog;
import mainnav.BottomNavListener;
import menu.MenuCallback;
import menu.MenuModel;
import messaging.HandlerController;
import navhost.NavigationController;
import navigation.NavBar;
import navigation.NavSelectListener;
import packet.CrcSpec;
import packet.PacketExtension;
import payflow.PayFlow;
import random.RandomProvider;
import runnables.PayResultMessage;
import runtime.Component;
import thread.factory.NamedDaemonThreadFactory;
import viewmodel.CreationArgs;
import viewmodel.InitializerEntry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One holder class serves many unrelated interfaces; kind selects which payload type is present,
 * and each method casts payload without checking kind, so calling a method meant for another kind
 * throws ClassCastException.
 */
public final class TaskHolder implements ContentBuilder, ContentInfoAccess, ViewCommand, Component, V_2, Callback2, com.bumptech.glide.manager.o_2, MenuCallback {
   public static TaskHolder cachedInstance;
   public final int kind;
   public final Object payload;

   public TaskHolder(int kind, Object payload) {
      this.kind = kind;
      this.payload = payload;
   }

   /**
    * Packet layout in order: 1 head byte, 2 id bytes, 8 timestamp bytes, 2 random, kind, mode, the
    * spec's data bytes, 2 type bytes, 2 random, one zero byte, 4 random. With 3 data bytes the
    * total is 1+2+8+2+1+1+3+2+2+1+0+4 = 27 bytes.
    */
   public static TaskHolder buildRandomizedPacket(String deviceId, long timestamp, CrcSpec crcAlgo, short dataType, PacketExtension extension) throws UnsupportedEncodingException {
      SecureRandom rnd = RandomProvider.shared;
      byte[] head = new byte[]{1};
      // Only the low 8 bits of the first two chars are kept, so deviceId must have at least two
      // chars or charAt throws; non-Latin-1 chars lose their high byte.
      byte[] idBytes = new byte[]{(byte)(deviceId.charAt(0) & 255), (byte)(deviceId.charAt(1) & 255)};
      // 时间戳按小端序写入 8 个字节
      byte[] timeBytes = new byte[]{
              (byte)((int)timestamp),
              (byte)((int)(timestamp >> 8)),
              (byte)((int)(timestamp >> 16)),
              (byte)((int)(timestamp >> 24)),
              (byte)((int)(timestamp >> 32)),
              (byte)((int)(timestamp >> 40)),
              (byte)((int)(timestamp >> 48)),
              (byte)((int)(timestamp >> 56))};
      byte[] random1 = new byte[2];
      RandomProvider.get().nextBytes(random1);
      // prepare is called before kind, mode and bytes are read, so those fields reflect its
      // result.
      crcAlgo.prepare();
      byte[] kindBytes = new byte[]{crcAlgo.kind};
      byte[] modeBytes = new byte[]{crcAlgo.mode};
      // Cloned so later changes to the spec's array do not alter the packet.
      byte[] dataBytes = crcAlgo.bytes.clone();
      // Little-endian like the timestamp: low byte first, e.g. 0x0102 becomes {0x02, 0x01}.
      byte[] typeBytes = new byte[]{(byte)dataType, (byte)(dataType >> 8)};
      byte[] random2 = new byte[2];
      RandomProvider.get().nextBytes(random2);
      byte[] empty = new byte[0];
      byte[] zero = new byte[]{0};
      byte[] emptyCopy = empty.clone();
      byte[] random3 = new byte[4];
      RandomProvider.get().nextBytes(random3);
      byte[][] parts = new byte[][]{head, idBytes, timeBytes, random1, kindBytes, modeBytes, dataBytes, typeBytes, random2, zero, emptyCopy, random3};
      int sumLen = 0;
      // The count 12 must match the parts array length; adding a part without changing both loops
      // drops it.
      for(int index = 0; index < 12; ++index) {
         sumLen += parts[index].length;
      }
      byte[] result = null;
      int offset = 0;
      for(int index = 0; index < 12; ++index) {
         byte[] part = parts[index];
         if (result == null) {
            // The first part seeds the full-size array; copyOf pads the rest with zeros, which the
            // remaining copies overwrite.
            result = Arrays.copyOf(part, sumLen);
            offset = part.length;
         } else {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
         }
      }

      return new TaskHolder(1, result);
   }

   // rowCount 行数（列表行总数）
   // columnCount 列数（列表列总数）
   // selectionMode 选中模式（无选中/单选/多选）
   public static TaskHolder collectionInfo(int rowCount, int columnCount, int selectionMode) {
      // hierarchical 固定传 false：扁平列表，不是树形层级列表

      AccessibilityNodeInfo.CollectionInfo info = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
      return new TaskHolder(4, info);

   }

   public static TaskHolder collectionItemInfo(boolean isSelected, int rowIndex, int rowSpan, int colIndex, int colSpan) {
      // rowIndex：当前子项所在行号，从0开始
      // rowSpan：当前子项跨几行；
      // colIndex：当前子项所在列号；
      // colSpan：当前子项跨几列；
      // isSelected：当前子项是否被选中。

      AccessibilityNodeInfo.CollectionItemInfo info = AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, colIndex, colSpan, false, isSelected);
      return new TaskHolder(5, info);
   }

   @Override
   public ClipData getClipData() {
      return ((ContentInfo)this.payload).getClip();
   }

   @Override
   public boolean slideOutView(View child) {
      SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.payload;
      if (behavior.v(child)) {
         WeakHashMap animators = ViewHelper.propertyAnimatorMap;
         boolean isRtl = false;
         if (LayoutDirectionHelper.getLayoutDirection(child) == 1) {
            isRtl = true;
         }

         // 根据滑动方向与布局方向决定移出的方向
         int direction = behavior.d;
         // Moves right by the child's width unless direction 0 in RTL or direction 1 in LTR, which
         // move left; alpha 0 then hides it.
         if ((direction != 0 || !isRtl) && (direction != 1 || isRtl)) {
            child.offsetLeftAndRight(child.getWidth());
         } else {
            child.offsetLeftAndRight(-child.getWidth());
         }

         child.setAlpha(0.0F);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void bindMenu(MenuModel menuModel) {
   }

   @Override
   public ContentInfoHolder buildContentInfoCompat() {
      return new ContentInfoHolder(new TaskHolder(((ContentInfo.Builder)this.payload).build()));
   }

   @Override
   public int getFlags2() {
      return ((ContentInfo)this.payload).getFlags();
   }

   @Override
   public ContentInfo getContentInfo() {
      return (ContentInfo)this.payload;
   }

   @Override
   public void setExtras(Bundle extras) {
      ContentInfoBuilders.setExtras((ContentInfo.Builder)this.payload, extras);
   }

   @Override
   public void setLinkUri(Uri linkUri) {
      ContentInfoBuilders.setLinkUri((ContentInfo.Builder)this.payload, linkUri);
   }

   @Override
   public int getSource2() {
      return ((ContentInfo)this.payload).getSource();
   }

   @Override
   public S_2 k(Class modelClass, CreationArgs extras) {
      // Scans every entry; if a class appears more than once the last match wins, and a match
      // returning a non-S_2 resets the result to null, giving the exception below.
      InitializerEntry[] initializers = (InitializerEntry[]) this.payload;
      int count = initializers.length;
      S_2 result = null;

      for(int index = 0; index < count; ++index) {
         InitializerEntry entry = initializers[index];
         if (entry.modelClass.equals(modelClass)) {
            Object created = ((UnaryFunction) entry.initializer).invoke(extras);
            if (created instanceof S_2) {
               result = (S_2) created;
            } else {
               result = null;
            }
         }
      }

      if (result != null) {
         return result;
      } else {
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      }
   }

   @Override
   public void setFlags(int flags) {
      ContentInfoBuilders.setFlags((ContentInfo.Builder)this.payload, flags);
   }

   @Override
   public void onFailure(Call2 call, IOException e) {
      // kind picks the request: 17 bind-state check, 18 SMS code, 19 binding, any other value the
      // mobile lookup; payload must be the matching callback type.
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
            ((BindDialogHelper) payload).onBindFailed("网络请求失败: " + e.getMessage());
            break;
         default:
            Log.e("PhoneBindingUtils", "getMobileFromServer: 获取用户信息失败", e);
            ((PhoneBindingCallback) payload).onMobileResult("网络请求失败: " + e.getMessage());


      }
   }


   @Override
   public void onResponse(Call2 call, HttpResponse response) {
      switch (kind){
         case 17:
         {
            // A non-2xx status reports the code and returns before the body is read.
            boolean isSuccess = response.isSuccessful();
            ServerPayCallback callbackWrapper = ((ServerPayCallback) payload);
            if (!isSuccess) {
               int code = response.code;
               Log.e("PhoneBindingUtils", "checkBindMobileState: 服务器响应错误: " + code);
               callbackWrapper
                       .onBindStatusFailed("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body.string();
               com.bumptech.glide.e_2.o("PhoneBindingUtils", "checkBindMobileState: 响应内容: " + responseBody);

               JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();
               // A missing state stays -1 and falls to the failure branch; a missing msg leaves an
               // empty string so the default text is used.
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
                  // State 200 means already bound and payment continues with "alipay" as the
                  // channel.
                  PayManager.continuePayProcess(
                          callbackWrapper.manager,
                          callbackWrapper.activity,
                          callbackWrapper.payType,
                          "alipay");
               } else if (state == 201) {
                  // 手机号未绑定
                  Log.w("PhoneBindingUtils", "checkBindMobileState: 手机号未绑定");
                  com.bumptech.glide.e_2.o("PayManager", "需要绑定手机号");
                  Activity activity = callbackWrapper.activity;
                  // State 201 means not bound; UI work is posted to the main thread since this
                  // callback may run off it.
                  activity.runOnUiThread(new PayResultMessage(
                          callbackWrapper,
                          10,
                          activity));
               } else {
                  Log.e("PhoneBindingUtils", "checkBindMobileState: 检查失败 - state: " + state + ", message: " + message);
                  callbackWrapper.onBindStatusFailed(
                          message.isEmpty() ? "检查失败" : message);
               }
            } catch (Exception e) {
               // Any parse or cast error, including non-object JSON, is reported through the same
               // failure callback.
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
               int code = response.code;
               Log.e("PhoneBindingUtils", "getBindingMobileSmsCode: 服务器响应错误: " + code);
               runnableWrapper.onSmsCodeFailed("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body.string();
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
                  AlertDialog dialog = (AlertDialog) runnableWrapper.dialog;
                  Activity activity = (PayActivity) runnableWrapper.activity;
                  Button button = (Button) runnableWrapper.button;
                  // The dialog update is posted to the UI thread; callback threads cannot touch
                  // views.
                  activity.runOnUiThread(new DialogUiTask(
                          dialog,
                          activity,
                          button,
                          3));
               } else {
                  Log.e("PhoneBindingUtils", "getBindingMobileSmsCode: 发送失败 - state: " + state + ", message: " + message);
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
            BindDialogHelper dialogHelper = (BindDialogHelper) this.payload;

            if (!isSuccess) {
               int code = response.code;
               Log.e("PhoneBindingUtils", "handleBindingMobile: 服务器响应错误: " + code);
               dialogHelper.onBindFailed("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body.string();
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
                  AlertDialog bindDialog = (AlertDialog) dialogHelper.bindDialog;
                  Activity activity = (PayActivity) dialogHelper.activity;
                  AlertDialog parentDialog = (AlertDialog) dialogHelper.parentDialog;
                  PhoneBindingCallback callback = (PhoneBindingCallback) dialogHelper.callback;
                  // Binding success closes dialogs and notifies the callback on the UI thread.
                  activity.runOnUiThread(new PaymentTask(
                          bindDialog,
                          activity,
                          parentDialog,
                          callback,
                          1));
               } else {
                  Log.e("PhoneBindingUtils", "handleBindingMobile: 绑定失败 - state: " + state + ", message: " + message);
                  dialogHelper.onBindFailed(message.isEmpty() ? "绑定失败" : message);
               }
            } catch (Exception e) {
               dialogHelper.onBindFailed(
                       AppLog.logAndStart("PhoneBindingUtils", "handleBindingMobile: 解析响应失败", e,
                               "解析响应失败: ").append(e.getMessage()).toString());
            }
            break;
         }
         default:
            boolean isSuccess = response.isSuccessful();
            PhoneBindingCallback callbackWrapper = ((PhoneBindingCallback) payload);
            if (!isSuccess) {
               int code = response.code;
               Log.e("PhoneBindingUtils", "getMobileFromServer: 获取用户信息失败: " + code);
               callbackWrapper.onMobileResult("服务器响应错误: " + code);
               return;
            }

            try {
               String responseBody = response.body.string();
               JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();

               int state = -1;
               if (json.has("state")) {
                  state = json.get("state").getAsInt();
               }

               // Anything other than state 200 with a data object and memberMobile ends in the
               // generic failure below.
               if (state == 200 && json.has("data")) {
                  JsonObject data = json.getAsJsonObject("data");
                  if (data.has("memberMobile")) {
                     // 获取加密的手机号并解密
                     String encryptedPhone = data.get("memberMobile").getAsString();
                     String decryptedPhone = CipherUtils.decryptDefault(encryptedPhone);

                     // The length check makes the substrings safe: with 11 digits, 13812345678
                     // becomes 138****5678.
                     if (!TextUtils.isEmpty(decryptedPhone) && decryptedPhone.length() >= 11) {
                        // 保留前三位，第 4 到 7 位替换为 ****
                        String maskedPhone = decryptedPhone.substring(0, 3) + "****" + decryptedPhone.substring(7);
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


   public void sendPendingMessage() {
      // The pending flag is read under the controller's lock so it cannot change between the check
      // and the send.
      synchronized(((HandlerController) this.payload).lock) {
         HandlerController controller = (HandlerController) this.payload;
         if (controller.pending) {
            controller.handler.obtainMessage(2131297483).sendToTarget();
         }

      }
   }

   public void removeChildAt(int index) {
      RecyclerView recyclerView = (RecyclerView) this.payload;
      View view = recyclerView.getChildAt(index);
      if (view != null) {
         // The child is handed to the RecyclerView and its animation cleared before removal;
         // removeViewAt runs even when no child exists at index.
         recyclerView.o(view);
         view.clearAnimation();
      }

      recyclerView.removeViewAt(index);
   }

   @Override
   public boolean handleBottomNavSelection(MenuModel menuModel, MenuItem item) {
      NavBar navBar = (BottomNavigationView) this.payload;
      // A reselect of the current tab pops that tab's back stack to its start destination instead
      // of switching.
      if (navBar.reselectListener != null && item.getItemId() == navBar.getSelectedItemId()) {
         BottomNavListener reselectListener = (BottomNavListener) navBar.reselectListener;
         boolean posterShown = MainActivity.posterShown;
         MainActivity activity = reselectListener.activity;
         activity.getClass();
         com.bumptech.glide.e_2.o("MainActivity", "底部导航重复点击: " + item.getItemId());
         int itemId = item.getItemId();
         if (itemId == 2131296930) {
            NavigationController homeNav = activity.homeFragment;
            if (homeNav != null) {
               if (homeNav.popBackStackTo(2131296621, false, false)) {
                  homeNav.dispatchDestinationChanged();
               }

               // For the home tab the method returns here once a controller exists, skipping the
               // cart check.
               return true;
            }
         }

         if (itemId == 2131296926) {
            NavigationController cartNav = activity.cartFragment;
            if (cartNav != null && cartNav.popBackStackTo(2131296453, false, false)) {
               cartNav.dispatchDestinationChanged();
            }
         }

         return true;
      } else {
         NavSelectListener selectListener = navBar.selectListener;
         if (selectListener != null) {
            BottomNavListener listener = (BottomNavListener) selectListener;
            boolean shown = MainActivity.posterShown;
            MainActivity mainActivity = listener.activity;
            mainActivity.getClass();
            int itemId = item.getItemId();
            com.bumptech.glide.e_2.o("MainActivity", "底部导航点击: " + itemId);
            // Only a different tab triggers a switch, so repeated selection of the same id does no
            // fragment work.
            if (itemId != mainActivity.currentTabId) {
               mainActivity.currentTabId = itemId;
               mainActivity.showNavHostFragment(itemId);
            }
         }

         // Returns false on a fresh selection; true only for reselection.
         return false;
      }
   }

   @Override
   public String toString() {
      switch (this.kind){
         case 28:
            Object s =((com.bumptech.glide.manager.m) this.payload);
            return super.toString() + "{fragment=" + s + "}";
         case 3:
            Object s2 = (ContentInfo) this.payload;
            return "ContentInfoCompat{" + s2 + "}";

         default:
            return super.toString();

      }

   }

   public TaskHolder(com.bumptech.glide.g builder) {
      this.kind = 27;
      // A copy of the builder's map is wrapped, so later builder changes do not show up here.
      this.payload = Collections.unmodifiableMap(new HashMap(builder.a));
   }

   public TaskHolder(StoreInfoActivity activity) {
      this.kind = 0;
      Context context = activity.getApplicationContext();
      payload = context.getSharedPreferences("lhyp_prefs", Context.MODE_PRIVATE);
      Gson gson = new Gson();

   }

   public TaskHolder(InitializerEntry[] initializers) {
      this.kind = 16;
      this.payload = initializers;
   }

   public TaskHolder(TextView view) {
      kind = 14;
      payload = new TextViewWrapper(view);
   }

   public TaskHolder(EditText text) {
      kind = 13;
      payload = new CartResponseHandler(text);
   }



   public TaskHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
      this.kind = 7;
      // API 25 and above use the platform-backed input content; older versions use the plain
      // holder.
      if (Build.VERSION.SDK_INT >= 25) {
         payload = new InputContentApi25(contentUri, description, linkUri);
      } else {
         payload = new PayFlow(contentUri, description, linkUri,2,false);
      }
   }

   public TaskHolder(NamedDaemonThreadFactory threadFactory) {
      this.kind = 21;
      // No core threads, unbounded maximum and a SynchronousQueue: each task gets an idle or new
      // thread, and idle threads end after 60 seconds.
      this.payload = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
   }

   public TaskHolder(ContentInfo info) {
      this.kind = 3;
      // Fails at construction on null so later casts of payload never see null.
      this.payload = Objects.requireNonNull(info);
   }



   public TaskHolder(ClipData clip, int source) {
      this.kind = 2;
      this.payload = ContentInfoBuilders.newBuilder(clip, source);
   }


}
