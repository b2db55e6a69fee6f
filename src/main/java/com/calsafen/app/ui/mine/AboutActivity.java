/*
 * Builds the about screen, which has a back control, entries that open the user agreement and
 * privacy policy screens, and a long press on the privacy entry that opens a dialog to inspect or
 * change the stored privacy consent. Consent is read from and written to the prefs store of the
 * PrivacyPrefs instance fetched in onCreate, so every consent handler depends on onCreate having
 * run first. Public static methods take the activity explicitly and forward to the private
 * handlers, so listener objects outside the class can reach them. Dialog buttons use
 * AboutDialogListener with a numeric mode for each action.
 */
package com.calsafen.app.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import base.BaseActivity;
import com.bumptech.glide.e_2;
import privacy.PrivacyPrefs;

/**
 * 关于页面Activity
 */
public class AboutActivity extends BaseActivity {
    
    /**
     * Assigned in onCreate and null before that, so none of the consent handlers may run earlier.
     */
    private PrivacyPrefs privacyConsentManager;
    
    // 供点击监听器调用的静态入口
    public static void onUserAgreementClick(AboutActivity activity, View view) {
        activity.openUserAgreement(view);
    }
    
    public static void onPrivacyPolicyClick(AboutActivity activity, View view) {
        activity.openPrivacyPolicy(view);
    }
    
    public static void onConfirmRevokeClick(AboutActivity activity, DialogInterface dialog, int which) {
        activity.revokeConsent(dialog, which);
    }
    
    public static void onBackClick(AboutActivity activity, View view) {
        activity.goBack(view);
    }
    
    /**
     * Despite the click name, this forwards to clearConsentData, which wipes the whole consent
     * store rather than recording new consent.
     */
    public static void onReConsentClick(AboutActivity activity, DialogInterface dialog, int which) {
        activity.clearConsentData(dialog, which);
    }
    
    public static void onViewDetailsClick(AboutActivity activity, DialogInterface dialog, int which) {
        activity.viewDetails(dialog, which);
    }
    
    /**
     * Forwards to revokeConsentFromSettings, which only opens the confirmation dialog; the stored
     * flags are not touched here.
     */
    public static void onRevokeClick(AboutActivity activity, DialogInterface dialog, int which) {
        activity.revokeConsentFromSettings(dialog, which);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        
        // 初始化隐私同意管理器
        privacyConsentManager = PrivacyPrefs.getInstance(this);
        
        // 设置返回按钮点击事件
        View btnBack = findViewById(2131296658);
        // Each control gets its own listener mode (0 for back, 1 for privacy policy, 2 for user
        // agreement).
        btnBack.setOnClickListener(new AboutClickListener(this, 0));
        
        // 设置隐私政策点击事件
        View layoutPrivacyPolicy = findViewById(2131296652);
        layoutPrivacyPolicy.setOnClickListener(new AboutClickListener(this, 1));
        
        // 设置隐私政策长按事件 - 显示隐私设置
        layoutPrivacyPolicy.setOnLongClickListener(view -> onPrivacySettingsLongClick(view));
        
        // 设置用户协议点击事件
        View layoutUserAgreement = findViewById(2131296653);
        layoutUserAgreement.setOnClickListener(new AboutClickListener(this, 2));
    }
    
    /**
     * 返回按钮点击事件
     */
    private void goBack(View view) {
        // Goes through the back-pressed dispatcher so registered back callbacks get a chance to
        // handle it, instead of finishing directly.
        getOnBackPressedDispatcher().onBackPressed();
    }
    
    /**
     * 用户协议点击事件
     */
    private void openUserAgreement(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }
    
    /**
     * 隐私政策点击事件
     */
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }
    
    /**
     * 隐私政策长按事件 - 显示隐私设置对话框
     */
    private boolean onPrivacySettingsLongClick(View view) {
        showPrivacySettingsDialog();
        return true; // 表示事件已被消费
    }
    
    /**
     * 显示隐私设置对话框
     */
    private void showPrivacySettingsDialog() {
        // 获取当前同意状态
        boolean isConsentGiven = privacyConsentManager.prefs.getBoolean("consent_accepted", false);
        // Missing keys fall back to false and 0, so a store with no consent shows 未同意 and version
        // 0.
        int consentVersion = privacyConsentManager.prefs.getInt("consent_version", 0);
        
        // For example, consent stored at version 3 gives 已同意 on the first line and 版本：3 on the
        // second.
        String message = String.format("当前隐私政策状态：%s\n版本：%d\n\n您可以选择以下操作：",
                isConsentGiven ? "已同意" : "未同意", consentVersion);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("隐私设置");
        builder.setMessage(message);
        
        // The positive button depends on the stored flag: revoke (mode 0) when consent is
        // recorded, re-consent (mode 1) otherwise.
        if (privacyConsentManager.prefs.getBoolean("consent_accepted", false)) {
            builder.setPositiveButton("撤回同意", new AboutDialogListener(this, 0));
        } else {
            builder.setPositiveButton("重新同意", new AboutDialogListener(this, 1));
        }
        
        AboutDialogListener detailsListener = new AboutDialogListener(this, 2);
        builder.setNeutralButton("查看详情", detailsListener);
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    /**
     * 从设置中撤回同意
     */
    private void revokeConsentFromSettings(DialogInterface dialog, int which) {
        // Only shows the confirmation dialog; its confirm button is wired to AboutDialogListener
        // mode 3.
        showRevokeConsentDialog();
    }
    
    /**
     * 重新同意：清除所有同意数据
     */
    private void clearConsentData(DialogInterface dialog, int which) {
        // clear() removes every key in this store, not only the consent keys, and apply() writes
        // asynchronously.
        privacyConsentManager.prefs.edit().clear().apply();
        e_2.o("PrivacyConsentManager", "clearAllData: 清除所有隐私同意数据");
        // Nothing restarts the app here; the toast only asks the user to.
        Toast.makeText(this, "请重新启动应用以重新同意隐私政策", Toast.LENGTH_LONG).show();
    }
    
    /**
     * 查看隐私政策详情
     */
    private void viewDetails(DialogInterface dialog, int which) {
        // Opens the same screen as openPrivacyPolicy.
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }
    
    /**
     * 撤回同意
     */
    private void revokeConsent(DialogInterface dialog, int which) {
        // 清除同意状态
        privacyConsentManager.prefs.edit()
            .putBoolean("consent_accepted", false)
            .putInt("consent_version", 0)
            .putLong("consent_timestamp", 0L)
            .apply();
        
        // The edit above resets the three keys to false, 0 and 0, the same defaults
        // showPrivacySettingsDialog falls back to, so afterwards it reports 未同意 and version 0.
        e_2.o("PrivacyConsentManager", "revokeConsent: 用户撤回隐私政策同意");
        
        // 提示用户
        Toast.makeText(this, "已撤回隐私政策同意，请重新启动应用生效", Toast.LENGTH_LONG).show();
    }
    
    /**
     * 显示撤回同意确认对话框
     */
    private void showRevokeConsentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("撤回隐私政策同意");
        builder.setMessage("撤回同意后，部分功能将受到限制，包括：\n\n" +
                           "• 个性化推荐功能\n" +
                           "• 数据统计分析\n" +
                           "• 广告个性化\n" +
                           "• 其他需要数据采集的功能\n\n" +
                           "您确定要撤回同意吗？");
        builder.setPositiveButton("确定撤回", new AboutDialogListener(this, 3));
        // Only the confirm button acts; Cancel has a null listener and just dismisses.
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
