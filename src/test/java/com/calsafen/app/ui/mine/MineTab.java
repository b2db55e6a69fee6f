/*
 * Drives the app the way a user reaches the mine tab's screens. start() records privacy consent,
 * builds MainActivity, taps the bottom nav's mine button and then the given entry, and returns the
 * controller of the activity that entry started; open() only unwraps it. rows(), tap() and
 * scrollTo() work on a RecyclerView's attached children, so they see only the rows that are laid
 * out, not every adapter item.
 */
package com.calsafen.app.ui.mine;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import privacy.PrivacyPrefs;

/** Test helpers: the program's start with the mine tab shown, and the rows of a list. */
public final class MineTab {

    private MineTab() {
    }

    /** Starts MainActivity (privacy consented), shows the mine tab, taps its entry and opens the screen it starts. */
    public static <T extends Activity> T open(int entryId, Class<T> type) {
        return start(entryId, type).get();
    }

    /** As {@link #open}, giving the screen's controller (to pause and resume it). */
    public static <T extends Activity> ActivityController<T> start(int entryId, Class<T> type) {
        // Consent has to be stored before MainActivity is built, because setup() runs the
        // activity's create, start and resume in one call.
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_mine).performClick();
        AppRun.settle(200);
        main.findViewById(entryId).performClick();
        AppRun.settle(100);
        return AppRun.next(main, type);
    }

    /** The visible texts of each row of the list. */
    public static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        // getChildCount counts attached views only, so rows scrolled off screen are missing from
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(AppRun.texts(list.getChildAt(i)));
        return rows;
    }

    /** Taps the first row showing the text. */
    public static void tap(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).contains(text)) {
                row.performClick();
                AppRun.settle(100);
                return;
            }
        }
        // Fails the test when no attached row shows the text, even if the adapter holds that row
        // off screen.
        throw new AssertionError(text + " not in the list");
    }

    /** Scrolls to the last row and waits until the list holds the count. */
    public static boolean scrollTo(RecyclerView list, int count) {
        // Jumping to the last position and then scrolling far past it reaches the list's end,
        // after which the next page can arrive; in the points mall tests the count goes from 10 to
        // 12.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.settle(50);
        list.scrollBy(0, 100000);
        // Returns false instead of throwing when the count is not reached within the 5000 bound,
        // so callers assert on the result.
        return AppRun.waitFor(() -> list.getAdapter().getItemCount() == count, 5000);
    }
}
