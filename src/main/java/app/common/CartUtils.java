/*
 * Adds a product to the server-side cart for a logged-in user, and reports whether a product type
 * may be added at all. addToCart reads the saved login JSON. Without both an access token and a
 * random value, it asks the user to log in and sends nothing. With both, it builds an access-check
 * header from the random value and the endpoint path through CipherUtils. It then posts a form to
 * the base URL plus that path on the shared client, and CartResponseHandler handles the reply
 * together with the success callback.
 */
package app.common;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import callback.CartResponseHandler;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.login.LoginActivity;

import org.json.JSONObject;

/**
 * 购物车工具类
 */
public class CartUtils {
    /**
     * One OkHttpClient is shared by every addToCart call, so its connection pool and dispatcher
     * threads are reused across requests.
     */
    public static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * 添加商品到购物车
     *
     * @param context 上下文
     * @param goods 商品信息
     * @param quantity 商品数量
     * @param onSuccess 成功回调
     */
    public static void addToCart(Context context, RecommendGood goods, int quantity, SuccessCallback onSuccess) {
        // A null context or null goods returns silently, and onSuccess is never invoked.
        if (context == null || goods == null) return;

        // 获取登录信息
        android.content.SharedPreferences prefs = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String authInfo = prefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";

        // A missing authInfo, or JSON that fails to parse, leaves both values empty. That leads
        // into the login branch below instead of failing the request.
        if (!authInfo.isEmpty()) {
            try {
                JSONObject json = new JSONObject(authInfo);
                accessToken = json.optString("access_token", "");
                random = json.optString("random", "");
            } catch (Exception e) {
                Log.e("CartUtils", "解析authInfo失败", e);
            }
        }

        // 检查登录状态
        if (accessToken.isEmpty() || random.isEmpty()) {
            // 显示登录确认对话框
            com.bumptech.glide.LogUtils.debug("CartUtils", "用户未登录，显示登录确认对话框");

            // Only an Activity context can host the dialog. Any other context starts the login
            // screen directly, with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
            // an activity from outside an Activity.
            if (context instanceof Activity) {
                // 使用自定义布局的对话框
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_login_confirm, null, false);

                TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
                TextView btnLogin = dialogView.findViewById(R.id.btn_login);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView); // 设置自定义布局
                builder.setCancelable(true);

                Dialog dialog = builder.create();

                // 设置背景透明
                if (dialog.getWindow() != null) {
                    // A transparent window background lets the custom layout's own shape and
                    // margins show, instead of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // 取消按钮点击事件
                btnCancel.setOnClickListener(new DispatchClickListener(0, dialog));

                // 登录按钮点击事件
                btnLogin.setOnClickListener(new DialogLoginListener(context, 0, dialog));

                dialog.show();
            } else {
                // 非Activity context，直接跳转登录页
                Intent loginIntent = new Intent(context, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(loginIntent);
            }
            return;
        }

        // 计算access-check（使用AES加密）
        String urlPath = "/v3/business/front/cart/add";
        // The same urlPath string feeds both the encrypted header and the request URL below, so
        // changing the endpoint here updates both. If encryption fails, the header value is an
        // empty string and the request is still sent.
        String accessCheck = CipherUtils.buildAccessCheck(random, urlPath);

        // 构建完整URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String fullUrl = baseUrl + urlPath;

        // 打印请求信息
        com.bumptech.glide.LogUtils.debug("CartUtils", "添加购物车请求开始");
        com.bumptech.glide.LogUtils.debug("CartUtils", "请求URL: " + fullUrl);
        com.bumptech.glide.LogUtils.debug("CartUtils", "商品ID: " + goods.getGoodsId());
        com.bumptech.glide.LogUtils.debug("CartUtils", "商品类型: " + goods.getGoodsType());
        com.bumptech.glide.LogUtils.debug("CartUtils", "默认产品ID: " + goods.getDefaultProductId());

        // 构建请求体
        FormBody requestBody = new FormBody.Builder()
                .add("productId", goods.getDefaultProductId())  // 使用defaultProductId
                .add("number", String.valueOf(quantity))
                .add("distributeId", "")
                .build();

        // 构建请求
        Request request = new Request.Builder()
                .url(fullUrl)
                .post(requestBody)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                .build();

        // 打印请求Headers（不输出令牌）
        com.bumptech.glide.LogUtils.debug("CartUtils", "请求Headers:");
        com.bumptech.glide.LogUtils.debug("CartUtils", "access-check: " + accessCheck);
        com.bumptech.glide.LogUtils.debug("CartUtils", "authorization: Bearer ***");

        // The call is asynchronous, so addToCart returns before any response arrives.
        // CartResponseHandler, built with the context, 16 and onSuccess, decides when the callback
        // runs.
        httpClient.newCall(request)
                .enqueue(new CartResponseHandler(context, 16, onSuccess));
    }

    /**
     * 检查商品是否可以加入购物车
     */
    public static String getCartBlockReason(RecommendGood goods) {
        // Returns null when the product may be added, otherwise a message to show the user. Goods
        // type 2 and goods type 4 are blocked, while any other type, such as 1, gives null.
        // addToCart does not check the type itself, so callers must ask here first.
        if (goods == null) {
            return "商品信息不存在";
        }
        switch (goods.getGoodsType()) {
            case 2:
                return "团购商品不可加入购物车";
            case 4:
                return "此类商品不可加入购物车";
            default:
                return null;
        }
    }
}
