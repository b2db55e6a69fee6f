/*
 * Two-step screen for changing the bound mobile number. Step one proves ownership of the current
 * number with an SMS code, and step two submits the new number with its own code. onCreate finds
 * the views, reads the saved credentials and then fetches the encrypted current number. Each
 * request reads access_token and random from the login_info preferences and signs the encoded path
 * with CipherUtils.buildAccessCheck. It then queues the request on the shared OkHttpClient with
 * one of the callback classes, which reach back through the static accessors. currentStep selects
 * which layout is visible, and one CountDownTimer limits how often a code can be requested.
 */
package com.calsafen.app.ui.mine;

import base.BaseActivity;
import app.common.CipherUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Request;
import util.AppLog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import java.util.regex.Pattern;

/**
 * An Activity, so all view access and timer work happens on the main thread; the callback classes
 * post to it through runOnUiThread.
 */
public class ChangeMobileActivity extends BaseActivity {
    private static final String TAG = "ChangeMobileActivity";

    private EditText etOldSmsCode;
    private EditText etNewMobile;
    private EditText etNewSmsCode;
    private Button btnNextStep;
    private Button btnSave;
    private Button btnGetOldSmsCode;
    private Button btnGetNewSmsCode;
    private View loadingView;
    /**
     * Created in initData and shared by all four requests; it must exist before
     * loadEncryptedMobile runs.
     */
    private OkHttpClient client;

    /**
     * Set by initData and again by loadUserInfo. Only loadEncryptedMobile reads these fields; the
     * other requests read the preferences again into locals.
     */
    private String accessToken = "";
    private String random = "";
    /**
     * Stays empty until the getInfo callback stores the decrypted number. While it is empty,
     * getSmsCode and verifyOldMobile refuse to send.
     */
    private String oldMobile = "";  // 原手机号（发送旧手机号验证码时作为verifyAddr参数）

    // 视图引用
    private View step1Layout;
    private View step2Layout;
    private TextView tvOldMobileTip;

