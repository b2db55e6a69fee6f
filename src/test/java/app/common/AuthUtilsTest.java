/*
 * Checks the stored login through AuthUtils. A saved token, random and refresh token read back and
 * count as logged in, and clearing removes them. An empty random, or stored text that is not JSON,
 * both read as no login. AppRun.server first drops the cached preferences, and the built
 * LoginActivity serves only as the Context.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calsafen.app.AppRun;
import com.calsafen.app.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stored login: saved by the login screen, read by every request, cleared on logout. */
@RunWith(RobolectricTestRunner.class)
public class AuthUtilsTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        AppRun.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void savedLoginIsReadBackAndCleared() {
        AuthUtils.saveAuthInfo(login, "tok3n", "r4nd", "refr3sh");
        AuthInfo info = AuthUtils.getAuthInfo(login);
        assertEquals("tok3n", info.accessToken);
        assertEquals("r4nd", info.random);
        assertTrue(AuthUtils.isLoggedIn(login));

        AuthUtils.clearAuthInfo(login);
        assertNull(AuthUtils.getAuthInfo(login));
        assertFalse(AuthUtils.isLoggedIn(login));
    }

    @Test
    public void loginWithoutRandomCountsAsLoggedOut() {
        // The empty random alone makes getAuthInfo return null, even though the token and the
        // refresh token are present.
        AuthUtils.saveAuthInfo(login, "tok3n", "", "refr3sh");
        assertNull(AuthUtils.getAuthInfo(login));
        assertFalse(AuthUtils.isLoggedIn(login));
    }

    @Test
    public void malformedStoredLoginIsIgnored() {
        // Writes straight to the preferences file and key that AuthUtils reads, bypassing
        // saveAuthInfo; commit writes synchronously, so the read below sees it.
        login.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
                .putString("authInfo", "{not json").commit();
        assertNull(AuthUtils.getAuthInfo(login));
    }
}
