/*
 * Handles a click in one of two ways chosen by the action code given at construction. Action 0
 * reads an SMS code from an edit box, shows a progress dialog, and posts the encrypted code to the
 * phone-binding endpoint with auth headers; the reply arrives asynchronously through a TaskHolder.
 * Any other code passes a spec-tag click on to ProductDetailActivity. The four Object-typed fields
 * are cast differently in each branch, so callers must pass types that match the action.
 */
package app.common;

import util.AppLog;
import app.wrapper.ActionModeCallbackAdapter;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.google.android.flexbox.FlexboxLayout;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.ui.order.PayActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import util.UrlUtils;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Only 0 selects the phone-binding branch; every other value, negative ones included, falls to
     * the spec-tag branch.
     */
    public final int action;
    /**
     * For action 0 this must be the code EditText; otherwise the ProductDetailActivity. A mismatch
     * throws ClassCastException on click.
     */
    public final KeyEvent.Callback target;
    /**
     * For action 0 the PayActivity used for toasts, dialogs and login lookup; otherwise the
     * clicked Button.
     */
    public final KeyEvent.Callback host;
    /**
     * For action 0 an AlertDialog handed to the task; otherwise the ProductSpecItem for the tag.
     */
    public final Object payload;
    /**
     * For action 0 the PhoneBindingCallback; otherwise the FlexboxLayout holding the tags.
     */
    public final Object extra;

    public ActionClickListener(KeyEvent.Callback target, KeyEvent.Callback host, Object payload, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.host = host;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        KeyEvent.Callback hostObj = this.host;
        Object targetObj = this.target;
        Object extraObj = this.extra;
        Object payloadObj = this.payload;

        switch (this.action) {
            case 0: {
                // 用短信验证码绑定手机号
                OkHttpClient client = HttpClientHolder.client;
                String code = AppLog.textOf((EditText) targetObj);
                // An empty code returns here, before any dialog is shown or request built.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText((PayActivity) hostObj, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Not cancelable, so it stays up until the task closes it; it is shown before the
                // login check, so that check reports its error through the task.
                AlertDialog dialog = new AlertDialog.Builder((PayActivity) hostObj)
                        .setTitle("正在绑定")
                        .setMessage("请稍候...")
                        .setCancelable(false)
                        .create();
                dialog.show();
                ActionModeCallbackAdapter task = new ActionModeCallbackAdapter((PayActivity) hostObj, dialog, (AlertDialog) payloadObj, (PhoneBindingCallback) extraObj);
                com.bumptech.glide.e_2.o("PhoneBindingUtils", "handleBindingMobile: 开始绑定手机号");
                if (TextUtils.isEmpty(code)) {
                    Log.e("PhoneBindingUtils", "handleBindingMobile: 验证码为空");
                    task.showDialogOnUiThread("请输入短信验证码");
                    return;
                }
                // Without a stored login there is no access token or random value for the headers,
                // so no request is sent.
                AuthInfo authInfo = AuthUtils.getAuthInfo((PayActivity) hostObj);
                if (authInfo == null) {
                    Log.e("PhoneBindingUtils", "handleBindingMobile: 未登录");
                    task.showDialogOnUiThread("未登录或登录信息无效");
                    return;
                }
                String baseUrl = Config.getInstance().getEnvProperty("base.url");
                StringBuilder sb = new StringBuilder();
                sb.append("/v3/business/front/orderPay/bindPhone");
                String url = UrlUtils.join(baseUrl, sb.toString());
                // Built from the session's random value and the same path used in the URL, so both
                // must change together.
                String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, "/v3/business/front/orderPay/bindPhone");
                // The code is encrypted before going into the form field "code"; it is never sent
                // in plain text.
                String encryptedCode = CipherUtils.encryptDefault(code);
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("code", encryptedCode);
                FormBody formBody = formBuilder.build();
                Request.Builder requestBuilder =
                        AppLog.newRequestBuilder(url, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
                requestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
                requestBuilder.header("access-check", accessCheck);
                requestBuilder.header("authorization", new StringBuilder("Bearer ").append(authInfo.accessToken).toString());
                requestBuilder.post(formBody);
                Request request = requestBuilder.build();
                // enqueue returns at once and onClick ends; the response is handled off the UI
                // thread by TaskHolder with code 19 and the task.
                HttpClientHolder.client.newCall(request).enqueue(new TaskHolder(19, task));
                return;
            }
            default: {
                // 多规格标签点击处理
                ProductDetail.ProductSpecItem specItem = (ProductDetail.ProductSpecItem) payloadObj;
                FlexboxLayout flexboxLayout = (FlexboxLayout) extraObj;
                ProductDetailActivity.dispatchSpecButtonClick((ProductDetailActivity) targetObj, (Button) hostObj, specItem, flexboxLayout, view);
                return;
            }
        }
    }
}
