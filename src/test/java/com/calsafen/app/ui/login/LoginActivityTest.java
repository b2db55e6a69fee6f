/*
 * Drives LoginActivity as opened from the mine tab of MainActivity, checking its toasts and the
 * login it stores. setUp opens the screen and waits until the server in MallState holds the
 * captcha the screen asked for. The tests then type into the fields and read the right captcha and
 * SMS code back from MallState. toastAfter clears ShadowToast before each tap, so each text it
 * returns answers that tap alone.
 */
package com.calsafen.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.common.AuthUtils;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.stub.MallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import privacy.PrivacyPrefs;

/** Logging in from the mine tab: captcha, SMS code, login, member info. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13900001111";

    private LoginActivity login;

    @Before
    public void setUp() {
        AppRun.server();
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consent is stored first so MainActivity opens to its tabs; the login button exists only
        // on the mine tab.
        main.bottomNavigation.findViewById(R.id.nav_mine).performClick();
        AppRun.settle(200);
        main.findViewById(R.id.btn_login).performClick();
        login = AppRun.next(main, LoginActivity.class).get();
        assertTrue(AppRun.waitFor(() -> !MallState.get().captchas.isEmpty(), 5000));
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Returns null if no toast appears within 5 seconds, which then fails the caller's equality
     * check.
     */
    private String toastAfter(int button) {
        ShadowToast.reset();
        login.findViewById(button).performClick();
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String captcha() {
        // Picks the first value of the server's captcha map, which is the right answer while the
        // screen has asked for a single captcha.
        return MallState.get().captchas.values().iterator().next();
    }

    @Test
    public void rightCaptchaAndSmsCodeLogInAndReturnToMine() {
        type(R.id.et_phone, PHONE);
        type(R.id.et_captcha, captcha());
        assertEquals("验证码已发送", toastAfter(R.id.btn_get_code));
        type(R.id.et_sms_code, MallState.get().smsCodes.get(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppRun.waitFor(login::isFinishing, 5000));

        MallState.Member member = MallState.get().memberByMobile(PHONE);
        // Success stores the token in AuthUtils and the member name under login_info, and sends
        // the user back to MainActivity with the mine tab selected.
        assertEquals(member.token, AuthUtils.getAuthInfo(login).accessToken);
        assertEquals(member.memberName, login.getSharedPreferences("login_info", 0).getString("member_name", ""));
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals("mine", back.getStringExtra("selected_tab"));
    }

    @Test
    public void wrongOrEmptyInputIsRefused() {
        // Checks run in order: phone missing, phone format, captcha missing, captcha wrong, then
        // SMS code missing, each with its own toast.
        assertEquals("请输入手机号", toastAfter(R.id.btn_get_code));
        type(R.id.et_phone, "1390000");
        assertEquals("手机号格式错误", toastAfter(R.id.btn_login));
        type(R.id.et_phone, PHONE);
        assertEquals("请输入图形验证码", toastAfter(R.id.btn_get_code));
        type(R.id.et_captcha, "x" + captcha());
        assertEquals("图形验证码错误", toastAfter(R.id.btn_get_code));
        assertEquals("请输入短信验证码", toastAfter(R.id.btn_login));

        // a wrong captcha is used up: the screen loads a new one
        assertTrue(AppRun.waitFor(() -> !MallState.get().captchas.isEmpty(), 5000));
        AppRun.settle(300);
        type(R.id.et_captcha, captcha());
        assertEquals("验证码已发送", toastAfter(R.id.btn_get_code));
        // Chooses a code sure to differ from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(R.id.et_sms_code, "000000".equals(MallState.get().smsCodes.get(PHONE)) ? "111111" : "000000");
        assertEquals("短信验证码错误", toastAfter(R.id.btn_login));
        assertFalse(AuthUtils.isLoggedIn(login));
    }
}
