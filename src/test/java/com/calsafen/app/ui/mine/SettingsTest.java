/*
 * Reaches SettingActivity through the logged-in mine tab's setting button, then checks each row's
 * target screen, the back button, logout, and the about screen's long-press consent dialog. setUp
 * keeps the settings screen in a field for every test.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import app.common.AuthUtils;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.address.AddressListActivity;
import com.calsafen.app.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import privacy.PrivacyPrefs;

/** Settings, opened from the mine tab, and the about screen with the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingActivity settings;

    @Before
    public void setUp() {
        AppRun.server();
        AppRun.login();
        MainActivity[] main = new MainActivity[1];
        View root = MineRun.openMineTab(main).requireView();
        MineRun.waitText(root, R.id.tv_username_login, "商城用户");
        root.findViewById(R.id.btn_setting).performClick();
        settings = AppRun.next(main[0], SettingActivity.class).get();
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Rows and expected screens pair up by index; each click's intent is taken off the
        // started-activity queue.
        int[] rows = {R.id.item_collect, R.id.item_history, R.id.item_about, R.id.item_address};
        Class<?>[] screens = {CollectActivity.class, HistoryActivity.class, AboutActivity.class, AddressListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backClosesTheSettings() {
        settings.findViewById(R.id.btn_back).performClick();
        // The back button finishes the settings activity.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() {
        settings.findViewById(R.id.btn_logout).performClick();
        // The stored login is already cleared before the login screen sends any result.
        assertFalse(AuthUtils.isLoggedIn(settings));
        ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(login.intent.getBooleanExtra("from_setting", false));
        // An OK result from the login started with from_setting finishes the settings screen; the
        // result carries no data.
        shadowOf(settings).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutOpensAgreementsAndTheConsentDialogRevokesAndReconsents() {
        settings.findViewById(R.id.item_about).performClick();
        AboutActivity about = AppRun.next(settings, AboutActivity.class).get();
        about.findViewById(R.id.item_privacy_policy).performClick();
        AppRun.next(about, PrivacyPolicyActivity.class);
        about.findViewById(R.id.item_user_agreement).performClick();
        AppRun.next(about, UserAgreementActivity.class);

        PrivacyPrefs prefs = PrivacyPrefs.getInstance(about);
        // consent_accepted is true at this point.
        assertTrue(prefs.prefs.getBoolean("consent_accepted", false));
        about.findViewById(R.id.item_privacy_policy).performLongClick();
        // The neutral button of the long-press dialog opens the privacy policy.
        MineRun.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        AppRun.next(about, PrivacyPolicyActivity.class);

        about.findViewById(R.id.item_privacy_policy).performLongClick();
        // Revoking takes two positive clicks, the second one confirming; consent_accepted then
        // becomes false and the toast asks for a restart.
        MineRun.clickDialog(MineRun.POSITIVE);
        MineRun.clickDialog(MineRun.POSITIVE);
        assertFalse(prefs.prefs.getBoolean("consent_accepted", true));
        assertEquals("已撤回隐私政策同意，请重新启动应用生效", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.item_privacy_policy).performLongClick();
        // With consent already revoked, one positive click removes the key altogether, so the
        // privacy dialog is due again.
        MineRun.clickDialog(MineRun.POSITIVE);
        assertFalse(prefs.prefs.contains("consent_accepted"));
        assertTrue(prefs.shouldShowPrivacyDialog());
    }
}
