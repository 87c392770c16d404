/*
 * Exercises the logged-in user centre, the web page screen, nickname and avatar editing, an
 * expired token and log out. userCentre and editUser both log in as player01 through loginAs
 * before building their activity. The assertions read back both the app's PrefUtils values and the
 * server's copy of the user, so each change is checked on both sides. userCentre also clears
 * queued starts after switching to the user tab, so nextActivity returns only what a test's own
 * clicks launch.
 */
package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnetec.markets.activity.EditUserActivity;
import com.calnetec.markets.activity.GameHistoryActivity;
import com.calnetec.markets.activity.WebViewActivity;
import com.calnetec.markets.fragment.HomeFragment;
import com.calnetec.markets.utils.PrefUtils;
import com.facebook.AccessToken;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.finalteam.rxgalleryfinal.GalleryPickActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-23: user centre, nickname, avatar, log out and the web page screen. */
public class UserCentreTest extends AppTestBase {

    private MainActivity userCentre() throws Exception {
        loginAs("player01", "secret01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_bottom_user);
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    @Test
    public void userCentreShowsTheProfileAndOpensHelpAboutHistoryAndEdit() throws Exception {
        MainActivity main = userCentre();
        // These three fields come from player01's record on the server.
        assertEquals("Player One", text(main, R.id.nick_name));
        assertEquals("player01", text(main, R.id.username));
        assertEquals("player01@example.com", text(main, R.id.email));

        // Help and About both open WebViewActivity, with the page's title and url as extras.
        click(main, R.id.help);
        Intent help = nextActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("Help", help.getStringExtra("title"));
        assertEquals("http://arcade-hub.example/qa/help.html", help.getStringExtra("url"));
        click(main, R.id.about);
        assertEquals("http://arcade-hub.example/qa/about.html", nextActivity().getStringExtra("url"));
        click(main, R.id.history);
        assertEquals(GameHistoryActivity.class.getName(), nextActivity().getComponent().getClassName());
        click(main, R.id.user_info);
        assertEquals(EditUserActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void webPageShowsItsTitleAndLoadsItsUrl() throws Exception {
        // The activity is built directly from an intent with both extras; the shadow WebView
        // records the last URL it was asked to load.
        Intent intent = new Intent(app(), WebViewActivity.class)
                .putExtra("title", "About").putExtra("url", "http://arcade-hub.example/qa/about.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("About", text(page, R.id.title));
        assertEquals("http://arcade-hub.example/qa/about.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        click(page, R.id.back_btn);
        assertTrue(page.isFinishing());
    }

    private EditUserActivity editUser() throws Exception {
        loginAs("player01", "secret01");
        return Robolectric.buildActivity(EditUserActivity.class).setup().get();
    }

    @Test
    public void nicknameOfTwoOrMoreCharactersIsSavedAtTheServer() throws Exception {
        // Done stays off while the nickname is unchanged or shorter than two characters, and the
        // tip shows below two.
        EditUserActivity edit = editUser();
        View done = edit.findViewById(R.id.done_submit);
        assertEquals("Player One", text(edit, R.id.edit_nick_name));
        assertFalse(done.isEnabled());
        type(edit.getWindow().getDecorView(), R.id.edit_nick_name, "Ab");
        assertTrue(done.isEnabled());
        // Deleting down to one character turns Done off again.
        ((TextView) edit.findViewById(R.id.edit_nick_name)).getEditableText().delete(1, 2);
        assertFalse(done.isEnabled());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ed_tv_tips).getVisibility());
        // A nickname that the server turns down: its message shows and the dialog closes.
        type(edit.getWindow().getDecorView(), R.id.edit_nick_name, "");
        done.performClick();
        waitForRequests("/v2/profile", 1);
        assertEquals("The nickname can't be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(edit.getWindow().getDecorView(), R.id.edit_nick_name, "Newbie");
        assertTrue(done.isEnabled());

        // Once saved, the new name is in the app's preferences and on the server, and Done is off
        // again because the text now matches the saved name.
        done.performClick();
        waitForRequests("/v2/profile", 2);
        waitFor(() -> "Newbie".equals(PrefUtils.getString(app(), "nickname")));
        assertEquals(edit.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Newbie", server.user("player01").get("nickname"));
        assertFalse(done.isEnabled());
    }

    @Test
    public void expiredTokenAsksToLogInAgain() throws Exception {
        EditUserActivity edit = editUser();
        // The saved token is replaced after login, so the next request carries a token the server
        // turns down. The app answers with re_login and keeps the old nickname on both sides.
        PrefUtils.putString(app(), "token", "expired-token");
        type(edit.getWindow().getDecorView(), R.id.edit_nick_name, "Newbie");
        click(edit, R.id.done_submit);
        waitForRequests("/v2/profile", 1);
        waitFor(() -> edit.getString(R.string.re_login).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Player One", PrefUtils.getString(app(), "nickname"));
        assertEquals("Player One", server.user("player01").get("nickname"));
    }

    @Test
    public void pickedAvatarIsUploadedAndKept() throws Exception {
        EditUserActivity edit = editUser();
        // Both permissions are granted up front so the picker opens without asking. An 800 x 600
        // JPEG serves as the picked picture.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(app().getFilesDir(), "me.jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        click(edit, R.id.user_icon);
        Intent gallery = nextActivity();
        assertEquals(GalleryPickActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, gallery).setup().get();
        // The gallery screen asks for an ACTION_PICK result, and the test feeds back a result
        // carrying the picture's file URI.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitForRequests("/v2/upload", 1);
        // The file field is a data URI: the part after the comma is MIME base64. Decoding it gives
        // the sent image, whose width equals its height, so 800 x 600 was cropped to a square.
        String file = server.requests("/v2/upload").get(0).get("file");
        assertTrue(file.startsWith("data:image/jpeg;base64,"));
        // The picture is cropped to the square that the avatar asks for.
        BufferedImage sent = ImageIO.read(new java.io.ByteArrayInputStream(
                java.util.Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1))));
        assertEquals(sent.getWidth(), sent.getHeight());
        // The server's stored path is kept in the preferences and on the user record, and the
        // local copy's path is saved under LoactionIconRes.
        waitFor(() -> "upload/1_1.jpg".equals(PrefUtils.getString(app(), "icon")));
        assertEquals("upload/1_1.jpg", server.user("player01").get("icon"));
        assertTrue(PrefUtils.getString(app(), "LoactionIconRes").endsWith(".jpg"));
    }

    @Test
    public void logOutAfterAConfirmClearsTheLoginAndShowsHome() throws Exception {
        MainActivity main = userCentre();
        // A Facebook access token is set so that log out can be seen clearing it as well.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "fb-1002", null));
        // Built while the MainActivity from userCentre still exists, so that activity can be
        // checked for Home after log out.
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        click(edit, R.id.login_out);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.login_out),
                ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> true);

        assertFalse(App.isLogin);
        assertFalse(PrefUtils.getBoolean(app(), "IsLogin"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(edit.isFinishing());
        // Any visible HomeFragment in the main activity's manager sets home.
        boolean home = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            home |= f instanceof HomeFragment && f.isVisible();
        }
        assertTrue(home);
    }
}