    private int currentStep = 1; // 1: 第一步（验证旧手机号），2: 第二步（输入新手机号）
    /**
     * Non-null only while a countdown may be running; stopCountDown cancels it and sets it back to
     * null.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_change_mobile);

        // initViews must run first, because updateStepUI and stopCountDown dereference the views,
        // and initData must create the client before loadUserInfo sends a request.
        initViews();
        // finish() inside initData does not end onCreate, so loadUserInfo still runs; it repeats
        // the credential check and returns early when either value is empty.
        initData();
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no further ticks or onFinish calls write to this activity's
        // buttons.
        stopCountDown();
    }

    private void initData() {
        client = new OkHttpClient();

        // 从已保存的认证信息中获取并解析
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        // Defaults to an empty string when the key is absent, which skips parsing and leads to the
        // not-logged-in branch.
        String authInfoJson = sharedPreferences.getString("authInfo", "");
        if (!authInfoJson.isEmpty()) {
            try {
                // If parsing throws, the error is only logged; both values stay empty, so the
                // check below closes the screen.
                JsonObject json = JsonParser.parseString(authInfoJson).getAsJsonObject();
                accessToken = json.has("access_token") ? json.get("access_token").getAsString() : "";
                random = json.has("random") ? json.get("random").getAsString() : "";
                com.bumptech.glide.e_2.o(TAG, "获取认证信息成功 - token存在: " + !accessToken.isEmpty() + ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        } else {
            com.bumptech.glide.e_2.o(TAG, "未找到认证信息");
        }

        // 检查登录状态
        if (accessToken.isEmpty() || random.isEmpty()) {
            Log.e(TAG, "未登录状态，无法使用修改手机号功能 - accessToken为空: " + accessToken.isEmpty() + ", random为空: " + random.isEmpty());
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            // Closes the screen when either credential is missing; both are needed to sign and
            // authorize every request.
            finish();
            return;
        }

        com.bumptech.glide.e_2.o(TAG, "用户已登录，继续初始化");
    }

    private void initViews() {
        // 返回按钮
        View btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new ChangeMobileClickListener(this, 0));
        }

        // 第一步布局
        step1Layout = findViewById(R.id.step1_layout);
        tvOldMobileTip = findViewById(R.id.tv_old_mobile_tip);
        etOldSmsCode = findViewById(R.id.et_old_sms_code);
        btnGetOldSmsCode = findViewById(R.id.btn_get_old_sms_code);
        btnNextStep = findViewById(R.id.btn_next_step);

        // 第二步布局
        step2Layout = findViewById(R.id.step2_layout);
        etNewMobile = findViewById(R.id.et_new_mobile);
        etNewSmsCode = findViewById(R.id.et_new_sms_code);
        btnGetNewSmsCode = findViewById(R.id.btn_get_new_sms_code);
        btnSave = findViewById(R.id.btn_save);
        // May be null if the layout lacks this id, which is why showLoading checks for null.
        loadingView = findViewById(R.id.loading_view);

        // 绑定事件
        btnGetOldSmsCode.setOnClickListener(new ChangeMobileClickListener(this, 1));
        btnNextStep.setOnClickListener(new ChangeMobileClickListener(this, 2));
        btnGetNewSmsCode.setOnClickListener(new ChangeMobileClickListener(this, 3));
        btnSave.setOnClickListener(new ChangeMobileClickListener(this, 4)); // false表示不解绑，直接保存

        // 初始化UI状态
        updateStepUI();
    }

    /**
     * 加载用户信息（获取加密后的手机号）
     */
    private void loadUserInfo() {
        // Shown here and hidden by the early return below or by the getInfo callback's UI tasks.
        showLoading(true);

        // 从已保存的认证信息中获取并解析
        String accessToken = "";
        String random = "";
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfoJson = sharedPreferences.getString("authInfo", "");
        if (!authInfoJson.isEmpty()) {
            try {
                JsonObject json = JsonParser.parseString(authInfoJson).getAsJsonObject();
                accessToken = json.has("access_token") ? json.get("access_token").getAsString() : "";
                random = json.has("random") ? json.get("random").getAsString() : "";
                com.bumptech.glide.e_2.o(TAG, "获取认证信息成功 - token存在: " + !accessToken.isEmpty() + ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        } else {
            com.bumptech.glide.e_2.o(TAG, "未找到认证信息");
        }

        // 检查登录状态
        if (accessToken.isEmpty() || random.isEmpty()) {
            Log.e(TAG, "未登录状态，无法加载会员信息 - accessToken为空: " + accessToken.isEmpty() + ", random为空: " + random.isEmpty());
            showLoading(false);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        com.bumptech.glide.e_2.o(TAG, "用户已登录，继续加载数据");

        // 保存到成员变量供后续使用
        this.accessToken = accessToken;
        this.random = random;

        loadEncryptedMobile();
    }

    /**
     * 获取加密后的手机号
     */
    private void loadEncryptedMobile() {
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String apiUrl = baseUrl + "/v3/member/front/member/getInfo";
        HttpUrl url = HttpUrl.parse(apiUrl);

        // A GET with no query, so only the encoded path is signed. That path includes any path
        // segment already present in base.url, ending in /v3/member/front/member/getInfo.
        String apiPath = url.encodedPath();
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);

        com.bumptech.glide.e_2.o(TAG, "加载加密手机号 - URL: " + url.toString());
        com.bumptech.glide.e_2.o(TAG, "加载加密手机号 - apiPath: /v3/member/front/member/getInfo");
        com.bumptech.glide.e_2.o(TAG, "加载加密手机号 - access-check: ****");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        requestBuilder.get();
        Request request = requestBuilder.build();

        com.bumptech.glide.e_2.o(TAG, "加载加密手机号 - 开始发送网络请求");
        // Returns at once; the reply is handled on an OkHttp thread by ChangeMobileActivity$1.
        client.newCall(request).enqueue(new ChangeMobileActivity$1(this));
    }

    /**
     * 生成脱敏手机号（前3后4）
     */
    private String getConfusionMobile(String mobile) {
        // Empty numbers and numbers shorter than 7 characters are returned unchanged. 13812345678
        // becomes 138****5678, and a 7-character 1234567 becomes 123****4567, with the kept digits
        // overlapping.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /**
     * 更新步骤UI
     */
    private void updateStepUI() {
        // Any value other than 1 shows step two; the only value ever assigned besides 1 is 2, set
        // by advanceToStepTwo.
        if (currentStep == 1) {
            // 第一步：显示验证旧手机号布局
            step1Layout.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.GONE);
            btnNextStep.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.GONE);
        } else {
            // 第二步：显示输入新手机号布局
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            btnNextStep.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取旧手机号验证码
     */
    void getOldSmsCode() {
        // oldMobile is empty until the getInfo reply is handled, and getSmsCode then stops with a
        // toast.
        getSmsCode("old", oldMobile, btnGetOldSmsCode);
    }

    /**
     * 获取新手机号验证码
     */
    void getNewSmsCode() {
        String newMobile = AppLog.getText(etNewMobile);
        if (TextUtils.isEmpty(newMobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked here so that an invalid number never reaches the send-code request.
        if (!isValidMobile(newMobile)) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        getSmsCode("new", newMobile, btnGetNewSmsCode);
    }

    /**
     * 获取验证码
     *
     * @param changeType "old" 或 "new"
     * @param mobile     手机号
     * @param button     按钮视图
     */
    private void getSmsCode(String changeType, String mobile, Button button) {
        // Catches the old-number case, where oldMobile has not been loaded yet.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // 从已保存的认证信息中获取并解析
        String accessToken = "";
        String random = "";
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfoJson = sharedPreferences.getString("authInfo", "");
        if (!authInfoJson.isEmpty()) {
            try {
                JsonObject json = JsonParser.parseString(authInfoJson).getAsJsonObject();
                accessToken = json.has("access_token") ? json.get("access_token").getAsString() : "";
                random = json.has("random") ? json.get("random").getAsString() : "";
                com.bumptech.glide.e_2.o(TAG, "获取认证信息成功 - token存在: " + !accessToken.isEmpty() + ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        } else {
            com.bumptech.glide.e_2.o(TAG, "未找到认证信息");
        }

        // 检查登录状态
        if (accessToken.isEmpty() || random.isEmpty()) {
            Log.e(TAG, "未登录状态，无法获取验证码 - accessToken为空: " + accessToken.isEmpty() + ", random为空: " + random.isEmpty());
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String apiUrl = baseUrl + "/v3/msg/front/commons/sendVerifyCode";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(apiUrl).newBuilder();

        // All four parameters are always added, so the URL ends with "type=" even though the value
        // is empty.
        urlBuilder.addQueryParameter("verifyType", "2");
        urlBuilder.addQueryParameter("changeType", changeType);
        urlBuilder.addQueryParameter("verifyAddr", mobile);
        urlBuilder.addQueryParameter("type", "");

        // 生成access-check值时，需要使用完整的path（包含query string）
        HttpUrl urlWithQuery = urlBuilder.build();
        // The signed string must match the request exactly, so it is taken from the built URL,
        // with the same order and the same encoding. For example,
        // /v3/msg/front/commons/sendVerifyCode?verifyType=2&changeType=new&verifyAddr=13812345678&type=
        // is appended to any base path.
        String apiPath = urlWithQuery.encodedPath() + "?" + urlWithQuery.encodedQuery();
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);

        com.bumptech.glide.e_2.o(TAG, "获取验证码 - URL: " + urlWithQuery.toString());
        com.bumptech.glide.e_2.o(TAG, "获取验证码 - changeType: " + changeType + ", mobile: " + mobile);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlWithQuery);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        requestBuilder.get();
        Request request = requestBuilder.build();

        // The button and changeType are handed to the callback so it can start the countdown on
        // the right button and clear the matching code field.
        client.newCall(request).enqueue(new ChangeMobileActivity$2(this, button, changeType));
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(Button button) {
        // 取消之前的倒计时并恢复按钮状态
        stopCountDown();

        // 开始新的倒计时
        // A named local class: javac would give an anonymous one the name ChangeMobileActivity$1,
        // which the getInfo callback class already uses.
        class SmsCountDownTimer extends CountDownTimer {
            SmsCountDownTimer() {
                // 60 seconds in total, with a tick about every second. The displayed value uses
                // integer division, so 59400 ms left shows "59s".
                super(60000, 1000);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled on every tick, so the button cannot be used while the countdown lasts.
                button.setEnabled(false);
                button.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Runs only when the full 60 seconds pass; cancel() skips it, and stopCountDown
                // restores the button text itself.
                button.setEnabled(true);
                button.setText("获取验证码");
            }
        }
        // Held in the field so that stopCountDown, onDestroy and the success callbacks can cancel
        // it.
        countDownTimer = new SmsCountDownTimer();
        countDownTimer.start();
    }

    /**
     * 停止倒计时
     */
    private void stopCountDown() {
        // Safe to call with no timer, for example from onDestroy before any code was requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 恢复按钮状态
        btnGetOldSmsCode.setEnabled(true);
        btnGetOldSmsCode.setText("获取验证码");
        btnGetNewSmsCode.setEnabled(true);
        btnGetNewSmsCode.setText("获取验证码");
    }

    /**
     * 验证旧手机号
     */
    void verifyOldMobile() {
        String smsCode = AppLog.getText(etOldSmsCode);
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stops verification while the getInfo reply has not been handled or decryption gave an
        // empty result.
        if (TextUtils.isEmpty(oldMobile)) {
            Toast.makeText(this, "获取手机号失败，请重新进入页面", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every early return after this point must hide the loading view again, as the branch
        // below does.
        showLoading(true);

        // 从已保存的认证信息中获取并解析
        String accessToken = "";
        String random = "";
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfoJson = sharedPreferences.getString("authInfo", "");
        if (!authInfoJson.isEmpty()) {
            try {
                JsonObject json = JsonParser.parseString(authInfoJson).getAsJsonObject();
                accessToken = json.has("access_token") ? json.get("access_token").getAsString() : "";
                random = json.has("random") ? json.get("random").getAsString() : "";
                com.bumptech.glide.e_2.o(TAG, "获取认证信息成功 - token存在: " + !accessToken.isEmpty() + ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        } else {
            com.bumptech.glide.e_2.o(TAG, "未找到认证信息");
        }

        // 检查登录状态
        if (accessToken.isEmpty() || random.isEmpty()) {
            Log.e(TAG, "未登录状态，无法验证旧手机号 - accessToken为空: " + accessToken.isEmpty() + ", random为空: " + random.isEmpty());
            showLoading(false);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String apiUrl = baseUrl + "/v3/member/front/member/verifyOldMobile";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(apiUrl).newBuilder();

        urlBuilder.addQueryParameter("smsCode", smsCode);
        urlBuilder.addQueryParameter("memberMobile", oldMobile);
        // The token is sent both as the key query parameter and in the authorization header.
        urlBuilder.addQueryParameter("key", accessToken);

        // 生成access-check值时，需要使用完整的path（包含query string）
        HttpUrl urlWithQuery = urlBuilder.build();
        // Signs the encoded path plus the query, as getSmsCode does; changing the parameters
        // changes the signature.
        String apiPath = urlWithQuery.encodedPath() + "?" + urlWithQuery.encodedQuery();
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);

        // Logs apiUrl, which has no query, so the SMS code is not written here.
        com.bumptech.glide.e_2.o(TAG, "验证旧手机号 - URL: " + apiUrl);
        com.bumptech.glide.e_2.o(TAG, "验证旧手机号 - smsCode: ****");
        com.bumptech.glide.e_2.o(TAG, "验证旧手机号 - memberMobile: " + oldMobile);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlWithQuery);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        requestBuilder.get();
        Request request = requestBuilder.build();

        // The reply decides whether the screen moves to step two; see ChangeMobileActivity$3.
        client.newCall(request).enqueue(new ChangeMobileActivity$3(this));
    }

    /**
     * 更新手机号
     *
     * @param isUnbound 是否为解绑重新绑定操作，true表示解绑并绑定，false表示直接绑定
     */
    void updateMobile(boolean isUnbound) {
        // Read when the method runs, so the unbind retry sends whatever the fields hold at that
        // moment.
        String newMobile = AppLog.getText(etNewMobile);
        String smsCode = AppLog.getText(etNewSmsCode);

        if (TextUtils.isEmpty(newMobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isValidMobile(newMobile)) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(true);

        // 从已保存的认证信息中获取并解析
        String accessToken = "";
        String random = "";
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfoJson = sharedPreferences.getString("authInfo", "");
        if (!authInfoJson.isEmpty()) {
            try {
                JsonObject json = JsonParser.parseString(authInfoJson).getAsJsonObject();
                accessToken = json.has("access_token") ? json.get("access_token").getAsString() : "";
                random = json.has("random") ? json.get("random").getAsString() : "";
                com.bumptech.glide.e_2.o(TAG, "获取认证信息成功 - token存在: " + !accessToken.isEmpty() + ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        } else {
            com.bumptech.glide.e_2.o(TAG, "未找到认证信息");
        }

        // 检查登录状态
        if (accessToken.isEmpty() || random.isEmpty()) {
            Log.e(TAG, "未登录状态，无法修改手机号 - accessToken为空: " + accessToken.isEmpty() + ", random为空: " + random.isEmpty());
            showLoading(false);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String apiUrl = baseUrl + "/v3/member/front/memberPassword/editMobile";
        HttpUrl url = HttpUrl.parse(apiUrl);

        // This POST signs only the encoded path; the form fields are not part of access-check.
        String apiPath = url.encodedPath();
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);

        com.bumptech.glide.e_2.o(TAG, "修改手机号 - URL: " + url.toString());
        com.bumptech.glide.e_2.o(TAG, "修改手机号 - newMobile: " + newMobile + ", isUnbound: " + isUnbound);

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("memberMobile", newMobile);
        formBuilder.add("smsCode", smsCode);
        formBuilder.add("key", accessToken);

        // 如果为解绑重新绑定操作，添加 isUnbound 参数
        if (isUnbound) {
            // Only present on the retry after state 267; the first submit leaves it out entirely.
            formBuilder.add("isUnbound", "1");
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();

        // A new callback instance is created for each submit, including the unbind retry.
        client.newCall(request).enqueue(new ChangeMobileActivity$4(this));
    }

    /**
     * 验证手机号格式
     */
    private boolean isValidMobile(String mobile) {
        // Requires exactly 11 digits: a leading 1, then 3 to 9, then nine more digits. 13812345678
        // passes; 12812345678, 1381234567 and +8613812345678 fail.
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 显示/隐藏加载动画
     */
    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // 供回调类访问的静态方法

    public static EditText getEtNewSmsCode(ChangeMobileActivity activity) {
        return activity.etNewSmsCode;
    }

    public static EditText getEtOldSmsCode(ChangeMobileActivity activity) {
        return activity.etOldSmsCode;
    }

    public static TextView getTvOldMobileTip(ChangeMobileActivity activity) {
        return activity.tvOldMobileTip;
    }

    public static void advanceToStepTwo(ChangeMobileActivity activity) {
        // Only changes the field; refreshStepUI must be called afterwards for the layouts to
        // switch.
        activity.currentStep = 2;
    }

    /**
     * Called by the getInfo callback with the decrypted number; later requests in step one send
     * this value.
     */
    public static void setOldMobile(ChangeMobileActivity activity, String oldMobile) {
        activity.oldMobile = oldMobile;
    }

    public static String getMaskedMobile(ChangeMobileActivity activity, String mobile) {
        return activity.getConfusionMobile(mobile);
    }

    public static void hideLoadingIndicator(ChangeMobileActivity activity) {
        activity.showLoading(false);
    }

    public static void startSmsCountDown(ChangeMobileActivity activity, Button button) {
        activity.startCountDown(button);
    }

    public static void stopSmsCountDown(ChangeMobileActivity activity) {
        activity.stopCountDown();
    }

    /**
     * Called after the user confirms the already-bound dialog. It repeats the full validation and
     * submit with isUnbound set.
     */
    public static void unbindAndUpdateMobile(ChangeMobileActivity activity) {
        activity.updateMobile(true);
    }

    public static void refreshStepUI(ChangeMobileActivity activity) {
        activity.updateStepUI();
    }
}
