package com.calnetec.markets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServer;

import com.calnetec.markets.utils.PrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the API stand-in once for the run, points the app's fixed hosts at it and gives every
 * test the shipped data and a fresh in-app broadcast bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start();
        }
        server.useAsProxy();
        server.reset();
        // Receivers of earlier tests' activities must not hear this test's broadcasts.
        Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // No Facebook session nor listeners from an earlier test's screens.
        Field trackers = com.facebook.ProfileTracker.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        ((java.util.List<?>) trackers.get(null)).clear();
        com.facebook.Profile.setCurrentProfile(null);
        com.facebook.AccessToken.setCurrentAccessToken(null);
        // A new process: nothing played yet, and FileProvider's roots are this run's storage.
        App.mCurrentModuler = 0;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // An installed app is signed; Robolectric's package has no signatures of its own.
        Application app = app();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock a frame on each turn (so layout passes happen), until the
     * condition holds; fails after 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() / 1_000_000 + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() / 1_000_000 > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the stand-in has answered n requests to path (and their callbacks ran). */
    protected static void waitForRequests(final String path, final int n) throws Exception {
        waitFor(() -> server.requests(path).size() >= n);
        Thread.sleep(50);
        waitFor(() -> true);
    }

    protected static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What a pull on the list ends in: the layout's handler starts the refresh. (The pull's own
     * scroll animation never ends on Robolectric's paused clock.)
     */
    protected static void pullToRefresh(PtrFrameLayout ptr) throws Exception {
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        PtrHandler h = (PtrHandler) handler.get(ptr);
        assertTrue(h.checkCanDoRefresh(ptr, ptr.getContentView(), ptr.getHeaderView()));
        h.onRefreshBegin(ptr);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shows(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The first TextView under root whose text is text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The on-screen row of list whose game_name is name (found after the list has laid out). */
    protected static View row(final ListView list, final String name) throws Exception {
        final View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView title = child.findViewById(R.id.game_name);
                if (title != null && name.contentEquals(title.getText()) && child.findViewById(R.id.processButton) != null) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Logs in at the stand-in and saves the profile as the login screen does. */
    protected static JsonObject loginAs(String user, String password) throws Exception {
        URL url = new URL("http://api.arcade-hub.example/v2/login?user=" + user + "&passwd="
                + com.calnetec.markets.utils.BaseUtils.md5(password));
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(url.openStream())) {
            data = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data");
        }
        Application app = app();
        PrefUtils.putInt(app, "uid", data.get("uid").getAsInt());
        for (String key : new String[]{"token", "email", "icon", "name", "nickname"}) {
            PrefUtils.putString(app, key, data.get(key).getAsString());
        }
        PrefUtils.putBoolean(app, "IsLogin", true);
        App.isLogin = true;
        return data;
    }
}
