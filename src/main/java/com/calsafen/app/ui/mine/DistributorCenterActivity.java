/*
 * Shows a distributor's profile and earnings screen and lets the user start a cash-out. On
 * creation it binds the views, builds one HTTP client and a two-decimal money format, then reads
 * the saved login JSON and sends an authenticated GET for the member profile. The callback object
 * receives this activity and can store the result and repaint through the static helpers. The
 * withdraw button checks the loaded figures, then repeats the same credential read to POST a
 * cash-out request. Both requests carry a bearer token and an access-check header built from the
 * stored random value and the request path.
 */
package com.calsafen.app.ui.mine;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.DistributeMember;
import com.calsafen.app.model.UserInfo;
import app.common.CipherUtils;
import util.UrlBuilder;
import util.UrlUtils;

import java.text.DecimalFormat;

public class DistributorCenterActivity extends BaseActivity {

    private static final String TAG = "DistributorCenterActivity";
    
    // 返回按钮
    private ImageView btnBack;
    // 分销规则文字
    private TextView tvDistributeRule;
    // 用户头像
    private ImageView ivAvatar;
    // 分销商名称
    private TextView tvDistributorName;
    // 积分
    private TextView tvIntegral;
    // 推荐码
    private TextView tvReferralCode;
    // 分销订单件数
    private LinearLayout llOrderCount;
    /**
     * Only shows the number; the click that opens the order list is set on llOrderCount, not on
     * this view.
     */
    private TextView tvOrderCount;
    // 分销报酬
    private TextView tvRemuneration;
    // 待结算
    private TextView tvWaitClearing;
    // 待提现
    private TextView tvWaitedWithdraw;
    // 已提现
    private TextView tvAlreadyWithdraw;
    // 提现按钮
    private TextView btnWithdraw;
    
    /**
     * Created once in initData and shared by the profile load and the cash-out request; both
     * methods dereference it, so initData must run before either of them.
     */
    private OkHttpClient client;
    /**
     * Null until setUserInfo is called; updateUI and handleWithdraw both test for null, so a
     * repaint or click before the profile arrives does nothing beyond a toast.
     */
    private UserInfo userInfo;
    /**
     * The pattern always gives two decimals and at least one integer digit, e.g. 3 becomes "3.00"
     * and 0.5 becomes "0.50".
     */
    private DecimalFormat decimalFormat;

    // 供网络回调访问的方法
    public static UserInfo getUserInfo(DistributorCenterActivity activity) {
        return activity.userInfo;
    }

    public static void setUserInfo(DistributorCenterActivity activity, UserInfo userInfo) {
        activity.userInfo = userInfo;
    }

    /**
     * Delegates to updateUI, which sets view texts, so callers must run it on the main thread;
     * OkHttp's enqueue callbacks arrive on a background thread.
     */
    public static void refreshUI(DistributorCenterActivity activity) {
        activity.updateUI();
    }

    /** Reloads the figures, e.g. after a withdrawal. */
    public static void reloadUserInfo(DistributorCenterActivity activity) {
        // Goes through the full login check again, so if the saved credentials have gone, the
        // activity shows the login toast and closes.
        activity.loadUserInfo();
    }

    // 供 DistributorCenterClickListener 调用的入口
    public static void onBackClick(DistributorCenterActivity activity, android.view.View view) {
        // These static click entry points mirror the lambdas set in initViews; both routes end in
        // the same finish, activity start or withdraw check.
        activity.finish();
    }

    public static void onDistributeRuleClick(DistributorCenterActivity activity, android.view.View view) {
        activity.startActivity(new Intent(activity, DistributeRuleActivity.class));
    }

    public static void onOrderCountClick(DistributorCenterActivity activity, android.view.View view) {
        activity.startActivity(new Intent(activity, DistributeOrderActivity.class));
    }

    public static void onWithdrawClick(DistributorCenterActivity activity, android.view.View view) {
        activity.handleWithdraw();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e_2.o(TAG, "onCreate: 分销商个人中心页面开始创建");
        
        setContentView(R.layout.activity_distributor_center);
        
        e_2.o(TAG, "onCreate: 开始初始化视图");
        // Order matters: the views must exist before a response can repaint them, and initData
        // must create the client before loadUserInfo enqueues on it.
        initViews();
        
        e_2.o(TAG, "onCreate: 开始初始化数据");
        initData();
        
        e_2.o(TAG, "onCreate: 开始加载用户信息");
        loadUserInfo();
        
        e_2.o(TAG, "onCreate: 分销商个人中心页面创建完成");
    }

