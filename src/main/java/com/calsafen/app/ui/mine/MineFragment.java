/*
 * Shows the account tab: a profile header, follow, collect and history counters, order badges and
 * service shortcuts, and it sends taps on them to other screens or to WeChat. On each resume it
 * first paints from the member fields cached in the "login_info" preferences (checkLoginStatus).
 * Then fetchAndShowMemberInfo starts a background request whose JSON reply is saved back to those
 * preferences and rendered by showLoginUI on the UI thread. A reply marked as unauthorized removes
 * the cached member fields, so later local checks show the signed-out view even while a token is
 * still stored. Taps go through onClick, which hands most targets, each with a
 * MineFragmentRunnable, to checkLoginAndNavigate.
 */
package com.calsafen.app.ui.mine;

import androidx.core.view.WindowInsetsControllerCompat;

import okhttp3.OkHttpClient;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.WeChatMiniProgramLauncher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.coupon.MyCouponActivity;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.membercard.MemberCardListActivity;
import com.calsafen.app.ui.order.OrderListActivity;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * One listener serves every tappable view in the layout, and onClick tells the views apart by id.
 * The go* and run* methods are package-private, so other classes in this package can call them
 * directly.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";
    /**
     * Holds the result of the last local token check. checkLoginStatus sets it and
     * clearLocalLoginInfo resets it to false. The tap handlers ask AuthUtils again instead of
     * reading this field.
     */
    private boolean isLoggedIn = false;
    private OkHttpClient client = new OkHttpClient();

    // --- Views ---
    private ImageView ivAvatar, ivFollowStore;
    private TextView tvUsername;
    private TextView tvMemberInfo;  // 会员信息TextView
    private TextView tvFollowStore, tvCollect, tvHistory;
    private TextView tvWaitPayBadge, tvWaitDeliverBadge, 
                     tvWaitReceiveBadge, tvWaitCommentBadge, tvAfterSaleBadge;
    private LinearLayout llFollowStore, llCollect, llHistory;
    private LinearLayout llWaitPay, llWaitDeliver, llWaitReceive, llWaitComment;
    private LinearLayout llAfterSale, llAllOrders;
    private LinearLayout llCoupon, llMemberCard, llInviteReward, 
                         llBirthdayGift, llPlatformRule, llCustomerService;

    private View userInfoLayout;
    private ImageView btnSetting;
    private TextView btnLogin;

    // 未登录状态相关
    private LinearLayout layoutUnlogin;
    private LinearLayout layoutLogin;
    private TextView tvUsernameLogin;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        e_2.o(TAG, "onCreateView: Creating mine fragment");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. initViews must run before any method that touches the view fields.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 在onResume中设置状态栏样式
        if (isAdded()) {
            // isAdded guards requireActivity, which throws when the fragment is detached. Because
            // the status bar is styled on every resume rather than once at creation, the style is
            // reapplied each time this tab returns to the front.
            Window window = requireActivity().getWindow();
            View decorView = window.getDecorView();

            // The compat controller picks the right implementation for each SDK range.
            WindowInsetsControllerCompat insetsHelper = new WindowInsetsControllerCompat(window, decorView);

            // false selects light status-bar icons. With the transparent color set next, the
            // fragment's own top content shows through behind them.
            insetsHelper.setAppearanceLightStatusBars(false);
            // After styling, the cached profile is painted first and the server refresh is started
            // second. The header is therefore filled at once and overwritten when the reply
            // arrives.
            window.setStatusBarColor(Color.TRANSPARENT);

            // 检查登录状态
            checkLoginStatus();
            // 根据token请求服务端接口，刷新UI
            fetchAndShowMemberInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        e_2.o(TAG, "MineFragment onPause");
    }

    @Override
    public void onDestroyView() {
        e_2.o(TAG, "MineFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        e_2.o(TAG, "MineFragment onDestroy");
        super.onDestroy();
    }

    private void initViews(View v) {
        // Binds every view field from the inflated layout. Later UI methods use tvUsername,
        // tvMemberInfo, ivAvatar, the counters, the badges and the six service rows without null
        // checks, so those ids must exist in the layout.
        e_2.o(TAG, "initViews: Initializing views");

        // 基础信息视图
        ivAvatar = v.findViewById(R.id.iv_avatar);
        ivFollowStore = v.findViewById(R.id.iv_follow_store);
        tvUsername = v.findViewById(R.id.tv_username);
        tvMemberInfo = v.findViewById(R.id.tv_member_info);  // 会员信息TextView

        // 统计数据视图
        tvFollowStore = v.findViewById(R.id.tv_follow_store);
        tvCollect = v.findViewById(R.id.tv_collect);
        tvHistory = v.findViewById(R.id.tv_history);

        // 订单角标视图
        tvWaitPayBadge = v.findViewById(R.id.tv_wait_pay_badge);
        tvWaitDeliverBadge = v.findViewById(R.id.tv_wait_deliver_badge);
        tvWaitReceiveBadge = v.findViewById(R.id.tv_wait_receive_badge);
        tvWaitCommentBadge = v.findViewById(R.id.tv_wait_comment_badge);
        tvAfterSaleBadge = v.findViewById(R.id.tv_after_sale_badge);

        // 我的关注区域
        llFollowStore = v.findViewById(R.id.ll_follow_store);
        llCollect = v.findViewById(R.id.ll_collect);
        llHistory = v.findViewById(R.id.ll_history);

        // 我的订单区域
        llWaitPay = v.findViewById(R.id.ll_wait_pay);
        llWaitDeliver = v.findViewById(R.id.ll_wait_deliver);
        llWaitReceive = v.findViewById(R.id.ll_wait_receive);
        llWaitComment = v.findViewById(R.id.ll_wait_comment);
        llAfterSale = v.findViewById(R.id.ll_after_sale);
        llAllOrders = v.findViewById(R.id.ll_all_orders);

        // 常用服务区域
        llCoupon = v.findViewById(R.id.ll_coupon);
        llMemberCard = v.findViewById(R.id.ll_member_card);
        llInviteReward = v.findViewById(R.id.ll_invite_reward);
        llBirthdayGift = v.findViewById(R.id.ll_birthday_gift);
        llPlatformRule = v.findViewById(R.id.ll_platform_rule);
        llCustomerService = v.findViewById(R.id.ll_customer_service);

        // 用户信息区域
        userInfoLayout = v.findViewById(R.id.user_info_layout);

        // 顶部按钮
        btnSetting = v.findViewById(R.id.btn_setting);
        btnLogin = v.findViewById(R.id.btn_login);

        // 未登录状态视图
        layoutUnlogin = v.findViewById(R.id.layout_unlogin);
        layoutLogin = v.findViewById(R.id.layout_login);
        tvUsernameLogin = v.findViewById(R.id.tv_username_login);

        e_2.o(TAG, "null check: llFollowStore=" + (llFollowStore == null) +
                        ", llCollect=" + (llCollect == null) +
                        ", llHistory=" + (llHistory == null) +
                        ", llAllOrders=" + (llAllOrders == null) +
                        ", llCoupon=" + (llCoupon == null) +
                        ", llMemberCard=" + (llMemberCard == null) +
                        ", llInviteReward=" + (llInviteReward == null) +
                        ", llBirthdayGift=" + (llBirthdayGift == null) +
                        ", llPlatformRule=" + (llPlatformRule == null) +
                        ", llCustomerService=" + (llCustomerService == null));

        // 设置点击监听器
        if (llFollowStore != null) llFollowStore.setOnClickListener(this);
        // A listener is attached only when its view was found, so a layout that lacks one of these
        // ids still inflates and that tap does nothing.
        if (llCollect != null) llCollect.setOnClickListener(this);
        if (llHistory != null) llHistory.setOnClickListener(this);
        if (llWaitPay != null) llWaitPay.setOnClickListener(this);
        if (llWaitDeliver != null) llWaitDeliver.setOnClickListener(this);
        if (llWaitReceive != null) llWaitReceive.setOnClickListener(this);
        if (llWaitComment != null) llWaitComment.setOnClickListener(this);
        if (llAfterSale != null) llAfterSale.setOnClickListener(this);
        if (llAllOrders != null) llAllOrders.setOnClickListener(this);
        if (llCoupon != null) llCoupon.setOnClickListener(this);
        if (llMemberCard != null) llMemberCard.setOnClickListener(this);
        if (llInviteReward != null) llInviteReward.setOnClickListener(this);
        if (llBirthdayGift != null) llBirthdayGift.setOnClickListener(this);
        if (llPlatformRule != null) llPlatformRule.setOnClickListener(this);
        if (llCustomerService != null) llCustomerService.setOnClickListener(this);
        if (userInfoLayout != null) userInfoLayout.setOnClickListener(this);

        // The two header buttons also use this fragment as their listener, and onClick separates
        // them from the rows by id.
        if (btnSetting != null) btnSetting.setOnClickListener(this);
        if (btnLogin != null) btnLogin.setOnClickListener(this);

        // Ends by painting the header from the cached login state, so the view is filled before
        // onResume runs the same check again and starts the server request.
        e_2.o(TAG, "initViews: 已设置所有按钮的点击监听器");

        // 根据本地登录状态初始化UI
        checkLoginStatus();
    }

    /**
     * 检查登录状态 - 标准流程
     */
    private void checkLoginStatus() {
        // Paints the header from local data only. The token check decides signed-in versus
        // signed-out, and the cached member fields decide whether anything can be shown. No
        // network is used, so it can run both from initViews and on every resume.
        e_2.o(TAG, "checkLoginStatus: 开始检查登录状态");
        // Returning early when detached matters because requireContext and requireActivity below
        // would throw.
        if (!isAdded()) {
            return;
        }
        
        // 根据本地token判断是否已登录
        isLoggedIn = AuthUtils.isLoggedIn(requireContext());
        e_2.o(TAG, "checkLoginStatus: 本地token检查结果=" + isLoggedIn);
        
        if (isLoggedIn) {
            // 有本地token，检查本地保存的服务端验证用户信息
            SharedPreferences sp = requireActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE);
            String savedName = sp.getString("member_name", "");
            String savedNickName = sp.getString("member_nick_name", "");
            String savedAvatar = sp.getString("member_avatar", "");
            String savedMobile = sp.getString("member_mobile", "");
            
            // The stored mobile is logged in its encrypted form. The decrypted value is not
            // logged.
            e_2.o(TAG, "checkLoginStatus: memberName=" + savedName + ", memberNickName=" + savedNickName + ", memberAvatar=" + savedAvatar + ", memberMobile=" + savedMobile);
            
            // 检查是否有服务端验证的用户信息
            boolean hasValidatedInfo = !isEmpty(savedName) || !isEmpty(savedNickName);
            // Only a name or a nickname counts as proof of an earlier server reply; an avatar or
            // mobile alone does not. isEmpty also treats blank text and the literal "null" as
            // empty, so a stored "null" nickname fails this test.
            e_2.o(TAG, "checkLoginStatus: hasServerValidatedInfo=" + hasValidatedInfo);
            
            if (hasValidatedInfo) {
                // 有服务端验证的用户信息，直接显示
                String realMobile = CipherUtils.decryptDefault(savedMobile);
                // A null result from decryptDefault skips the masking. If the nickname is also
                // empty, that null becomes the display name.
                Log.d(TAG, "checkLoginStatus: realMobile decrypted=" + (realMobile != null));
                // Masking keeps the first three and the last four characters of an 11-character
                // value: 13800001234 becomes 138****1234. A value of any other length is shown
                // unmasked.
                if (realMobile != null && realMobile.length() == 11) {
                    realMobile = realMobile.substring(0, 3) + "****" + realMobile.substring(7);
                }
                // The nickname wins. The masked mobile is used only when the nickname is blank or
                // "null".
                String displayName = savedNickName;
                if (isEmpty(savedNickName)) {
                    displayName = realMobile;
                }
                Log.d(TAG, "checkLoginStatus: displayName=" + displayName);
                tvUsername.setText(displayName);
                // The cached member shows the logged-in header until the server answers.
                if (tvUsernameLogin != null) tvUsernameLogin.setText(displayName);
                // Switches the header to the signed-in layout and shows the settings button, the
                // same visibility state that showLoginUI sets after the server reply.
                if (layoutUnlogin != null) layoutUnlogin.setVisibility(View.GONE);
                if (layoutLogin != null) layoutLogin.setVisibility(View.VISIBLE);
                if (btnSetting != null) btnSetting.setVisibility(View.VISIBLE);
                // savedName can be empty here when only a nickname is cached, which shows the
                // label with nothing after it.
                tvMemberInfo.setText("会员名：" + savedName);
                tvMemberInfo.setVisibility(View.VISIBLE);
                
                // 处理头像加载
                if (!isEmpty(savedAvatar)) {
                    try {
                        String avatarUrl = resolveAvatarUrl(savedAvatar);
                        e_2.o(TAG, "checkLoginStatus: loading avatar url=" + avatarUrl);
                        // Glide shows the fallback drawable while loading and when loading fails,
                        // and circleCrop rounds the result. Glide.with(this) ties the request to
                        // this fragment's lifecycle.
                        Glide.with(this)
                            .load(avatarUrl)
                            .placeholder(R.drawable.ic_finger)
                            .error(R.drawable.ic_finger)
                            .circleCrop()
                            .into(ivAvatar);
                    } catch (Exception e) {
                        Log.e(TAG, "checkLoginStatus: 加载头像异常", e);
                        ivAvatar.setImageResource(R.drawable.ic_finger);
                    }
                } else {
                    e_2.o(TAG, "checkLoginStatus: memberAvatar is empty, use default avatar");
                    ivAvatar.setImageResource(R.drawable.ic_finger);
                }
                
                e_2.o(TAG, "checkLoginStatus: 调用loadUserData");
                loadUserData();
            } else {
                // 数据不完整，显示未登录状态，等待服务端验证结果
                e_2.o(TAG, "checkLoginStatus: 本地token存在但无服务端验证信息，显示未登录UI，等待服务端验证");
                // With a token but no cached member fields, the signed-out UI is shown and the
                // method returns before the service-row block. If the server accepts the token,
                // the later reply from fetchMemberInfo switches the header to signed-in.
                showUnLoginUI();
                return; // 直接返回
            }
            
            // 显示常用服务项（登录状态）
            llCoupon.setVisibility(View.VISIBLE);
            llMemberCard.setVisibility(View.VISIBLE);
            llInviteReward.setVisibility(View.VISIBLE);
            llBirthdayGift.setVisibility(View.VISIBLE);
            llPlatformRule.setVisibility(View.VISIBLE);
            llCustomerService.setVisibility(View.VISIBLE);
        } else {
            e_2.o(TAG, "checkLoginStatus: 未登录，显示登录UI");
            showUnLoginUI();
        }
    }
    
    /**
     * 清除本地登录信息
     */
    private void clearLocalLoginInfo() {
        // Wipes every key in "login_info", not only the four member fields that fetchMemberInfo
        // removes, and then asks AuthUtils to clear its auth info.
        e_2.o(TAG, "clearLocalLoginInfo: 清除本地登录信息");
        if (!isAdded()) {
            return;
        }
        
        try {
            SharedPreferences sp = requireActivity().getSharedPreferences("login_info", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this already sees the cleared state.
            editor.apply();
            
            // 清除认证信息
            AuthUtils.clearAuthInfo(requireContext());
            
            // 重置登录状态
            isLoggedIn = false;
            
            e_2.o(TAG, "clearLocalLoginInfo: 本地登录信息已清除");
        } catch (Exception e) {
            Log.e(TAG, "clearLocalLoginInfo: 清除本地登录信息失败", e);
        }
    }
    
    /**
     * 重置用户数据为默认值
     */
    private void resetUserData() {
        // Zeroes the three counters and hides all five badges, the same values showUnLoginUI sets,
        // but leaves the header, the avatar and the service rows alone.
        e_2.o(TAG, "resetUserData: 重置用户数据");
        // 重置统计数据
        tvFollowStore.setText("关注店铺(0)");
        tvCollect.setText("我的收藏(0)");
        tvHistory.setText("我的足迹(0)");

        // 重置订单角标
        tvWaitPayBadge.setVisibility(View.GONE);
        tvWaitDeliverBadge.setVisibility(View.GONE);
        tvWaitReceiveBadge.setVisibility(View.GONE);
        tvWaitCommentBadge.setVisibility(View.GONE);
        tvAfterSaleBadge.setVisibility(View.GONE);
    }
    
    /**
     * 加载用户数据（当前仅输出日志）
     */
    private void loadUserData() {
        e_2.o(TAG, "loadUserData: 开始加载用户数据");
    }
    
    @Override
    public void onClick(View v) {
        // A tap can arrive after the fragment is detached. Every branch below calls requireContext
        // or requireActivity, which would throw, so the method returns first.
        if (!isAdded()) {
            e_2.o(TAG, "onClick: Fragment not added, returning");
            return;
        }
        
        e_2.o(TAG, "onClick: View clicked - ID=" + v.getId());
        
        // An exception from any branch, such as startActivity finding no matching activity, is
        // caught and logged here instead of propagating out of the click.
        try {
            if (v.getId() == R.id.user_info_layout) {
                e_2.o(TAG, "onClick: userInfoLayout clicked");
                // The header tap reads the token through AuthUtils rather than the isLoggedIn
                // field, so it sees a token saved since the last resume.
                if (!AuthUtils.isLoggedIn(requireContext())) {
                    // 未登录，跳转到登录页面
                    Intent intent = new Intent(requireContext(), LoginActivity.class);
                    // The header and the login button pass the "mine" redirect extra. The login
                    // screen opened from the settings branch below gets no extra.
                    intent.putExtra("redirect", "mine");
                    startActivity(intent);
                } else {
                    // 已登录，跳转到用户信息页面
                    Intent intent = new Intent(requireContext(), UserInfoActivity.class);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.btn_login) {
                e_2.o(TAG, "onClick: btnLogin clicked");
                // 登录按钮点击，跳转到登录页面
                Intent intent = new Intent(requireContext(), LoginActivity.class);
                intent.putExtra("redirect", "mine");
                startActivity(intent);
            } else if (v.getId() == R.id.btn_setting) {
                e_2.o(TAG, "onClick: btnSetting clicked");
                
                // 设置按钮点击时重新验证服务端状态
                SharedPreferences sp = requireActivity().getSharedPreferences("login_info", android.content.Context.MODE_PRIVATE);
                String memberName = sp.getString("member_name", "");
                String memberNickName = sp.getString("member_nick_name", "");
                
                // 重新检查服务端验证状态
                boolean isServerValidated = !memberName.isEmpty() || !memberNickName.isEmpty();
                e_2.o(TAG, "onClick: isServerValidatedLogin=" + isServerValidated + ", memberName=" + memberName + ", memberNickName=" + memberNickName);
                
                if (!isServerValidated) {
                    // 服务端验证未通过，跳转到登录页面
                    e_2.o(TAG, "服务端验证未通过，跳转到登录页面");
                    Intent intent = new Intent(requireContext(), LoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(requireContext(), "跳转到登录页面", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 服务端验证通过，跳转到设置页面
                e_2.o(TAG, "服务端验证通过，跳转到设置页面");
                Intent intent = new Intent(requireContext(), SettingActivity.class);
                startActivity(intent);
                Toast.makeText(requireContext(), "跳转到设置页面", Toast.LENGTH_SHORT).show();
            } else if (v.getId() == R.id.ll_follow_store) {
                // 关注的店铺 - 需要登录
                e_2.o(TAG, "onClick: llFollowStore clicked");
                // Each row builds a MineFragmentRunnable with its own integer code. With
                // requireLogin true, a signed-out tap shows a toast and opens login instead of
                // running that action.
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 8), false);
            } else if (v.getId() == R.id.ll_collect) {
                // 我的收藏 - 需要登录
                e_2.o(TAG, "onClick: llCollect clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 14), false);
            } else if (v.getId() == R.id.ll_history) {
                // 浏览记录 - 需要登录
                e_2.o(TAG, "onClick: llHistory clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 15), false);
            } else if (v.getId() == R.id.ll_all_orders) {
                // 全部订单 - 需要登录
                e_2.o(TAG, "onClick: llAllOrders clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 1), false);
            } else if (v.getId() == R.id.ll_wait_pay) {
                // 待付款 - 需要登录
                e_2.o(TAG, "onClick: llWaitPay clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 2), false);
            } else if (v.getId() == R.id.ll_wait_deliver) {
                // 待发货 - 需要登录
                e_2.o(TAG, "onClick: llWaitDeliver clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 3), false);
            } else if (v.getId() == R.id.ll_wait_receive) {
                // 待收货 - 需要登录
                e_2.o(TAG, "onClick: llWaitReceive clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 4), false);
            } else if (v.getId() == R.id.ll_wait_comment) {
                // 待评价 - 需要登录
                e_2.o(TAG, "onClick: llWaitComment clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 5), false);
            } else if (v.getId() == R.id.ll_after_sale) {
                // 售后/退款 - 需要登录
                e_2.o(TAG, "onClick: llAfterSale clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 6), false);
            } else if (v.getId() == R.id.ll_coupon) {
                // 优惠券 - 需要登录
                e_2.o(TAG, "onClick: llCoupon clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 7), false);
            } else if (v.getId() == R.id.ll_platform_rule) {
                // 平台规则 - 不强制登录
                e_2.o(TAG, "onClick: llPlatformRule clicked");
                // The platform-rule row and the three WeChat rows below pass false, so their
                // action runs whether or not a token is stored.
                checkLoginAndNavigate(false, new MineFragmentRunnable(this, 9), false);
            } else if (v.getId() == R.id.ll_member_card) {
                // 会员卡 - 需要登录
                e_2.o(TAG, "onClick: llMemberCard clicked");
                checkLoginAndNavigate(true, new MineFragmentRunnable(this, 10), false);
            } else if (v.getId() == R.id.ll_invite_reward) {
                // 邀酬金 - 拉起微信小程序，不强制登录
                e_2.o(TAG, "onClick: llInviteReward clicked");
                checkLoginAndNavigate(false, new MineFragmentRunnable(this, 11), false);
            } else if (v.getId() == R.id.ll_birthday_gift) {
                // 生日好礼 - 拉起微信小程序，不强制登录
                e_2.o(TAG, "onClick: llBirthdayGift clicked");
                checkLoginAndNavigate(false, new MineFragmentRunnable(this, 12), false);
            } else if (v.getId() == R.id.ll_customer_service) {
                // 客服 - 拉起企业微信客服，不强制登录
                e_2.o(TAG, "onClick: llCustomerService clicked - 拉起微信小程序客服");
                checkLoginAndNavigate(false, new MineFragmentRunnable(this, 13), false);
            } else {
                // Any id not listed above is only logged.
                e_2.o(TAG, "onClick: Unknown view clicked - ID=" + v.getId());
            }
        } catch (Exception e) {
            Log.e(TAG, "处理点击事件失败", e);
        }
    }
    
    /**
     * 检查登录状态并执行导航操作
     * @param requireLogin 是否需要登录才能执行操作
     * @param navigationAction 导航操作
     * @param forceRedirectToMine 是否强制登录后跳转到我的页面
     */
    private boolean checkLoginAndNavigate(final boolean requireLogin, final Runnable navigationAction, final boolean forceRedirectToMine) {
        // Returns true when the login redirect replaced the action, and false when the action ran
        // or was null. Login is checked through AuthUtils at the moment of the tap. Every caller
        // in onClick passes false for forceRedirectToMine, so this path opens login without the
        // "mine" extra.
        if (requireLogin && !AuthUtils.isLoggedIn(requireContext())) {
            // 需要登录但未登录，Toast提示并跳转到登录页面
            Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show();
            // 延迟跳转到登录页面，让用户看到Toast
            new Handler().postDelayed(() -> {
                // new Handler() is bound to the looper of the calling thread, which is the main
                // thread for onClick. The 1500 ms delay keeps the toast readable before login
                // covers it. isAdded is checked again because the fragment may have been detached
                // during the delay, and launchLogin calls requireContext.
                if (isAdded()) launchLogin(forceRedirectToMine);
            }, 1500); // 延迟1.5秒跳转
            return true; // 返回true表示需要跳转到登录页面
        } else {
            // 不需要登录或已登录，执行导航操作
            if (navigationAction != null) {
                // The action runs synchronously on the click thread, so any navigation it starts
                // happens before onClick returns.
                navigationAction.run();
            }
            return false; // 返回false表示不需要跳转到登录页面
        }
    }

    // 跳转方法
    void goFollowStore() {
        // Each go* method starts one activity through requireContext, so the fragment must be
        // attached when it is called.
        Intent intent = new Intent(requireContext(), FollowStoreActivity.class);
        startActivity(intent);
    }

    void goCollect() {
        Intent intent = new Intent(requireContext(), CollectActivity.class);
        startActivity(intent);
    }

    void goHistory() {
        e_2.o(TAG, "onClick: 用户点击我的足迹");
        Intent intent = new Intent(requireContext(), HistoryActivity.class);
        startActivity(intent);
    }

    void goAllOrders() {
        Intent intent = new Intent(requireContext(), OrderListActivity.class);
        // The all-orders list passes an empty orderState. The five filtered variants below are
        // identical except for the fixed string they pass, "10" through "50".
        intent.putExtra("orderState", "");
        // 添加CLEAR_TOP标志，清除其上方的页面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces any existing flags. With CLEAR_TOP, if an OrderListActivity is already
        // in the task, the activities above it are finished, so repeated taps do not pile up order
        // lists on the back stack.
        startActivity(intent);
    }

    void goPendingPayOrders() {
        Intent intent = new Intent(requireContext(), OrderListActivity.class);
        intent.putExtra("orderState", "10");
        // 添加CLEAR_TOP标志，清除其上方的页面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void goDeliverOrders() {
        Intent intent = new Intent(requireContext(), OrderListActivity.class);
        intent.putExtra("orderState", "20");
        // 添加CLEAR_TOP标志，清除其上方的页面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void goReceivingOrders() {
        Intent intent = new Intent(requireContext(), OrderListActivity.class);
        intent.putExtra("orderState", "30");
        // 添加CLEAR_TOP标志，清除其上方的页面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void goEvaluateOrders() {
        Intent intent = new Intent(requireContext(), OrderListActivity.class);
        intent.putExtra("orderState", "40");
        // 添加CLEAR_TOP标志，清除其上方的页面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void goAfterSaleOrders() {
        Intent intent = new Intent(requireContext(), OrderListActivity.class);
        intent.putExtra("orderState", "50");
        // 添加CLEAR_TOP标志，清除其上方的页面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void goCoupons() {
        Intent intent = new Intent(requireContext(), MyCouponActivity.class);
        startActivity(intent);
    }

    void goPlatformRule() {
        Intent intent = new Intent(requireContext(), PlatformRuleActivity.class);
        startActivity(intent);
    }

    void goMemberCards() {
        Intent intent = new Intent(requireContext(), MemberCardListActivity.class);
        startActivity(intent);
    }

    /**
     * 拉起邀酬金小程序
     */
    void runInviteRewardProgram() {
        // Reads the app id, the mini-program id and the type from Config on every tap.
        // Integer.parseInt throws on null or non-numeric text, so a missing or bad
        // wx.miniprogram.type leaves the type at 0.
        try {
            String appId = Config.getInstance().getEnvProperty("wx.appid");
            String miniProgramId = Config.getInstance().getEnvProperty("wx.miniprogram.original.id");
            int miniProgramType = 0;
            try {
                String typeStr = Config.getInstance().getEnvProperty("wx.miniprogram.type");
                miniProgramType = Integer.parseInt(typeStr);
            } catch (Exception ignore) {
                // 解析失败时使用0
            }
            // 拉起小程序邀酬金页
            String path = "/pages/scene/app-jump/index?path=/pages/invite-reward/index";
            // This method and runBirthdayGiftProgram use the same jump page and differ only in the
            // path query parameter.
            boolean ok = WeChatMiniProgramLauncher.launchMiniProgram(
                        requireContext(),
                        appId,
                        miniProgramId,
                        path,
                        miniProgramType);
            // A false return from launchMiniProgram is reported as WeChat possibly not being
            // installed. An exception goes to the outer catch instead, which shows a different
            // toast.
            if (!ok) {
                        Toast.makeText(requireContext(), "请检查是否已安装微信", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e_2.t(TAG, "拉起小程序失败", e);
            Toast.makeText(requireContext(), "拉起微信小程序失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拉起生日好礼小程序（与邀酬金一致的拉起方式）
     */
    void runBirthdayGiftProgram() {
        // Follows the same steps as runInviteRewardProgram. Here the fallback 0 is assigned in the
        // catch instead of as the initial value, with the same result.
        try {
            String appId = Config.getInstance().getEnvProperty("wx.appid");
            String miniProgramId = Config.getInstance().getEnvProperty("wx.miniprogram.original.id");
            int miniProgramType;
            try {
                miniProgramType = Integer.parseInt(Config.getInstance().getEnvProperty("wx.miniprogram.type"));
            } catch (Exception ignore) {
                miniProgramType = 0;
            }

            String path = "/pages/scene/app-jump/index?path=/pages/birthday-gift/index";
            boolean ok = WeChatMiniProgramLauncher.launchMiniProgram(
                    requireContext(),
                    appId,
                    miniProgramId,
                    path,
                    miniProgramType);
            if (!ok) {
                Toast.makeText(requireContext(), "请检查是否已安装微信", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e_2.t(TAG, "拉起小程序失败", e);
            Toast.makeText(requireContext(), "拉起微信小程序失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通过OpenSDK拉起企业微信客服
     */
    void runCustomerService() {
        // requireActivity runs first and outside any try, so the fragment must be attached. The
        // checks below run in a fixed order: app id, corp id, service URL, then WeChat installed.
        // The first failure shows its own toast and returns, so at most one of these messages
        // appears.
        FragmentActivity activity = requireActivity();
        e_2.o("CustomerServiceManager", "startCustomerService: 仅通过OpenSDK拉起企业微信客服");
        String appId = null;
        String corpId = null;
        String kfUrl = null;
        // A Config failure is only logged. All three values then stay null, and the first check
        // below reports the app id as not configured.
        try {
            appId = Config.getInstance().getEnvProperty("wx.appid");
            corpId = Config.getInstance().getEnvProperty("wx.corp.id");
            kfUrl = Config.getInstance().getEnvProperty("wx.kf.url");
        } catch (Exception e) {
            Log.e("CustomerServiceManager", "读取配置失败", e);
        }

        if (appId == null || appId.isEmpty()) {
            Toast.makeText(activity, "微信AppID未配置", Toast.LENGTH_SHORT).show();
            Log.e("CustomerServiceManager", "startCustomerService: wx.appid 未配置");
            return;
        }
        if (corpId == null || corpId.isEmpty()) {
            Toast.makeText(activity, "企业ID未配置，请联系管理员", Toast.LENGTH_SHORT).show();
            Log.e("CustomerServiceManager", "startCustomerService: wx.corp.id 未配置");
            return;
        }
        if (kfUrl == null || kfUrl.isEmpty()) {
            Toast.makeText(activity, "客服链接未配置，请联系管理员", Toast.LENGTH_SHORT).show();
            Log.e("CustomerServiceManager", "startCustomerService: wx.kf.url 未配置");
            return;
        }
        if (!WeChatMiniProgramLauncher.getApi(activity, appId).isWXAppInstalled()) {
            Toast.makeText(activity, "请安装微信后使用客服功能", Toast.LENGTH_SHORT).show();
            Log.w("CustomerServiceManager", "微信未安装或不支持");
            return;
        }

        // 发送打开企业微信客服会话的请求
        boolean sent = false;
        // Reaching this point means all three values passed the checks above. sent becomes true
        // only when WeChat is reported installed again and sendReq accepts the request.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(corpId) && !TextUtils.isEmpty(kfUrl)) {
            IWXAPI api = WeChatMiniProgramLauncher.getApi(activity, appId);
            if (!api.isWXAppInstalled()) {
                Log.w("WeChatSDK", "openCustomerServiceChat: 微信未安装");
            } else {
                // The request carries the enterprise id and the customer-service URL from Config.
                // The app id is used only to obtain the IWXAPI instance.
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = kfUrl;
                sent = api.sendReq(req);
                e_2.o("WeChatSDK", "openCustomerServiceChat: sendReq result=" + sent);
            }
        } else {
            Log.e("WeChatSDK", "openCustomerServiceChat: appId/corpId/kfUrl 不能为空");
        }
        // Every path that leaves sent false ends in this long toast.
        if (!sent) {
            Toast.makeText(activity, "微信客服拉起失败，请确认APP与企业微信客服已完成绑定", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 访问服务端用户信息接口
     * accessToken从本地存储获取
     */
    private void fetchAndShowMemberInfo() {
        // 从本地存储获取认证信息
        AuthInfo authInfo = getAuthInfo();
        // getAuthInfo returns null for a detached fragment or a failed read. Either way the
        // signed-out UI is shown and no request is made.
        if (authInfo == null) {
            showUnLoginUI();
            return;
        }
        String random = authInfo.random;
        String url = "/v3/member/front/member/getInfo";
        // The access-check value is built from the session random value and this fixed path. It is
        // not built from the api.user.info.url config value that fetchMemberInfo actually
        // requests.
        String accessCheck = CipherUtils.buildAccessCheck(random, url);
        
        // 添加调试日志（不输出accessToken）
        e_2.o(TAG, "MineFragment: random=" + random + ", accessToken=***");
        e_2.o(TAG, "MineFragment: access-check明文: {\"random\":\"" + random + "\",\"url\":\"" + url + "\"}");
        e_2.o(TAG, "MineFragment: access-check密文: " + accessCheck);
        
        // An empty token or an empty random value counts as signed out, and the request is not
        // started.
        if (authInfo.accessToken.isEmpty() || random.isEmpty()) {
            showUnLoginUI();
            return;
        }
        // The request runs on a new plain thread because HttpURLConnection blocks and Android
        // rejects network calls on the main thread. One thread is started on each resume.
        new Thread(() -> {
            fetchMemberInfo(accessCheck, authInfo);
        }).start();
    }

    /**
     * 实际请求服务端获取会员信息并展示UI
     */
    void fetchMemberInfo(String accessCheck, AuthInfo authInfo) {
        // Runs off the UI thread. It does a blocking GET, parses the JSON reply, updates the
        // cached member fields, and passes UI work back through runOnUiThread.
        try {
            // 获取配置中的用户信息接口地址
            String apiUrl = Config.getInstance().getEnvProperty("api.user.info.url");
            e_2.o(TAG, "请求用户信息接口: " + apiUrl);
            
            // 构建HttpURLConnection请求
            URL url = new URL(apiUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            
            // 设置请求方法为GET
            connection.setRequestMethod("GET");
            
            // 设置请求头
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("accept-language", "zh-CN,zh;q=0.9");
            connection.setRequestProperty("access-check", accessCheck);
            // The bearer token and the access-check value are the credentials sent with the
            // request.
            connection.setRequestProperty("authorization", "Bearer " + authInfo.accessToken);
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=utf8");
            
            // 设置超时时间
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            
            // 发送请求并获取响应
            int responseCode = connection.getResponseCode();
            e_2.o(TAG, "用户信息接口响应码: " + responseCode);
            
            StringBuilder response = new StringBuilder();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Lines are joined with no separator. That is enough for JSON, because line breaks
                // between tokens carry no meaning.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
            } else {
                // getErrorStream can return null when the server sent no body. The
                // InputStreamReader then throws, and the outer catch reports the failure.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
            }
            
            String responseBody = response.toString();
            e_2.o(TAG, "用户信息接口响应内容: " + responseBody);
            
            // The error-stream body is parsed the same way as a 200 body. A non-JSON body throws
            // here and ends in the catch, which reports the failure.
            JSONObject result = new JSONObject(responseBody);
            // optInt and optString return the given default when a field is missing. For example,
            // a reply without "state" gives -1 and is not treated as rejected unless msg matches.
            int state = result.optInt("state", -1);
            String msg = result.optString("msg", "");
            
            // 检查是否为token无效或未授权的情况
            if (state == 259 || state == 266 || "未授权".equals(msg) || "请登录".equals(msg)) {
                // Either of the two state values or either of the two message strings marks the
                // session as rejected.
                e_2.o(TAG, "token无效或未授权（状态码: " + state + ", 消息: " + msg + "），清空登录信息");
                // 清空本地登录信息
                SharedPreferences sp = requireActivity().getSharedPreferences("login_info", android.content.Context.MODE_PRIVATE);
                // Only the four member keys are removed, and the token kept by AuthUtils stays.
                // The next checkLoginStatus therefore finds a token with no member fields and
                // shows the signed-out UI.
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("member_name");
                editor.remove("member_nick_name");
                editor.remove("member_avatar");
                editor.remove("member_mobile");
                editor.apply();
                e_2.o(TAG, "已清空过期的用户信息");
                // token无效，显示未登录UI
                requireActivity().runOnUiThread(new MineFragmentRunnable(this, 0));
                // Returning here skips the data branch and the error toast. The
                // MineFragmentRunnable posted just above runs on the UI thread.
                return;
            }
            
            // A reply that is not rejected but has no data object, such as an error body on a
            // non-200 status, goes to handleError with the server msg when there is one.
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                e_2.o(TAG, "后端返回的用户信息: " + data.toString());
                
                // 处理头像URL - 转换为完整URL
                String avatar = data.optString("memberAvatar", "");
                // The avatar is resolved to an absolute URL before it is saved, so
                // checkLoginStatus can load the cached value without reading base.url.
                String processedAvatar = resolveAvatarUrl(avatar);
                
                // 保存用户信息到SharedPreferences
                SharedPreferences sp = requireActivity().getSharedPreferences("login_info", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("member_name", data.optString("memberName", ""));
                editor.putString("member_nick_name", data.optString("memberNickName", ""));
                editor.putString("member_avatar", processedAvatar); // 使用处理后的头像URL
                editor.putString("member_mobile", data.optString("memberMobile", ""));
                // commit blocks until the write finishes and returns whether it succeeded, which
                // this worker thread can afford. The result is only logged.
                boolean saveResult = editor.commit();
                e_2.o(TAG, "写入SharedPreferences完成，commit结果: " + saveResult);
                
                // 更新data中的memberAvatar为完整URL
                JSONObject updatedData = new JSONObject(data.toString());
                updatedData.put("memberAvatar", processedAvatar);
                
                // This runs on the worker thread. requireActivity throws IllegalStateException if
                // the fragment was detached during the request. That lands in the catch, which
                // checks the fragment is still attached.
                requireActivity().runOnUiThread(() -> showLoginUI(updatedData));
            } else {
                e_2.o(TAG, "用户信息接口返回data为null");
                // data为null：保留当前登录状态的头部，只提示失败
                handleError(msg.isEmpty() ? "获取用户信息失败" : msg);
            }
            
        } catch (Exception e) {
            // handleError checks that the fragment is attached before posting, so a request that
            // outlives the fragment is logged without a toast.
            Log.e(TAG, "请求用户信息接口异常: " + e.getMessage(), e);
            // 异常时保留当前头部，只提示失败
            handleError("获取用户信息失败");
        }
    }

    /**
     * 根据数据库字段映射UI
     */
    private void showLoginUI(JSONObject data) {
        // Runs on the UI thread with the copy built in fetchMemberInfo. Each missing field falls
        // back to an empty string or 0, so a partial reply still renders, with zero counters and
        // hidden badges.
        String memberName = data.optString("memberName", "");
        String memberNickName = data.optString("memberNickName", "");
        String memberAvatar = data.optString("memberAvatar", "");
        String memberMobile = data.optString("memberMobile", "");
        // Uses the same masking as checkLoginStatus: an 11-character value keeps its first three
        // and last four characters around four asterisks, and any other length is shown as
        // decrypted.
        String realMobile = CipherUtils.decryptDefault(memberMobile);
        if (realMobile != null && realMobile.length() == 11) {
            realMobile = realMobile.substring(0, 3) + "****" + realMobile.substring(7);
        }
        String displayName = memberNickName;
        // The "null" test matches a JSON null, because optString returns the text "null" for it.
        // isEmpty catches that text as well.
        if (displayName == null || displayName.equals("null") || isEmpty(memberNickName)) {
            displayName = realMobile;
        }
        // 设置会员名
        tvMemberInfo.setText("会员名：" + memberName);
        tvMemberInfo.setVisibility(View.VISIBLE);
        // 头像为空时使用默认图片
        if (!isEmpty(memberAvatar)) {
            try {
                // 处理头像URL，转换为完整URL
                String avatarUrl = resolveAvatarUrl(memberAvatar);
                Glide.with(this)
                    .load(avatarUrl)
                    .placeholder(R.drawable.ic_finger)
                    .error(R.drawable.ic_finger)
                    .circleCrop()
                    .into(ivAvatar);
            } catch (Exception e) {
                ivAvatar.setImageResource(R.drawable.ic_finger);
            }
        } else {
            ivAvatar.setImageResource(R.drawable.ic_finger);
        }
        
        // 切换未登录/登录区域
        if (layoutUnlogin != null) layoutUnlogin.setVisibility(View.GONE);
        if (layoutLogin != null) layoutLogin.setVisibility(View.VISIBLE);
        
        // 显示设置按钮（登录状态显示）
        if (btnSetting != null) btnSetting.setVisibility(View.VISIBLE);
        
        // 设置登录状态下的文字
        if (tvUsernameLogin != null) tvUsernameLogin.setText(displayName);
        // 映射每个字段到UI
        int followStoreNum = data.optInt("followStoreNum", 0);
        int followProductNum = data.optInt("followProductNum", 0);
        int lookLogNum = data.optInt("lookLogNum", 0);

        // 订单角标
        int toPaidOrder = data.optInt("toPaidOrder", 0);
        int toDeliverOrder = data.optInt("toDeliverOrder", 0);
        int toReceivedOrder = data.optInt("toReceivedOrder", 0);
        int toEvaluateOrder = data.optInt("toEvaluateOrder", 0);
        int afterSaleNum = data.optInt("afterSaleNum", 0);

        tvFollowStore.setText("关注店铺(" + followStoreNum + ")");
        tvCollect.setText("我的收藏(" + followProductNum + ")");
        tvHistory.setText("我的足迹(" + lookLogNum + ")");

        // 更新订单角标数据
        updateBadge(tvWaitPayBadge, toPaidOrder);
        updateBadge(tvWaitDeliverBadge, toDeliverOrder);
        updateBadge(tvWaitReceiveBadge, toReceivedOrder);
        updateBadge(tvWaitCommentBadge, toEvaluateOrder);
        updateBadge(tvAfterSaleBadge, afterSaleNum);

        e_2.o(TAG, String.format("showLoginUI: 订单角标数据 - 待付款:%d, 待发货:%d, 待收货:%d, 待评价:%d, 售后:%d",
                toPaidOrder, toDeliverOrder, toReceivedOrder, toEvaluateOrder, afterSaleNum));
        
        // 读取其他数据（当前未显示）
        int shopPoint = data.optInt("shopPoint", 0);
        int couponNum = data.optInt("couponNum", 0);
        
        // 显示常用服务项（登录状态）
        llCoupon.setVisibility(View.VISIBLE);
        llMemberCard.setVisibility(View.VISIBLE);
        llInviteReward.setVisibility(View.VISIBLE);
        llBirthdayGift.setVisibility(View.VISIBLE);
        llPlatformRule.setVisibility(View.VISIBLE);
        llCustomerService.setVisibility(View.VISIBLE);
        e_2.o(TAG, "showLoginUI: 登录状态，显示常用服务项（与微信小程序一致）");
    }

    /**
     * 未登录/请登录时UI
     */
    void showUnLoginUI() {
        // 切换到未登录区域，显示登录和注册按钮
        if (layoutUnlogin != null) layoutUnlogin.setVisibility(View.VISIBLE);
        // The two header layouts and the settings button are null-checked, but the text, avatar,
        // counter, badge and row views are not, so those must exist. The method touches views, so
        // it must run on the UI thread after the view is created.
        if (layoutLogin != null) layoutLogin.setVisibility(View.GONE);
        
        // 隐藏设置按钮（未登录状态）
        if (btnSetting != null) btnSetting.setVisibility(View.GONE);
        
        // 恢复默认显示为“请登录”
        tvUsername.setText("请登录/注册您的账号");
        ivAvatar.setImageResource(R.drawable.ic_finger);
        tvFollowStore.setText("关注店铺(0)");
        tvCollect.setText("我的收藏(0)");
        tvHistory.setText("我的足迹(0)");
        
        // 订单角标显示为无
        tvWaitPayBadge.setVisibility(View.GONE);
        tvWaitDeliverBadge.setVisibility(View.GONE);
        tvWaitReceiveBadge.setVisibility(View.GONE);
        tvWaitCommentBadge.setVisibility(View.GONE);
        tvAfterSaleBadge.setVisibility(View.GONE);
        
        // 常用服务项显示所有项（未登录状态，与微信小程序一致）
        llCoupon.setVisibility(View.VISIBLE);
        llMemberCard.setVisibility(View.VISIBLE);
        llInviteReward.setVisibility(View.VISIBLE);
        llBirthdayGift.setVisibility(View.VISIBLE);
        llPlatformRule.setVisibility(View.VISIBLE);
        llCustomerService.setVisibility(View.VISIBLE);
        e_2.o(TAG, "showUnLoginUI: 未登录状态，常用服务模块显示所有项（与微信小程序一致）");
    }

    /**
     * 更新角标显示
     * @param badgeView 角标视图
     * @param count 数量
     */
    private void updateBadge(TextView badgeView, int count) {
        // A null view is ignored. For example, 0 or a negative count hides the badge, 15 shows
        // "15", and 120 shows "99+".
        if (badgeView == null) {
            return;
        }
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            if (count > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(String.valueOf(count));
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 测试角标显示功能
     * 用于验证角标数据绑定是否正确
     */
    private void testBadgeDisplay() {
        // The fixed counts exercise each branch of updateBadge. The 120 case shows the 99+ cap.
        e_2.o(TAG, "testBadgeDisplay: 开始测试角标显示功能");
        
        // 模拟订单数据
        updateBadge(tvWaitPayBadge, 3);        // 待付款 3单
        updateBadge(tvWaitDeliverBadge, 15);   // 待发货 15单
        updateBadge(tvWaitReceiveBadge, 2);    // 待收货 2单
        updateBadge(tvWaitCommentBadge, 120);  // 待评价 120单
        updateBadge(tvAfterSaleBadge, 1);      // 售后 1单
        
        e_2.o(TAG, "testBadgeDisplay: 角标测试数据已设置");
    }

    /**
     * 工具方法：判断字符串是否为空
     */
    private boolean isEmpty(String s) {
        // Null, text that is blank after trimming, and exactly "null" count as empty. " null "
        // with spaces is not trimmed for the last test, so it counts as non-empty.
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }
    
    /**
     * 检查登录状态 - 标准流程
     * @return 登录状态
     */
    private boolean isLoggedIn() {
        // Shares its name with the isLoggedIn field but asks AuthUtils again on each call. A
        // detached fragment returns false without asking.
        if (!isAdded()) {
            return false;
        }
        // 标准流程：仅根据本地token判断登录状态
        return AuthUtils.isLoggedIn(requireContext());
    }
    
    /**
     * 启动登录Activity
     * @param redirectToMine 是否跳转到Mine页面
     */
    private void launchLogin(boolean redirectToMine) {
        // The two modes differ only in the redirect extra. No flags are set, so login opens on top
        // of the current task.
        Intent intent = new Intent(requireContext(), LoginActivity.class);
        if (redirectToMine) {
            intent.putExtra("redirect", "mine");
        }
        startActivity(intent);
    }

    private AuthInfo getAuthInfo() {
        // Turns both a detached fragment and any exception from AuthUtils into null, the single
        // signal that fetchAndShowMemberInfo checks.
        if (!isAdded()) {
            return null;
        }
        try {
            return AuthUtils.getAuthInfo(requireContext());
        } catch (Exception e) {
            Log.e(TAG, "获取认证信息失败", e);
            return null;
        }
    }

    /**
     * Can be called from the worker thread. The log is written at once, and the toast is posted to
     * the UI thread only while an activity is still attached.
     */
    private void handleError(String message) {
        Log.e(TAG, message);
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            });
        }
    }
    
    /**
     * 处理头像URL，转换为完整URL
     * @param memberAvatar 原始头像URL
     * @return 处理后的完整头像URL
     */
    private String resolveAvatarUrl(String memberAvatar) {
        if (memberAvatar == null || memberAvatar.trim().isEmpty()) {
            return "";
        }
        
        // 如果已经是完整URL，直接返回
        if (memberAvatar.startsWith("http://") || memberAvatar.startsWith("https://")) {
            return memberAvatar;
        }
        
        // 如果是相对路径，拼接base.url
        try {
            String baseUrl = Config.getInstance().getEnvProperty("base.url");
            return baseUrl + memberAvatar;
        } catch (Exception e) {
            // If Config throws, the relative value is returned as it came in.
            Log.e(TAG, "resolveAvatarUrl error", e);
            return memberAvatar;
        }
    }
}
