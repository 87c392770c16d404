/*
 * Robolectric tests that drive the login and registration screens through their buttons and
 * fields. They check the requests the test server receives, the toasts shown, and what ends up in
 * preferences and App's login flag. Helpers open LoginRegisterActivity, find the fragment shown
 * now, click through to a page and wait for it, then fill in and submit the forms. type, click,
 * back, nextActivity, waitFor, waitForRequests, server and app come from AppTestBase. The Facebook
 * tests start sign-in by setting the current Profile.
 */
package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calnetec.markets.activity.LoginRegisterActivity;
import com.calnetec.markets.activity.SearchActivity;
import com.calnetec.markets.activity.WebViewActivity;
import com.calnetec.markets.fragment.ForgetPswdFragment;
import com.calnetec.markets.fragment.LoginFragment;
import com.calnetec.markets.fragment.LoginRegisterFragment;
import com.calnetec.markets.fragment.RegisterFragment;
import com.calnetec.markets.fragment.UserCenterFragment;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.PrefUtils;
import com.facebook.Profile;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-18: login, register, forgotten password and Facebook login, with their field rules. */
public class AccountTest extends AppTestBase {

    /**
     * Kept so a test can drive the activity lifecycle, as the forgotten-password test does when it
     * destroys the screen during a request.
     */
    private ActivityController<LoginRegisterActivity> controller;
    private LoginRegisterActivity activity;

    private void open() {
        controller = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        activity = controller.get();
    }

