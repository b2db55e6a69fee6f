/*
 * Shared harness for the tests. server() runs first in each test: it starts the stub, resets its
 * data and clears the app's static singletons, and login() can then store a session the way the
 * login screen does. The loop helpers step the main looper clock 1 ms at a time while real threads
 * deliver network answers, and check a condition roughly every 20 ms of wall time. next() turns an
 * activity's recorded start intent into a running activity. texts() and screenshot() read what a
 * screen shows.
 */
package com.calsafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.AuthUtils;

import com.calsafen.app.api.RetrofitClient;
import com.calsafen.app.config.Config;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import privacy.PrivacyPrefs;

/** Test helpers: the stub server, settling the main looper and the network, reading the screen. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stub server with a fresh state and drops the app's static state of a former test. */
    public static void server() {
        MallServer.start();
        // Reset on every call, so each test starts from the seeded data rather than what a former
        // test left behind.
        MallState.reset();
        // Must run before any Retrofit class is used in this sandbox; see androidRetrofit.
        androidRetrofit();
        Config.getInstance().init(RuntimeEnvironment.getApplication());
        // Drops the cached preferences object, which as a static would otherwise outlive the
        // former test's application.
        AuthUtils.preferences = null;
        RetrofitClient.clearInstance();
        // The private static field instance is cleared by reflection, so a PrivacyPrefs singleton
        // built in a former test, and the consent it holds, is not reused.
        try {
            Field instance = PrivacyPrefs.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving stale state
            // behind.
            throw new AssertionError(e);
        }
    }

    /**
     * Retrofit answers on the main thread only on Android, which it tells by java.vm.name; this host
     * is a JVM, so its platform is made up here as on a phone (once per sandbox).
     */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initialising the class here runs Platform's static initializer while the property
            // reads Dalvik. The finally puts the real value back for everything else.
            Class.forName("retrofit2.Platform", true, AppRun.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Signs the stub's seeded member in and stores the login as the login screen does (the login
     * screen itself is tested in LoginTest). Returns the member.
     */
    public static MallState.Member login() {
        MallState state = MallState.get();
        MallState.Member member = state.members.get(0);
        // Registers the session on the stub first; the same three values are then written under
        // the keys access_token, random and refresh_token, the JSON that AuthUtils parses.
        state.login(member);
        try {
            JSONObject auth = new JSONObject();
            auth.put("access_token", member.token);
            auth.put("random", member.random);
            auth.put("refresh_token", member.refreshToken);
            // commit, not apply, so the login is on disk before the caller starts any activity.
            RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE)
                    .edit().putString("authInfo", auth.toString()).commit();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return member;
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads). A
     * condition that throws does not hold yet. On a loaded machine answers come late, so it waits
     * at least 15 s before it gives up.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Example: waitFor(c, 5000) still waits up to 15000 ms, while a 30000 ms timeout is kept
        // as given.
        return loop(condition, Math.max(timeoutMs, 15000));
    }

    /** Runs r with base.url pointing at a closed port of this machine, so every call to it fails. */
    public static void withDeadServer(Runnable r) {
        Properties p;
        try {
            // Config keeps its settings in a private static Properties. Changing that shared
            // object in place affects every reader until the finally restores it.
            Field f = Config.class.getDeclaredField("properties");
            f.setAccessible(true);
            p = (Properties) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        String base = p.getProperty("base.url");
        p.setProperty("base.url", "http://127.0.0.1:1");
        try {
            r.run();
        } finally {
            // Runs even when r throws an AssertionError, so later tests reach the stub again.
            p.setProperty("base.url", base);
        }
    }

    /** Lets the main looper and the network run for a while. */
    public static void settle(long ms) {
        // A condition that never holds makes loop use the whole time and return false.
        loop(() -> false, ms);
    }

    private static boolean loop(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, apart from the looper clock. A 15000 ms wait makes at
        // most about 750 rounds of 20 ms sleeps, so the looper clock moves by under a second and
        // timers of seconds never fire here.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // a millisecond of the main looper's clock a round, so that pending frames (layout of a
            // changed list) come due; timers of seconds stay far off
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            try {
                // Checked after idling, so work that a network callback posted is run before each
                // check.
                if (condition.getAsBoolean()) return true;
            } catch (RuntimeException notYet) {
                // e.g. a list that is still empty
            }
            // Tested after the condition, so a condition that holds at the deadline still returns
            // true.
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports that the condition did
                // not hold.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The body of a page the stub server serves (an answer other than 2xx throws). */
    public static String page(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Decoded as UTF-8, whatever charset the response declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the activity the given one started last, as the system would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so a second call finds the start
        // after it; callers that need the intent again peek it first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Precondition: the started intent names an explicit component; a null intent or another
        // class fails with the intent in the message.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // The recorded intent is passed on with its extras, so the new activity reads what its
        // opener put in.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown also requires every ancestor to be visible, so a hidden container drops its
        // whole subtree. The walk is depth-first, parent before children in index order, and empty
        // texts are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has a size of 0, and createBitmap rejects 0, so each side is
        // at least 1 pixel.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // throws instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
