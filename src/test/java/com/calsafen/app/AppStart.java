/*
 * A runner rather than an assertion test. It starts MainActivity on the stub, lets it settle and
 * dumps what the screen shows. If MainActivity asked for the privacy page, that page is started
 * and dumped too.
 */
package com.calsafen.app;

import android.app.Activity;
import android.content.Intent;

import com.calsafen.app.ui.mine.PrivacyPolicyActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app's MainActivity against the stub server, prints the
 * visible texts of each screen it opens and writes PNGs of them under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.server();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(3000);
        show("MainActivity", main);
        // Peeked rather than taken, so that AppRun.next can still consume the same intent below.
        Intent next = shadowOf(main).peekNextStartedActivity();
        // Without this check, AppRun.next would throw when MainActivity started nothing or started
        // another screen.
        if (next != null && PrivacyPolicyActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity privacy = AppRun.next(main, PrivacyPolicyActivity.class).get();
            AppRun.settle(2000);
            show("PrivacyPolicyActivity", privacy);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name);
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory and named by the label, so a second run
        // overwrites the files.
        File png = new File("target/start/" + name + ".png");
        AppRun.screenshot(activity, png);
        System.out.println("  (screen: " + png.getPath() + ")");
    }
}
