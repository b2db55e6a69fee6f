/*
 * Receives the callbacks that the WeChat SDK delivers after a login, a payment or a mini-program
 * launch, routes each result, and then closes. onCreate and onNewIntent both pass the incoming
 * Intent to an IWXAPI built with the app id held by the PayManager singleton, and the SDK then
 * calls onReq or onResp on this activity. onResp picks a branch by response type. Payment and
 * login results go back to PayManager, while mini-program results are parsed here from a JSON
 * payload and may open the order list. Every path through onReq and onResp ends in finish(), so
 * the activity lives for a single callback.
 */
package com.calsafen.app.ui.wxapi;

import util.AppLog;

import app.common.PayManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calsafen.app.ui.order.OrderListActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/** 微信回调 Activity（登录、支付、小程序） */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * on this instance.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bumptech.glide.e_2.o(TAG, "onCreate: 微信回调Activity创建");

        // 获取微信API实例
        PayManager payManager = PayManager.getInstance(this);
        wxApi = WXAPIFactory.createWXAPI(this, payManager.wxAppId);

        // 处理Intent
        try {
            Intent intent = getIntent();
            // The SDK reads the Intent and delivers the result to onReq or onResp through the
            // handler passed as this. If handling throws, the activity closes without reporting
            // any result.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: 处理微信回调异常", e);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        com.bumptech.glide.e_2.o(TAG, "onNewIntent: 接收到新的Intent");
        // 更新Intent
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 接收微信请求
    @Override
    public void onReq(BaseReq baseReq) {
        com.bumptech.glide.e_2.o(TAG, "onReq: 接收到微信请求, type=" + baseReq.getType());
        // Incoming requests are not acted on; the activity only closes.
        finish();
    }

    // 接收微信响应
    @Override
    public void onResp(BaseResp baseResp) {
        com.bumptech.glide.e_2.o(TAG, "onResp: 接收到微信响应, type=" + baseResp.getType() + ", errCode=" + baseResp.errCode);
        // The response is cast to the subtype that matches its command type, and types other than
        // these three are only logged.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                handleWXPayResult((PayResp) baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                handleWXLoginResult((SendAuth.Resp) baseResp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                handleMiniProgramResult((WXLaunchMiniProgram.Resp) baseResp);
                break;
            default:
                Log.w(TAG, "onResp: 未知的响应类型: " + baseResp.getType());
                break;
        }
        // finish() runs after every branch, including the mini-program branch that may have just
        // started OrderListActivity.
        finish();
    }

    private void handleWXPayResult(PayResp resp) {
        com.bumptech.glide.e_2.o(TAG, "handleWXPayResult: errCode=" + resp.errCode + ", errStr=" + resp.errStr);
        PayManager payManager = PayManager.getInstance(this);
        // Only the numeric error code is passed on; PayManager decides what each code means.
        payManager.handleWxPayResult(resp.errCode);
    }

    private void handleWXLoginResult(SendAuth.Resp resp) {
        com.bumptech.glide.e_2.o(TAG, "handleWXLoginResult: errCode=" + resp.errCode + ", state=" + resp.state);
        PayManager payManager = PayManager.getInstance(this);
        // Only ERR_OK forwards the authorization code. Cancel, denial and any other error code all
        // forward null, so a null code is the only failure signal passed on, and the state string
        // is passed in every case.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i(TAG, "handleWXLoginResult: 微信登录成功");
                payManager.handleWxLoginResult(resp.code, resp.state);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.w(TAG, "handleWXLoginResult: 用户取消微信登录");
                payManager.handleWxLoginResult(null, resp.state);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.w(TAG, "handleWXLoginResult: 用户拒绝微信登录授权");
                payManager.handleWxLoginResult(null, resp.state);
                break;
            default:
                AppLog.logError(new StringBuilder("handleWXLoginResult: 微信登录失败, errCode="), resp.errCode, "WXEntryActivity");
                payManager.handleWxLoginResult(null, resp.state);
                break;
        }
    }

    private void handleMiniProgramResult(WXLaunchMiniProgram.Resp resp) {
        AppLog.log(new StringBuilder("handleMiniProgramResult: errCode=").append(resp.errCode).append(", extMsg="), resp.extMsg, TAG);

        try {
            // 检查小程序是否返回了数据
            if (resp.extMsg == null || resp.extMsg.isEmpty()) {
                Log.w(TAG, "handleMiniProgramResult: 小程序未回传数据");
                Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
                return;
            }

            // 解析小程序回传的数据
            JSONObject json = new JSONObject(resp.extMsg);
            String source = json.optString("source");
            String biz = json.optString("biz");
            String result = json.optString("result");
            String paySn = json.optString("paySn");

            com.bumptech.glide.e_2.o(TAG, "handleMiniProgramResult: source=" + source + ", biz=" + biz + ", result=" + result + ", paySn=" + paySn);

            // 检查是否为支付回传
            if (!"miniprogram".equals(source) || !"pay".equals(biz)) {
                Log.w(TAG, "handleMiniProgramResult: 未知的回传数据");
                return;
            }

            // 根据支付结果处理
            if ("success".equals(result)) {
                Log.i(TAG, "handleMiniProgramResult: 支付成功");
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();

                // 跳转到订单列表页面
                Intent intent = new Intent(this, OrderListActivity.class);
                intent.putExtra("paySn", paySn);
                intent.putExtra("orderState", "0");
                intent.putExtra("refresh", true);
                // CLEAR_TOP removes the activities above an OrderListActivity that is already in
                // the task instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // Any result other than "success", including an empty one, counts as an unfinished
                // payment.
                Log.w(TAG, "handleMiniProgramResult: 支付未完成, result=" + result);
                Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e(TAG, "handleMiniProgramResult: 解析小程序回传数据失败", e);
            Toast.makeText(this, "处理支付结果失败", Toast.LENGTH_SHORT).show();
        }
    }
}
