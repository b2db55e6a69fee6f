/*
 * One click listener class serves several screens: the int type picks the action, and first and
 * second carry that action's two objects, cast to the types the chosen branch expects. Most
 * branches delegate to a view holder or activity. Type 2 instead runs the payment SMS-code request
 * itself: it attaches the stored token and an access-check header, then enqueues the call on the
 * shared HttpClientHolder client with a TaskHolder callback.
 */
package app.common;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import util.UrlUtils;
import util.AppLog;
import pay.PayFlow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calsafen.app.config.Config;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.home.HomePageData;
import com.calsafen.app.model.membercard.MemberCard;
import com.calsafen.app.ui.home.viewholder.AnnouncementViewHolder;
import com.calsafen.app.ui.home.viewholder.GoodsItemViewHolder;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.membercard.MemberCardListActivity;
import com.calsafen.app.ui.order.PayActivity;

public final class DialogLoginListener implements View.OnClickListener {

  // 决定点击时执行的分支
  public final int type;
  /**
   * Its runtime type depends on type: a Context, a dialog, a PayActivity, an announcement item, a
   * goods click listener or a MemberCardListActivity.
   */
  public final Object first;
  public final Object second;

  /**
   * The argument order is (first, type, second); the objects must match the branch for that type,
   * or the casts in onClick throw ClassCastException.
   */
  public DialogLoginListener(Object first, int type, Object second) {
    this.first = first;
    this.type = type;
    this.second = second;
  }

  @Override
  public final void onClick(View view) {
        Object second = this.second;
        Object first = this.first;
        // Any type other than 0 to 4 takes the default branch, so values outside that range are
        // treated as a member-card record click.
        switch (this.type) {
            // Type 0 opens the login screen from the Context in first, then dismisses the androidx
            // dialog in second.
            case 0:
                OkHttpClient httpClient = CartUtils.httpClient;
                ((Context) first).startActivity(new Intent((Context) first, LoginActivity.class));
                ((androidx.appcompat.app.AlertDialog) second).dismiss();
                return;
            // Type 1 dismisses the framework dialog in first and reports the cancellation text to
            // the PhoneBindingCallback in second.
            case 1:
                OkHttpClient httpClient2 = HttpClientHolder.client;
                ((AlertDialog) first).dismiss();
                ((PhoneBindingCallback) second).onMobileResult("用户取消绑定");
                return;
            case 2:
                OkHttpClient httpClient3 = HttpClientHolder.client;
                PayActivity payActivity = (PayActivity) first;
                // The dialog is not cancelable, so back cannot dismiss it while the request runs;
                // PayFlow receives it together with the button.
                Dialog dialog = new AlertDialog.Builder(payActivity).setTitle("发送验证码").setMessage("请稍候...").setCancelable(false).create();
                dialog.show();
                Button button = (Button) second;
                PayFlow payFlow = new PayFlow(payActivity, dialog, button, 6);
                com.bumptech.glide.e_2.o("PhoneBindingUtils", "getBindingMobileSmsCode: 开始获取绑定手机号的短信验证码");
                AuthInfo authInfo = AuthUtils.getAuthInfo(payActivity);
                // Without stored credentials no request is sent, and the failure goes straight to
                // payFlow.
                if (authInfo == null) {
                    Log.e("PhoneBindingUtils", "getBindingMobileSmsCode: 未登录");
                    payFlow.onSmsCodeFailed("未登录或登录信息无效");
                    return;
                }
                String baseUrl = Config.getInstance().getEnvProperty("base.url");
                String uri = "/v3/business/front/orderPay/sendCode";
                String url = UrlUtils.join(baseUrl, uri);
                // The signature is computed over the path only, not the joined URL, using the
                // stored random value.
                String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, uri);
                Request.Builder httpRequestBuilder = AppLog.newRequest(url, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
                httpRequestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
                httpRequestBuilder.header("access-check", accessCheck);
                httpRequestBuilder.header("authorization", "Bearer " + authInfo.accessToken);
                httpRequestBuilder.get();
                Request request = httpRequestBuilder.build();
                OkHttpClient httpClient4 = HttpClientHolder.client;
                // OkHttp invokes this callback on a background thread, not the UI thread.
                TaskHolder taskHolder = new TaskHolder(18, payFlow);
                httpClient4.newCall(request).enqueue(taskHolder);
                return;
            case 3:
                AnnouncementViewHolder.handleAnnouncementClick((HomePageData.AnnouncementItem) first, (AnnouncementViewHolder.OnAnnouncementClickListener) second, view);
                return;
            case 4:
                // Unlike type 3, the listener is in first and the item is in second.
                GoodsItem goodsItem = (GoodsItem) second;
                GoodsItemViewHolder.handleGoodsItemClick((GoodsItemViewHolder.OnGoodsItemClickListener) first, goodsItem, view);
                return;
            default:
                ((MemberCardListActivity) first).onRecordClick((MemberCard) second, view);
                return;
        }
  }
}
