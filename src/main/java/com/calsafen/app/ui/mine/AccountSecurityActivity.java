/*
 * Runs the account-security screen: onCreate wires click listeners, creates an HTTP client and
 * immediately fetches the member profile, which fills the mobile, nickname and password-status
 * text views. loadMemberInfo reads a stored JSON authInfo string from the login_info preferences,
 * requires both access_token and random, and sends an authenticated GET whose access-check header
 * is built from random and the API path. The response is handled by AccountSecurityActivity$1,
 * whose handlers call back into the public static hideLoading and applyMemberInfo entries. The
 * order in onCreate matters because the views and the client must exist before the request is
 * sent.
 */
package com.calsafen.app.ui.mine;

import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Request;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import com.bumptech.glide.e_2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.MemberInfo;
import app.common.CipherUtils;

/**
 * 账户安全设置页面
 * 显示手机号、昵称、登录密码与支付密码状态
 */
public class AccountSecurityActivity extends BaseActivity {
    
    private static final String TAG = "AccountSecurityActivity";
    
    // UI组件
    private TextView tvMobile;
    private TextView tvNickname;
    private TextView tvLoginPwd;
    private TextView tvPayPwd;
    private View loadingView;
    
    // 网络请求
    private OkHttpClient client;
    
    // 供点击监听器和网络回调调用的静态入口
    public static void onChangeLoginPwdClick(AccountSecurityActivity activity, View view) {
        activity.showLoginPwdToast(view);
    }
    
    public static void onChangeNicknameClick(AccountSecurityActivity activity, View view) {
        activity.showNicknameToast(view);
    }
    
    public static void onChangeMobileClick(AccountSecurityActivity activity, View view) {
        activity.openChangeMobile(view);
    }
    
    public static void onChangePayPwdClick(AccountSecurityActivity activity, View view) {
        activity.showPayPwdToast(view);
    }
    
    public static void onBackClick(AccountSecurityActivity activity, View view) {
        activity.handleBack(view);
    }
    
    /**
     * Static form so the response callback can reach the private showLoading.
     */
    public static void hideLoading(AccountSecurityActivity activity) {
        activity.showLoading(false);
    }
    
    public static void applyMemberInfo(AccountSecurityActivity activity, MemberInfo memberInfo) {
        activity.updateUI(memberInfo);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        setContentView(2131492893);
        
        // initViews must run before loadMemberInfo, which toggles loadingView, and initData before
        // it too, since the request uses client.
        initViews();
        initData();
        loadMemberInfo();
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        client = new OkHttpClient();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        // 返回按钮
        View ivBack = findViewById(2131296658);
        // Each lookup is null-checked, so a layout without that control just gets no listener.
        if (ivBack != null) {
            // Each control gets its own listener mode: 0 for back and 1 to 4 for the four change
            // buttons.
            ivBack.setOnClickListener(new AccountSecurityClickListener(this, 0));
        }
        
        // 用户信息展示区域
        tvMobile = findViewById(2131297249);
        tvNickname = findViewById(2131297254);
        tvLoginPwd = findViewById(2131297242);
        tvPayPwd = findViewById(2131297265);
        
        // 加载布局
        loadingView = findViewById(2131296831);
        
        // 点击事件
        View btnChangeMobile = findViewById(2131296647);
        if (btnChangeMobile != null) {
            btnChangeMobile.setOnClickListener(new AccountSecurityClickListener(this, 1));
        }
        View btnChangeNickname = findViewById(2131296648);
        if (btnChangeNickname != null) {
            btnChangeNickname.setOnClickListener(new AccountSecurityClickListener(this, 2));
        }
        View btnChangeLoginPwd = findViewById(2131296646);
        if (btnChangeLoginPwd != null) {
            btnChangeLoginPwd.setOnClickListener(new AccountSecurityClickListener(this, 3));
        }
        View btnChangePayPwd = findViewById(2131296649);
        if (btnChangePayPwd != null) {
            btnChangePayPwd.setOnClickListener(new AccountSecurityClickListener(this, 4));
        }
    }
    