    private void initViews() {
        e_2.o(TAG, "initViews: 开始初始化视图组件");
        // 初始化视图组件
        btnBack = findViewById(R.id.ivBtnBackForSale);
        // Every lookup here needs its id to exist in activity_distributor_center, otherwise the
        // listener setup below fails on a null reference; the back button uses id
        // ivBtnBackForSale.
        tvDistributeRule = findViewById(R.id.tvDistributeRule);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvDistributorName = findViewById(R.id.tvDistributorName);
        tvIntegral = findViewById(R.id.tvIntegral);
        tvReferralCode = findViewById(R.id.tvReferralCode);
        llOrderCount = findViewById(R.id.llOrderCount);
        tvOrderCount = findViewById(R.id.tvOrderCount);
        tvRemuneration = findViewById(R.id.tvRemuneration);
        tvWaitClearing = findViewById(R.id.tvWaitClearing);
        tvWaitedWithdraw = findViewById(R.id.tvWaitedWithdraw);
        tvAlreadyWithdraw = findViewById(R.id.tvAlreadyWithdraw);
        btnWithdraw = findViewById(R.id.btnWithdraw);
        e_2.o(TAG, "initViews: 视图组件初始化完成");
        
        e_2.o(TAG, "initViews: 开始设置点击事件");
        // 设置点击事件
        btnBack.setOnClickListener(view -> {
            e_2.o(TAG, "btnBack: 用户点击返回按钮");
            finish();
        });
        
        tvDistributeRule.setOnClickListener(view -> {
            e_2.o(TAG, "tvDistributeRule: 用户点击分销规则");
            // 跳转到分销规则页面
            Intent intent = new Intent(DistributorCenterActivity.this, DistributeRuleActivity.class);
            startActivity(intent);
        });
        
        llOrderCount.setOnClickListener(view -> {
            e_2.o(TAG, "llOrderCount: 用户点击订单件数");
            // 跳转到分销订单列表页面
            Intent intent = new Intent(DistributorCenterActivity.this, DistributeOrderActivity.class);
            startActivity(intent);
        });
        
        btnWithdraw.setOnClickListener(view -> {
            e_2.o(TAG, "btnWithdraw: 用户点击提现按钮");
            // No request is sent from here unless a profile is loaded and its pending-withdrawal
            // amount is positive.
            handleWithdraw();
        });
        e_2.o(TAG, "initViews: 点击事件设置完成");
    }

    private void initData() {
        e_2.o(TAG, "initData: 开始初始化数据");
        client = new OkHttpClient();
        decimalFormat = new DecimalFormat("0.00");
        e_2.o(TAG, "initData: 数据初始化完成");
    }

