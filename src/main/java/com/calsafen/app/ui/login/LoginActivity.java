/*
 * Runs the SMS login screen. On creation it reads where it was opened from and fetches an image
 * captcha, whose key is kept for the SMS request. Requesting a code sends the phone, the typed
 * captcha and that key; success starts a 60 second button countdown, and failure re-enables the
 * button and fetches a new captcha. Login posts the phone and SMS code, saves the returned tokens
 * through AuthUtils, stores the member profile in preferences, then returns to the caller. All
 * requests share one OkHttpClient, and their callbacks reach the views only through runOnUiThread.
 */
package com.calsafen.app.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.mine.UserAgreementActivity;

import org.json.JSONObject;

import java.io.IOException;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.ui.util.IntActionRunnable;
import app.ui.util.PayResultMessage;
import base.BaseActivity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.AppLog;

/**
 * 短信验证码登录页。
 * 来源：extras "redirect"=mine 登录后回到"我的"Tab；"from_setting" 由设置页以 ActivityResult 打开，
 * 登录成功返回 RESULT_OK；"from_webview" 由首页 H5 打开，登录后回到 H5。
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /** 获取短信验证码时的用途 */
    private static final String SMS_TYPE_LOGIN = "login";

    /**
     * One client for every request on this screen; the static helpers reach it through the
     * activity passed in.
     */
    private final OkHttpClient client = new OkHttpClient();

    private EditText etPhone;
    private EditText etCaptcha;
    private EditText etSmsCode;
    private ImageView ivCaptcha;
    private Button btnGetCode;
    private Button btnLogin;

    /** 图形验证码的 key，获取短信验证码时随验证码一起提交 */
    private String captchaKey = "";
    /**
     * Written on loadCaptcha's callback thread and read by showCaptcha on the main thread.
     */
    private Bitmap captchaBitmap;
    /**
     * Only the latest countdown is kept here, so onDestroy can stop it before the views go away.
     */
    private CountDownTimer countDownTimer;

    /**
     * Null when the extra is absent; only the value "mine" changes where onLoginSuccess navigates.
     */
    private String redirect;
    private boolean fromSetting;
    private boolean fromWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Extras are read before any request starts, because onLoginSuccess decides where to go
        // from them.
        Intent intent = getIntent();
        redirect = intent.getStringExtra("redirect");
        fromSetting = intent.getBooleanExtra("from_setting", false);
        fromWebview = intent.getBooleanExtra("from_webview", false);
        e_2.o(TAG, "onCreate: redirect=" + redirect + ", fromSetting=" + fromSetting + ", fromWebview=" + fromWebview);

        initView();
        // A captcha is fetched immediately because requestSmsCode sends captchaKey, which stays
        // empty until a captcha loads.
        loadCaptcha();
    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        etCaptcha = findViewById(R.id.et_captcha);
        etSmsCode = findViewById(R.id.et_sms_code);
        ivCaptcha = findViewById(R.id.iv_captcha);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnLogin = findViewById(R.id.btn_login);

        findViewById(R.id.btn_back).setOnClickListener(new LoginClickListener(this, 4));
        ivCaptcha.setOnClickListener(new LoginClickListener(this, 3));
        btnGetCode.setOnClickListener(new LoginClickListener(this, 2));
        btnLogin.setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.tv_user_agreement).setOnClickListener(new LoginClickListener(this, 1));
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps its onTick and onFinish from touching the button after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    // ---- 点击 ----

    final void onBackClick(View view) {
        // Finishes without calling setResult, so a caller waiting for a result receives
        // RESULT_CANCELED.
        finish();
    }

    final void onCaptchaClick(View view) {
        loadCaptcha();
    }

    final void onAgreementClick(View view) {
        startActivity(new Intent(this, UserAgreementActivity.class));
    }

    /**
     * Checks the phone, then the captcha text; each check stops with a toast before anything is
     * sent.
     */
    final void onGetCodeClick(View view) {
        String phone = AppLog.textOf(etPhone);
        if (!isValidPhone(phone)) {
            return;
        }
        if (AppLog.textOf(etCaptcha).isEmpty()) {
            Toast.makeText(this, "请输入图形验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until the reply: success hands the button to the countdown, and every
        // failure path through onSmsCodeFailed enables it again.
        btnGetCode.setEnabled(false);
        requestSmsCode(this, phone, SMS_TYPE_LOGIN);
    }

    final void onLoginClick(View view) {
        String phone = AppLog.textOf(etPhone);
        if (!isValidPhone(phone)) {
            return;
        }
        String smsCode = AppLog.textOf(etSmsCode);
        if (smsCode.isEmpty()) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until onLoginFailed re-enables it; on success the activity finishes
        // instead.
        btnLogin.setEnabled(false);

        FormBody body = new FormBody.Builder()
                .add("mobile", phone)
                .add("smsCode", smsCode)
                .build();
        Request request = AppLog.newRequestBuilder(Config.getInstance().getLoginUrl(),
                "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9").post(body).build();
        e_2.o(TAG, "login: url=" + request.url());

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new PayResultMessage(LoginActivity.this, 14, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body is treated as empty text, which fails JSON parsing and leaves
                // data null.
                String bodyString = response.body() != null ? response.body().string() : "";
                e_2.o(TAG, "login: 响应码=" + response.code());
                // The HTTP code is the fallback state and a JSON "state" field overrides it; e.g.
                // HTTP 200 with a non-JSON body keeps state 200 but data null, which still fails
                // on the empty token.
                int state = response.code();
                JSONObject data = null;
                String msg = "";
                try {
                    JSONObject json = new JSONObject(bodyString);
                    state = json.optInt("state", state);
                    msg = json.optString("msg", "");
                    data = json.optJSONObject("data");
                } catch (Exception e) {
                    Log.e(TAG, "login: 解析响应失败", e);
                }
                // state, data and msg go to the main thread in one runnable, even when parsing
                // failed.
                runOnUiThread(new StoreNavigationRunnable(LoginActivity.this, state, data, msg));
            }
        });
    }

    private boolean isValidPhone(String phone) {
        if (phone.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Accepts exactly eleven digits beginning with 1: "12345678901" passes, while ten digits
        // or a leading 2 fails.
        if (!phone.matches("^1\\d{10}$")) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // ---- 图形验证码 ----

    final void loadCaptcha() {
        Request request = AppLog.newRequestBuilder(Config.getInstance().getCaptchaUrl(),
                "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9").get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "loadCaptcha: 请求失败", e);
                runOnUiThread(new LoginRunnable(LoginActivity.this, 2));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body() != null ? response.body().string() : "";
                try {
                    JSONObject json = new JSONObject(bodyString);
                    JSONObject data = json.optJSONObject("data");
                    // Without a "state" field the HTTP code stands in, so a plain 200 reply that
                    // has data still counts.
                    if (json.optInt("state", response.code()) == 200 && data != null) {
                        // 图片以 base64 传输，可带 "data:image/png;base64," 前缀
                        String image = data.optString("captcha", "");
                        // Everything up to the first comma is dropped; with no comma, indexOf
                        // gives -1 and the whole string is decoded. Bad base64 throws and is
                        // caught below.
                        byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // A null bitmap means the bytes were not a decodable image; it falls
                        // through to the failure path.
                        if (bitmap != null) {
                            // Key and bitmap are replaced together, and only after a decodable
                            // image, so a failed reload keeps the previous pair.
                            captchaKey = data.optString("captchaKey", "");
                            captchaBitmap = bitmap;
                            runOnUiThread(new LoginRunnable(LoginActivity.this, 1));
                            return;
                        }
                    }
                    e_2.s(TAG, "loadCaptcha: 响应无效 " + bodyString);
                } catch (Exception e) {
                    Log.e(TAG, "loadCaptcha: 解析失败", e);
                }
                // Reached on an invalid response or a parse error; the successful path has already
                // returned.
                runOnUiThread(new LoginRunnable(LoginActivity.this, 2));
            }
        });
    }

    final void showCaptcha() {
        ivCaptcha.setImageBitmap(captchaBitmap);
        // The typed answer belongs to the previous image, so it is cleared whenever a new image is
        // shown.
        etCaptcha.setText("");
    }

    final void onCaptchaLoadFailed() {
        Toast.makeText(this, "图形验证码加载失败，点击图片重试", Toast.LENGTH_SHORT).show();
    }

    // ---- 短信验证码 ----

    /** 以图形验证码换取发往 phone 的短信验证码 */
    public static void requestSmsCode(LoginActivity activity, String phone, String loginType) {
        // verifyCode and verifyKey are read when the request is built, pairing the typed answer
        // with the key of the image currently stored.
        HttpUrl url = HttpUrl.get(Config.getInstance().getSmsCodeUrl()).newBuilder()
                .addQueryParameter("mobile", phone)
                .addQueryParameter("type", loginType)
                .addQueryParameter("verifyCode", AppLog.textOf(activity.etCaptcha))
                .addQueryParameter("verifyKey", activity.captchaKey)
                .build();
        Request request = AppLog.newRequestBuilder(url.toString(),
                "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9").get().build();
        activity.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "requestSmsCode: 请求失败", e);
                activity.runOnUiThread(new LoginTextRunnable(0, activity, "网络错误，请稍后重试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status skips body parsing and passes only the HTTP code on.
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(new IntActionRunnable(response.code(), 1, activity));
                    return;
                }
                String bodyString = response.body() != null ? response.body().string() : "";
                AppLog.logConcat("requestSmsCode: 响应=", bodyString, TAG);
                // These defaults stand if the body isn't JSON or lacks the fields; -1 is never
                // 200, so the result becomes a failure with the generic message.
                int state = -1;
                String msg = "获取验证码失败";
                try {
                    JSONObject json = new JSONObject(bodyString);
                    state = json.optInt("state", -1);
                    msg = json.optString("msg", msg);
                } catch (Exception e) {
                    Log.e(TAG, "requestSmsCode: 解析响应失败", e);
                }
                activity.runOnUiThread(new LoginSerializableRunnable(activity, state, msg, 0));
            }
        });
    }

    /**
     * Only state 200 counts as sent; anything else, including -1 from an unparsable body, goes to
     * onSmsCodeFailed.
     */
    final void handleSmsCodeResponse(int state, String msg) {
        if (state == 200) {
            Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
            startCountDown();
            return;
        }
        onSmsCodeFailed(msg);
    }

    /**
     * Runs on the main thread because it touches the button; the reload replaces the captcha key
     * used by the next request.
     */
    final void onSmsCodeFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        btnGetCode.setEnabled(true);
        // 图形验证码只能使用一次，失败后换一张
        loadCaptcha();
    }

    public static void onSmsCodeHttpError(LoginActivity activity, int httpCode) {
        // The HTTP code is passed as the state, so it takes the failure branch unless the code is
        // 200; e.g. 503 shows "获取验证码失败: HTTP 503".
        activity.handleSmsCodeResponse(httpCode, "获取验证码失败: HTTP " + httpCode);
    }

    private void startCountDown() {
        // 60000 ms in total, ticking every 1000 ms; the label shows whole seconds left, e.g. 59400
        // ms remaining gives "59s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled again on every tick, so the button stays off for the whole countdown.
                btnGetCode.setEnabled(false);
                btnGetCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    // ---- 登录结果 ----

    final void handleLoginResponse(int state, JSONObject data, String msg) {
        // A missing data object is treated the same as an empty token.
        String accessToken = data != null ? data.optString("access_token", "") : "";
        // Needs both a 200 state and a non-empty token; e.g. state 200 with no access_token still
        // fails, showing msg, or "登录失败" when msg is empty.
        if (state != 200 || accessToken.isEmpty()) {
            onLoginFailed(msg.isEmpty() ? "登录失败" : msg);
            return;
        }
        // Saved before the profile fetch, which reads random back through AuthUtils.getAuthInfo to
        // build its access-check header; random and refresh_token default to empty strings.
        AuthUtils.saveAuthInfo(this, accessToken, data.optString("random", ""), data.optString("refresh_token", ""));
        fetchAndSaveUserInfoThenRun(this, accessToken, new LoginRunnable(this, 0));
    }

    public static void showLoginError(LoginActivity activity, Exception e) {
        Log.e(TAG, "login: 请求失败", e);
        activity.onLoginFailed("网络错误，请稍后重试");
    }

    /**
     * Runs on the main thread; re-enabling the button lets the user retry.
     */
    final void onLoginFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        btnLogin.setEnabled(true);
    }

    /**
     * 取会员信息存入 login_info（与"我的"页相同的键），然后在主线程执行 then；取不到时也照常执行。
     */
    public static void fetchAndSaveUserInfoThenRun(LoginActivity activity, String accessToken, Runnable then) {
        String url = Config.getInstance().getUserInfoUrl();
        // When authInfo is null, random is sent as an empty string.
        AuthInfo authInfo = AuthUtils.getAuthInfo(activity);
        String random = authInfo != null ? authInfo.random : "";
        Request.Builder builder = AppLog.newRequestBuilder(url, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
        // access-check is computed from random and the URL's encoded path only, so query
        // parameters don't change it.
        builder.addHeader("access-check", CipherUtils.buildAccessCheck(random, HttpUrl.get(url).encodedPath()));
        AppLog.appendHeader(new StringBuilder("Bearer "), accessToken, builder, "authorization");
        // Preferences are obtained here on the calling thread and written later on the callback
        // thread.
        SharedPreferences prefs = AuthUtils.getPreferences(activity);

        activity.client.newCall(builder.get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "fetchUserInfo: 请求失败", e);
                // A network failure still runs then, so login completes without profile data.
                activity.runOnUiThread(then);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body() != null ? response.body().string() : "";
                try {
                    JSONObject data = new JSONObject(bodyString).optJSONObject("data");
                    if (data != null) {
                        // Missing fields are stored as empty strings; commit writes synchronously,
                        // so the values are in place before then is posted.
                        prefs.edit()
                                .putString("member_name", data.optString("memberName", ""))
                                .putString("member_nick_name", data.optString("memberNickName", ""))
                                .putString("member_avatar", data.optString("memberAvatar", ""))
                                .putString("member_mobile", data.optString("memberMobile", ""))
                                .putString("gender", data.optString("gender", ""))
                                .putString("member_birthday", data.optString("memberBirthday", ""))
                                .commit();
                    } else {
                        e_2.s(TAG, "fetchUserInfo: 无会员数据 " + bodyString);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "fetchUserInfo: 解析失败", e);
                }
                // Runs after a stored profile, a body without data, or a parse error alike, always
                // on the main thread.
                activity.runOnUiThread(then);
            }
        });
    }

    /** 登录完成：回到打开登录页的地方 */
    final void onLoginSuccess() {
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        // Only a plain redirect to "mine" opens MainActivity; callers that set from_setting or
        // from_webview get back to their screen by the finish alone.
        if (!fromSetting && !fromWebview && "mine".equals(redirect)) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, closing the
            // activities above it, and delivers the extras through onNewIntent instead of
            // recreating it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("selected_tab", "mine");
            intent.putExtra("navigation_item_id", MainActivity.tabIdFor("mine"));
            startActivity(intent);
        }
        // Set in every case before finish, so a caller using an activity result sees RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
