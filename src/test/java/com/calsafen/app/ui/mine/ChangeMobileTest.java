/*
 * Walks the two-step mobile change: verify the bound number with an SMS code, then enter, verify
 * and save the new number. setUp opens AccountSecurityActivity, checks its figures for the
 * logged-in member and taps through to ChangeMobileActivity, which every test then drives. Codes
 * are never guessed: after each send the test reads the code the server stored in
 * MallState.smsCodes for that number. The member object is the one the server state holds, so a
 * saved change shows up directly in member.mobile.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.stub.MallState;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account security (nothing in the app opens it, so it is started directly) and change mobile. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileTest {

    /**
     * The number bound in place of the member's own; the second test also gives it to another
     * member to force the conflict dialog.
     */
    private static final String NEW_MOBILE = "13900139000";
    private MallState.Member member;
    private ChangeMobileActivity change;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        View root = security.getWindow().getDecorView();
        // The masked form keeps the first three and last four digits of the member's 13800138000.
        MineRun.waitText(root, R.id.tv_mobile, "138****8000");
        assertEquals("商城用户", MineRun.text(root, R.id.tv_nickname));
        assertEquals("未设置", MineRun.text(root, R.id.tv_pay_pwd));
        security.findViewById(R.id.item_mobile).performClick();
        change = AppRun.next(security, ChangeMobileActivity.class).get();
        MineRun.waitText(change.getWindow().getDecorView(), R.id.tv_old_mobile_tip, "使用已绑定手机号138****8000进行身份验证");
    }

    /**
     * Taps a send button, waits for the sent toast, then types the code the server recorded for
     * that mobile into the given field.
     */
    private void code(int button, String mobile, int field) {
        change.findViewById(button).performClick();
        assertTrue(AppRun.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) change.findViewById(field)).setText(MallState.get().smsCodes.get(mobile));
    }

    /**
     * Completes step 1 with the right code and waits for step 2 to become visible before filling
     * in the new number.
     */
    private void verifyOldAndEnterNew() {
        code(R.id.btn_get_old_sms_code, member.mobile, R.id.et_old_sms_code);
        change.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppRun.waitFor(() -> change.findViewById(R.id.step2_layout).getVisibility() == View.VISIBLE, 5000));
        ((EditText) change.findViewById(R.id.et_new_mobile)).setText(NEW_MOBILE);
        code(R.id.btn_get_new_sms_code, NEW_MOBILE, R.id.et_new_sms_code);
    }

    @Test
    public void oldMobileIsVerifiedAndTheNewOneBound() {
        Button send = change.findViewById(R.id.btn_get_old_sms_code);
        code(R.id.btn_get_old_sms_code, member.mobile, R.id.et_old_sms_code);
        assertFalse(send.isEnabled());
        // While the cooldown runs the button is disabled and shows a number of seconds followed by
        // s; after 61 s of looper time it is back to its label.
        assertTrue(send.getText().toString().matches("\\d+s"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", send.getText().toString());

        ((EditText) change.findViewById(R.id.et_old_sms_code)).setText("000000".equals(MallState.get().smsCodes.get(member.mobile)) ? "111111" : "000000");
        // The code typed is chosen to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        change.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A wrong code keeps step 2 hidden.
        assertEquals(View.GONE, change.findViewById(R.id.step2_layout).getVisibility());

        // The cooldown has ended, so the old number's send button works again for the second try.
        verifyOldAndEnterNew();
        change.findViewById(R.id.btn_save).performClick();
        assertTrue(AppRun.waitFor(() -> change.isFinishing(), 5000));
        assertEquals(NEW_MOBILE, member.mobile);
    }

    @Test
    public void numberBoundElsewhereIsUnboundAfterTheDialog() {
        MallState.Member other = new MallState.Member();
        other.mobile = NEW_MOBILE;
        MallState.get().members.add(other);
        verifyOldAndEnterNew();
        change.findViewById(R.id.btn_save).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("该手机号已被其他账号绑定"));
        // Until the dialog is confirmed the member keeps the old number.
        assertEquals("13800138000", member.mobile);
        MineRun.clickDialog(MineRun.POSITIVE);
        assertTrue(AppRun.waitFor(() -> change.isFinishing(), 5000));
        assertEquals(NEW_MOBILE, member.mobile);
        // Confirming moves the number: this member gets it and the other member's mobile is left
        // empty.
        assertEquals("", other.mobile);
    }

    @Test
    public void expiredLoginClosesTheScreen() {
        // Set after setUp, so the security and change screens loaded normally and only the next
        // request meets the expired token.
        member.token = "expired";
        change.findViewById(R.id.btn_get_old_sms_code).performClick();
        assertTrue(AppRun.waitFor(() -> change.isFinishing(), 5000));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