    private void loadUserInfo() {
        e_2.o(TAG, "loadUserInfo: 开始加载用户信息");
        
        // 从SharedPreferences获取用户认证信息
        SharedPreferences prefs = getSharedPreferences("login_info", MODE_PRIVATE);
        // An absent key yields an empty string, which skips parsing and falls through to the login
        // check with both credentials empty.
        String authInfoJson = prefs.getString("authInfo", "");
        
        String accessToken = "";
        String random = "";
        
        if (!authInfoJson.isEmpty()) {
            // Parse failures are logged and swallowed; a field read before the failure keeps its
            // value, but the check below still rejects the pair unless both are non-empty.
            try {
                JsonObject authObj = JsonParser.parseString(authInfoJson).getAsJsonObject();
                if (authObj.has("access_token")) {
                    accessToken = authObj.get("access_token").getAsString();
                }
                if (authObj.has("random")) {
                    random = authObj.get("random").getAsString();
                }
                e_2.o(TAG, "loadUserInfo: 获取认证信息成功 - token存在: " + !accessToken.isEmpty() + ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "loadUserInfo: 解析authInfo失败", e);
            }
        } else {
            e_2.o(TAG, "loadUserInfo: 未找到认证信息");
        }
        
        // 检查是否需要登录
        if (random.isEmpty() || accessToken.isEmpty()) {
            // Without both values the screen cannot be filled, so it toasts and closes itself;
            // finish does not end this method, hence the return.
            Log.e(TAG, "loadUserInfo: 未登录状态，无法加载用户信息");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        e_2.o(TAG, "loadUserInfo: 用户已登录，继续加载数据");
        
        // 生成 access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, "/v3/member/front/member/getInfo");
        // The same path literal goes to buildAccessCheck and to the URL, so a change to the
        // endpoint has to be made in both places.
        String url = UrlUtils.concat(Config.getInstance().getEnvProperty("base.url"), "/v3/member/front/member/getInfo");
        e_2.o(TAG, "loadUserInfo: URL: " + url);
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        requestBuilder.get();
        Request request = requestBuilder.build();
        
        e_2.o(TAG, "loadUserInfo: 开始发送网络请求");
        // The profile arrives asynchronously in DistributorProfileCallback, which is handed this
        // activity so it can reach the static helpers above.
        client.newCall(request).enqueue(new DistributorProfileCallback(this));
    }

    private void updateUI() {
        // When called before any profile is stored, the layout's own texts stay in place.
        if (userInfo == null) {
            e_2.o(TAG, "updateUI: 用户信息为空，不更新UI");
            return;
        }
        
        e_2.o(TAG, "updateUI: 开始更新UI");
        
        // 加载头像
        if (userInfo.getMemberAvatar() != null && !userInfo.getMemberAvatar().isEmpty()) {
            String baseUrl = Config.getInstance().getEnvProperty("base.url");
            StringBuilder urlBuilder = UrlBuilder.newBuilder(baseUrl);
            String avatarUrl = urlBuilder.append(userInfo.getMemberAvatar()).toString();
            e_2.o(TAG, "updateUI: 加载头像: " + avatarUrl);
            Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .circleCrop()
                .into(ivAvatar);
        }
        
        DistributeMember distributeMember = userInfo.getDistributeMember();
        // With no distributor record, every figure is reset to zero text and the referral line is
        // hidden, so values from an earlier load do not linger.
        if (distributeMember != null) {
            // 分销商名称
            if (distributeMember.getDistributeName() != null) {
                tvDistributorName.setText(distributeMember.getDistributeName());
            } else {
                tvDistributorName.setText("分销商");
            }
            
            // 积分
            tvIntegral.setText("积分：" + distributeMember.getDistributeIntegral());
            
            // 推荐码
            if (distributeMember.getReferralCode() != null && !distributeMember.getReferralCode().isEmpty()) {
                tvReferralCode.setText("推荐码：" + distributeMember.getReferralCode());
                tvReferralCode.setVisibility(TextView.VISIBLE);
            } else {
                tvReferralCode.setVisibility(TextView.GONE);
            }
            
            // 分销订单件数
            tvOrderCount.setText(distributeMember.getDistributeOrder() + "件");
            
            // 分销报酬
            tvRemuneration.setText(decimalFormat.format(distributeMember.getDistributeRemuneration()) + "元");
            
            // 待结算
            tvWaitClearing.setText(decimalFormat.format(distributeMember.getWaitClearing()));
            
            // 待提现
            tvWaitedWithdraw.setText(decimalFormat.format(distributeMember.getWaitedWithdraw()));
            
            // 已提现
            tvAlreadyWithdraw.setText(decimalFormat.format(distributeMember.getAlreadyWithdraw()));
            e_2.o(TAG, "updateUI: 分销商信息更新完成");
        } else {
            Log.w(TAG, "updateUI: 分销商信息为空");
            tvDistributorName.setText("分销商");
            tvIntegral.setText("积分：0");
            tvReferralCode.setVisibility(TextView.GONE);
            tvOrderCount.setText("0件");
            tvRemuneration.setText("0.00元");
            tvWaitClearing.setText("0.00");
            tvWaitedWithdraw.setText("0.00");
            tvAlreadyWithdraw.setText("0.00");
        }
        e_2.o(TAG, "updateUI: UI更新完成");
    }

    private void handleWithdraw() {
        e_2.o(TAG, "handleWithdraw: 处理提现请求");
        
        // Guards against clicks before the profile response has been stored, or when the member
        // has no distributor record.
        if (userInfo == null || userInfo.getDistributeMember() == null) {
            Toast.makeText(this, "用户信息未加载，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // A zero or negative pending balance stops here, e.g. 0.00 shows the toast while 0.01 goes
        // on to the request.
        if (userInfo.getDistributeMember().getWaitedWithdraw() <= 0) {
            Toast.makeText(this, "暂无可提现金额", Toast.LENGTH_SHORT).show();
            return;
        }
        
        performWithdraw();
    }

    private void performWithdraw() {
        e_2.o(TAG, "performWithdraw: 开始执行提现操作");
        
        // Re-reads the credentials instead of reusing those from loadUserInfo, so a token saved
        // since the screen opened is the one sent.
        SharedPreferences prefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfoJson = prefs.getString("authInfo", "");
        
        String accessToken = "";
        String random = "";
        
        if (!authInfoJson.isEmpty()) {
            try {
                JsonObject authObj = JsonParser.parseString(authInfoJson).getAsJsonObject();
                if (authObj.has("access_token")) {
                    accessToken = authObj.get("access_token").getAsString();
                }
                if (authObj.has("random")) {
                    random = authObj.get("random").getAsString();
                }
                e_2.o(TAG, "performWithdraw: 获取认证信息成功");
            } catch (Exception e) {
                Log.e(TAG, "performWithdraw: 解析authInfo失败", e);
            }
        }
        
        // 检查是否需要登录
        if (random.isEmpty() || accessToken.isEmpty()) {
            Log.e(TAG, "performWithdraw: 未登录状态，无法提现");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 生成 access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, "/v3/distribute/front/distributemember/cashOut");
        String url = UrlUtils.concat(Config.getInstance().getEnvProperty("base.url"), "/v3/distribute/front/distributemember/cashOut");
        e_2.o(TAG, "performWithdraw: URL: " + url);
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        // The POST carries an empty form body; the request names no amount, only the endpoint and
        // the auth headers.
        requestBuilder.post(RequestBody.create("", MediaType.parse("application/x-www-form-urlencoded;charset=utf-8")));
        Request request = requestBuilder.build();
        
        e_2.o(TAG, "performWithdraw: 开始发送提现请求");
        // The outcome is handled by CashOutCallback, which receives this activity.
        client.newCall(request).enqueue(new CashOutCallback(this));
    }
}
