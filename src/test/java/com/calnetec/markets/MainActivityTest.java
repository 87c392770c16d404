/*
 * Covers MainActivity's start-up, bottom tabs, back key and update check. start builds a fresh,
 * resumed MainActivity each time, and visible reports whether any fragment of a class is both in
 * the manager and visible, which is how tab switches are checked. Reporting the device to /v2/init
 * waits on the phone-state answer given through PermissionActivity. Whether the update dialog
 * appears depends on the versionCode and isUpdate values in the server's settings.
 */
package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calnetec.markets.activity.LoginRegisterActivity;
import com.calnetec.markets.fragment.CategoryFragment;
import com.calnetec.markets.fragment.HomeFragment;
import com.calnetec.markets.fragment.UserCenterFragment;
import com.github.dfqin.grantor.PermissionActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: start, tabs and back, update check. */
public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Several tab fragments can sit in the manager at once, so each one is checked and only a
     * visible fragment of the class counts.
     */
    private static boolean visible(MainActivity activity, Class<?> page) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startOpensHomeAndReportsTheDeviceOnceThePermissionIsAnswered() throws Exception {
        MainActivity activity = start();
        assertTrue(visible(activity, HomeFragment.class));
        assertTrue(((RadioButton) activity.findViewById(R.id.main_bottom_home)).isChecked());
        final ListView list = activity.findViewById(R.id.list);
        // More than two adapter entries are taken as the sign that games have arrived.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // Nothing is reported before the phone-state question is answered.
        assertTrue(server.requests("/v2/init").isEmpty());
        Intent ask = nextActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        // The permission activity is built from the intent MainActivity started. The grant is
        // applied to the shadow before the result callback, so the permission is really held when
        // the callback reports it.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        permission.onRequestPermissionsResult(64, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        waitForRequests("/v2/init", 1);
        Map<String, String> init = server.requests("/v2/init").get(0);
        assertEquals("Android", init.get("os_flag"));
        assertEquals("1", init.get("app_version"));
        // The resolution is sent as width x height in digits, for example "720x1280".
        assertTrue(init.get("resolution").matches("\\d+x\\d+"));
    }

    @Test
    public void tabsSwitchPagesAndBackReturnsHomeThenExits() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.main_bottom_category);
        assertTrue(visible(activity, CategoryFragment.class));
        assertFalse(visible(activity, HomeFragment.class));

        // Back on another tab goes Home, not out.
        back(activity);
        assertTrue(visible(activity, HomeFragment.class));
        assertFalse(activity.isFinishing());
        // Other keys, such as the volume, go on to the system.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // The user centre asks for a login first.
        shadowOf(app()).clearNextStartedActivities();
        click(activity, R.id.main_bottom_user);
        assertEquals(LoginRegisterActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(visible(activity, UserCenterFragment.class));

        // Home: the first back warns, the second within 2 s exits.
        click(activity, R.id.main_bottom_home);
        // Both back presses run at once, well inside the 2 s window, so the second one finishes
        // the activity.
        back(activity);
        assertEquals(activity.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerServerVersionOffersTheApkToTheDownloadManager() throws Exception {
        MainActivity activity = start();
        waitForRequests("/v2/online/update", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_ok).performClick();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        assertEquals(server.settings().get("apkUrl").getAsString(),
                shadowOf(shadow.getRequest(0)).getUri().toString());
    }

    @Test
    public void noUpdateDialogForTheSameVersionOrWithoutTheFlag() throws Exception {
        // The settings object is changed in place, so later requests see the change. versionCode 1
        // equals the app version "1" reported at init, so no dialog shows; versionCode 3 with
        // isUpdate 0 shows none either. The second start makes the cumulative update count 2.
        server.settings().addProperty("versionCode", 1);
        start();
        waitForRequests("/v2/online/update", 1);
        assertNull(ShadowDialog.getLatestDialog());

        server.settings().addProperty("versionCode", 3);
        server.settings().addProperty("isUpdate", 0);
        start();
        waitForRequests("/v2/online/update", 2);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