    /**
     * 加载会员信息
     */
    private void loadMemberInfo() {
        // 显示加载状态
        showLoading(true);
        
        // 检查登录状态
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        // Defaults to empty when the key is missing, which skips parsing and fails the login check
        // below.
        String authInfo = sharedPreferences.getString("authInfo", "");
        
        String accessToken = "";
        String random = "";
        
        if (!authInfo.isEmpty()) {
            try {
                // Malformed JSON or a non-object value throws and is only logged; the tokens stay
                // empty and the request is not sent.
                JsonObject authInfoJson = JsonParser.parseString(authInfo).getAsJsonObject();
                if (authInfoJson.has("access_token")) {
                    accessToken = authInfoJson.get("access_token").getAsString();
                }
                if (authInfoJson.has("random")) {
                    random = authInfoJson.get("random").getAsString();
                }
                // Logs only whether each value is present, never the values themselves.
                e_2.o(TAG, "获取认证信息成功 - token存在: " + !accessToken.isEmpty() + 
                    ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        } else {
            e_2.o(TAG, "未找到认证信息");
        }
        
        // 检查登录状态
        if (accessToken.isEmpty() || random.isEmpty()) {
            // Both values are needed, the token for authorization and random for access-check; a
            // stored blob with access_token but no random still stops here.
            Log.e(TAG, "未登录状态，无法加载会员信息 - accessToken为空: " + accessToken.isEmpty() + 
                ", random为空: " + random.isEmpty());
            // Loading was switched on at entry, so this early return must switch it off.
            showLoading(false);
            showError("请先登录");
            return;
        }
        
        e_2.o(TAG, "用户已登录，继续加载数据");
        
        // 构建URL和access-check（access-check由random计算）
        String apiPath = "/v3/member/front/member/memberInfo";
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // HttpUrl.get throws IllegalArgumentException if the combined string is not a valid http
        // or https URL.
        HttpUrl url = HttpUrl.get(baseUrl + apiPath);
        // The same apiPath string feeds both the URL and access-check, so the two always name the
        // same endpoint.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        
        e_2.o(TAG, "加载会员信息 - URL: ".concat(url.toString()));
        e_2.o(TAG, "加载会员信息 - apiPath: " + apiPath);
        // Only whether access-check is empty is shown; a present value is masked as ***.
        e_2.o(TAG, "加载会员信息 - access-check: " + (accessCheck.isEmpty() ? "" : "***"));
        
        // 构建HTTP请求
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("accept", "*/*");
        builder.header("accept-language", "zh-CN,zh;q=0.9");
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        builder.header("access-check", accessCheck);
        // Sends the stored token with the Bearer scheme.
        builder.header("authorization", "Bearer ".concat(accessToken));
        builder.get();
        Request request = builder.build();
        
        // enqueue below returns at once; the loading view stays visible until a callback handler
        // hides it.
        e_2.o(TAG, "加载会员信息 - 开始发送网络请求");
        
        // 发送异步请求
        client.newCall(request).enqueue(new AccountSecurityActivity$1(this));
    }
    
    /**
     * 更新UI显示
     */
    private void updateUI(MemberInfo memberInfo) {
        // A null field leaves the current text in place rather than clearing it.
        if (tvMobile != null && memberInfo.memberMobile != null) {
            tvMobile.setText(memberInfo.memberMobile);
        }
        
        if (tvNickname != null && memberInfo.memberNickName != null) {
            tvNickname.setText(memberInfo.memberNickName);
        }
        
        // 登录密码状态
        if (tvLoginPwd != null) {
            // Only the value 1 counts as set; 0 or any other value shows 未设置.
            String loginPwdText = (memberInfo.isLoginPwd == 1) ? "已设置" : "未设置";
            tvLoginPwd.setText(loginPwdText);
        }
        
        // 支付密码状态
        if (tvPayPwd != null) {
            String payPwdText = (memberInfo.isPayPwd == 1) ? "已设置" : "未设置";
            tvPayPwd.setText(payPwdText);
        }
    }
    
    /**
     * 显示错误信息
     */
    private void showError(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示/隐藏加载状态
     */
    private void showLoading(boolean show) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * 处理返回按钮
     */
    private void handleBack(View view) {
        // Goes through the back-pressed dispatcher so registered back callbacks can handle it
        // first.
        getOnBackPressedDispatcher().onBackPressed();
    }
    
    /**
     * 处理修改手机号
     */
    private void openChangeMobile(View view) {
        Intent intent = new Intent(this, ChangeMobileActivity.class);
        startActivity(intent);
    }
    
    /**
     * 处理修改昵称
     */
    private void showNicknameToast(View view) {
        // The nickname, login-password and pay-password actions only show a toast; no screen is
        // opened.
        Toast.makeText(this, "修改昵称功能待开发", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 处理修改登录密码
     */
    private void showLoginPwdToast(View view) {
        Toast.makeText(this, "修改登录密码功能待开发", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 处理设置支付密码
     */
    private void showPayPwdToast(View view) {
        Toast.makeText(this, "设置支付密码功能待开发", Toast.LENGTH_SHORT).show();
    }
}
