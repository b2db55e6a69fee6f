/*
 * Shared helpers for the mine-area tests: starting MainActivity on the mine tab, reading and
 * waiting for TextView text, and pressing buttons of the latest dialog. openMineTab records
 * privacy consent before building MainActivity so it shows the tab rather than the privacy screen,
 * and hands the activity back through a one-element array while returning the fragment.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import privacy.PrivacyPrefs;

/** Test helpers of the mine area: the mine tab as MainActivity shows it, and the dialogs it opens. */
final class MineRun {

    private MineRun() {
    }

    /** Starts the app (privacy already accepted), taps the mine tab and waits for its header. */
    static MineFragment openMineTab(MainActivity[] main) {
        // Consent comes first; without it MainActivity opens PrivacyPolicyActivity at start, as
        // AgreementTest relies on.
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main[0].findViewById(R.id.bottom_navigation);
        nav.findViewById(R.id.nav_mine).performClick();
        NavHostFragment host = (NavHostFragment) main[0].getSupportFragmentManager().findFragmentById(R.id.nav_host_mine);
        // Once the tab is selected, the mine fragment is the first child of the mine nav host.
        MineFragment mine = (MineFragment) host.getChildFragmentManager().getFragments().get(0);
        // Gives the fragment's header load time to settle before callers read it.
        AppRun.settle(300);
        return mine;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the view with the id shows the text. */
    static void waitText(View root, int id, String text) {
        // Fails with the expected and current text when the view has not shown the text within 5
        // s.
        assertTrue("expected " + text + " but was " + text(root, id),
                AppRun.waitFor(() -> text.equals(text(root, id)), 5000));
    }

    /** Clicks a button of the latest appcompat alert dialog. */
    static void clickDialog(int which) {
        // The latest dialog must be an appcompat AlertDialog; the cast fails for any other kind.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        AppRun.settle(100);
    }

    static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
}
