/*
 * Launches a WeChat mini program through the WeChat open SDK, reusing one IWXAPI that is created
 * and registered on first use. launchMiniProgram returns false for empty ids or when WeChat is not
 * installed; otherwise it returns the result of sendReq.
 */
package app.common;

import util.AppLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatMiniProgramLauncher {
  public static IWXAPI api;

  public static IWXAPI getApi(Context context, String appId) {
    // Created once, so later calls with a different appId still get the API registered with the
    // first appId.
    if (api == null) {
      api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
      api.registerApp(appId);
    }
    return api;
  }

  public static boolean launchMiniProgram(
      Context context, String appId, String miniProgramOriginalId, String path, int type) {
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(miniProgramOriginalId)) {
      Log.e("WeChatSDK", "launchMiniProgram: appId 或 miniProgramOriginalId 为空");
      return false;
    }
    IWXAPI wxApi = getApi(context, appId);
    if (!wxApi.isWXAppInstalled()) {
      Log.w("WeChatSDK", "launchMiniProgram: 微信未安装");
      return false;
    }
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = miniProgramOriginalId;
    req.path = path;
    req.miniprogramType = type;
    boolean result = wxApi.sendReq(req);
    AppLog.logWithInt(
        new StringBuilder("launchMiniProgram: sendReq result=")
            .append(result)
            .append(", path=")
            .append(path)
            .append(", type="),
        type,
        "WeChatSDK");
    return result;
  }
}