    /** The page the screen shows now. */
    private Fragment page() {
        // If several fragments are visible, the last one in the manager's list is taken; null when
        // none is.
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = f;
            }
        }
        return shown;
    }

    private View go(int buttonId, Class<? extends Fragment> expected) throws Exception {
        // Clicks on the page shown now, then waits, because the switch to the expected fragment is
        // not immediate.
        page().getView().findViewById(buttonId).performClick();
        waitFor(() -> expected.isInstance(page()));
        return page().getView();
    }

    private void submit(View form, int buttonId) {
        form.findViewById(buttonId).performClick();
    }

    private static String toast() throws Exception {
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    private void login(View form, String user, String password) throws Exception {
        type(form, R.id.et_username, user);
        type(form, R.id.et_password, password);
        submit(form, R.id.user_logining);
    }

    @Test
    public void loginSavesTheProfileAndShowsTheUserCentre() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the user tab starts another activity; its intent is captured and used to build
        // LoginRegisterActivity.
        click(main, R.id.main_bottom_user);
        Intent intent = nextActivity();
        activity = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
        View form = go(R.id.user_login, LoginFragment.class);
        login(form, "player01", "secret01");
        waitForRequests("/v2/login", 1);
        // The password is sent as the MD5 hex of what was typed, not as typed.
        assertEquals(BaseUtils.md5("secret01"), server.requests("/v2/login").get(0).get("passwd"));
        // The test server records the HTTP method of each request, and it must be POST.
        assertEquals("POST", server.requests("/v2/login").get(0).get("_method"));
        // A successful login closes the login screen and stores the login flag, email, uid and a
        // token. The expected values are those of player01's account on the test server.
        assertTrue(activity.isFinishing());
        assertTrue(App.isLogin);
        assertTrue(PrefUtils.getBoolean(app(), "IsLogin"));
        assertEquals("player01@example.com", PrefUtils.getString(app(), "email"));
        assertEquals(1, PrefUtils.getInt(app(), "uid"));
        assertFalse(PrefUtils.getString(app(), "token").isEmpty());
        // Waits until the container holds a fragment, then requires the visible one to be the user
        // centre, showing the username.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        boolean userCentre = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            userCentre |= f instanceof UserCenterFragment && f.isVisible();
        }
        assertTrue(userCentre);
        assertEquals("player01", ((TextView) main.findViewById(R.id.username)).getText().toString());

        // Later requests go through the app's HTTP client, with its cache, too.
        int cached = App.defaultOkHttpClient().cache().requestCount();
        // Opening search sends a hot-list request; a rising cache request count shows it went
        // through the shared client.
        Robolectric.buildActivity(SearchActivity.class).setup();
        waitForRequests("/v2/search/hot", 1);
        assertTrue(App.defaultOkHttpClient().cache().requestCount() > cached);
    }

    @Test
    public void loginRulesAndReplies() throws Exception {
        open();
        View form = go(R.id.user_login, LoginFragment.class);
        // Empty user, empty password, the four-character 'pl01' and the five-digit '12345' each
        // break a field rule and get their own toast.
        login(form, "", "secret01");
        assertEquals(activity.getString(R.string.user_name_is_not_null), toast());
        login(form, "player01", "");
        assertEquals(activity.getString(R.string.password_is_not_null), toast());
        login(form, "pl01", "secret01");
        assertEquals(activity.getString(R.string.user_condition), toast());
        login(form, "player01", "12345");
        assertEquals(activity.getString(R.string.password_condition), toast());
        // None of the rejected attempts may reach the server.
        assertTrue(server.requests("/v2/login").isEmpty());

        // A wrong password and then an unknown user are both sent, and the server's reply decides
        // the toast.
        login(form, "player01", "secret99");
        waitForRequests("/v2/login", 1);
        assertEquals(activity.getString(R.string.pswd_error), toast());
        login(form, "nobody99", "secret01");
        waitForRequests("/v2/login", 2);
        assertEquals(activity.getString(R.string.acc_no_exist), toast());
        // Failed logins leave the user signed out and the screen open.
        assertFalse(App.isLogin);
        assertFalse(activity.isFinishing());
    }

    private void register(View form, String nickname, String email, String user, String password) {
        type(form, R.id.et_nickname, nickname);
        type(form, R.id.et_email, email);
        type(form, R.id.et_username, user);
        type(form, R.id.et_password, password);
        submit(form, R.id.btn_register);
    }

    @Test
    public void registerCreatesTheAccountThenReturnsToLoginOrRegister() throws Exception {
        open();
        View form = go(R.id.user_register, RegisterFragment.class);
        register(form, "Newcomer", "new@example.com", "newplayer", "secret09");
        waitForRequests("/v2/register", 1);
        assertEquals(activity.getString(R.string.register_succed), toast());
        // Advances the main looper by 600 ms, so a delayed return to the login-or-register page
        // can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> page() instanceof LoginRegisterFragment);
        // Checks the account as stored by the test server: the nickname as typed and the password
        // as MD5 hex.
        Map<String, String> user = server.user("newplayer");
        assertEquals("Newcomer", user.get("nickname"));
        assertEquals(BaseUtils.md5("secret09"), user.get("passwd"));
        assertEquals("POST", server.requests("/v2/register").get(0).get("_method"));
    }

    @Test
    public void registerRulesRepliesAndTerms() throws Exception {
        open();
        View form = go(R.id.user_register, RegisterFragment.class);
        // 'ab' breaks the nickname rule, 'new@example' has no dot after its host and 'short' is
        // five characters, so each is stopped before sending.
        register(form, "ab", "new@example.com", "newplayer", "secret09");
        assertEquals(activity.getString(R.string.nickname_condition), toast());
        register(form, "Newcomer", "new@example", "newplayer", "secret09");
        assertEquals(activity.getString(R.string.email_condition), toast());
        register(form, "Newcomer", "new@example.com", "newplayer", "short");
        assertEquals(activity.getString(R.string.password_condition), toast());
        assertTrue(server.requests("/v2/register").isEmpty());

        // First the user name, then the email belongs to player01's existing account. Each toast
        // is a literal string rather than a resource, and no account is created.
        register(form, "Newcomer", "new@example.com", "player01", "secret09");
        waitForRequests("/v2/register", 1);
        assertEquals("The account already exists", toast());
        register(form, "Newcomer", "player01@example.com", "newplayer", "secret09");
        waitForRequests("/v2/register", 2);
        assertEquals("The email is already registered", toast());
        assertNull(server.user("newplayer"));

        // Clears activities started earlier, so nextActivity returns the one the terms link opens.
        shadowOf(app()).clearNextStartedActivities();
        form.findViewById(R.id.terms_of_service).performClick();
        Intent terms = nextActivity();
        // Both links open WebViewActivity, with the title and page URL passed as extras.
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms of Service", terms.getStringExtra("title"));
        assertEquals("http://appsite.example/qa/service.html", terms.getStringExtra("url"));
        form.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = nextActivity();
        assertEquals("Privacy Policy", privacy.getStringExtra("title"));
        assertEquals("http://appsite.example/qa/privacy.html", privacy.getStringExtra("url"));
    }

    @Test
    public void forgottenPasswordIsSentForAKnownEmail() throws Exception {
        open();
        go(R.id.user_login, LoginFragment.class);
        View form = go(R.id.forget_password, ForgetPswdFragment.class);
        // Empty and malformed emails are rejected before sending, so the server sees no request.
        submit(form, R.id.forget_pswd_btn);
        assertEquals(activity.getString(R.string.email_is_not_null), toast());
        type(form, R.id.et_email, "player01.example.com");
        submit(form, R.id.forget_pswd_btn);
        assertEquals(activity.getString(R.string.email_condition), toast());
        assertTrue(server.requests("/v2/changepwd").isEmpty());

        type(form, R.id.et_email, "someone@example.com");
        submit(form, R.id.forget_pswd_btn);
        waitForRequests("/v2/changepwd", 1);
        assertEquals("This email is not registered", toast());
        // After a server refusal, and again after a network failure, the button is enabled so the
        // user can retry.
        assertTrue(form.findViewById(R.id.forget_pswd_btn).isEnabled());

        // failNext makes the server fail the next request to that path, which must show the
        // network error toast.
        server.failNext("/v2/changepwd");
        submit(form, R.id.forget_pswd_btn);
        waitForRequests("/v2/changepwd", 2);
        assertEquals(activity.getString(R.string.network_error), toast());
        assertTrue(form.findViewById(R.id.forget_pswd_btn).isEnabled());

        type(form, R.id.et_email, "player01@example.com");
        submit(form, R.id.forget_pswd_btn);
        waitForRequests("/v2/changepwd", 3);
        assertEquals(activity.getString(R.string.send_ok), toast());

        // The reply may come after the user has left the screen.
        submit(form, R.id.forget_pswd_btn);
        // Destroys the screen while the request is under way; the reply must still be handled and
        // show the success toast.
        controller.pause().stop().destroy();
        waitForRequests("/v2/changepwd", 4);
        assertEquals(activity.getString(R.string.send_ok), toast());
    }

    @Test
    public void facebookProfileOfABoundAccountLogsIn() throws Exception {
        open();
        // fb-1002 is bound to an account on the test server, so setting this profile alone must
        // lead to an fblogin call that signs in.
        Profile.setCurrentProfile(new Profile("fb-1002", "Face", null, "Player", "Face Player", null));
        waitForRequests("/v2/fblogin", 1);
        assertEquals("fb-1002", server.requests("/v2/fblogin").get(0).get("userid"));
        assertTrue(App.isLogin);
        // The stored name is the bound account's user name, not the Facebook name.
        assertEquals("fbplayer", PrefUtils.getString(app(), "name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookProfileWithoutAccountRegistersWithTheFacebookId() throws Exception {
        open();
        // A login page opened and left before: the sign-in is still handled once.
        go(R.id.user_login, LoginFragment.class);
        // Back from the login page returns to the choice page before the profile arrives.
        back(activity);
        waitFor(() -> page() instanceof LoginRegisterFragment);
        Profile.setCurrentProfile(new Profile("fb-777", "New", null, "Face", "New Face", null));
        waitForRequests("/v2/fblogin", 1);
        // An unbound id leads to the register form, with the profile's full name prefilled as the
        // nickname.
        waitFor(() -> page() instanceof RegisterFragment);
        View form = page().getView();
        assertEquals("New Face", ((TextView) form.findViewById(R.id.et_nickname)).getText().toString());
        type(form, R.id.et_email, "newface@example.com");
        type(form, R.id.et_username, "newface");
        type(form, R.id.et_password, "secret07");
        submit(form, R.id.btn_register);
        waitForRequests("/v2/register", 1);
        // The Facebook id goes along with the registration and is saved on the new account, and
        // fblogin is called only once even though the login page was opened before.
        assertEquals("fb-777", server.requests("/v2/register").get(0).get("userid"));
        assertEquals(1, server.requests("/v2/fblogin").size());
        assertEquals("fb-777", server.user("newface").get("fbId"));
        // Registering from the Facebook flow signs the user in at once, closes the screen and
        // stores a token.
        assertTrue(App.isLogin);
        assertEquals("newface", PrefUtils.getString(app(), "name"));
        assertTrue(activity.isFinishing());
        assertFalse(PrefUtils.getString(app(), "token").isEmpty());
    }
}
