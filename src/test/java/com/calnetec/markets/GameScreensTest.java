/*
 * Drives the game screens end to end under Robolectric against the local API server set up by
 * AppTestBase: playing an HTML5 game from the Home list, the play history, a game's detail page
 * with its download choices, and the report form. Each test builds real activities, lets the main
 * looper run until the server has answered and the callbacks ran, then checks views, started
 * intents, toasts, dialogs, sensor listeners and download requests. The history table is read and
 * seeded directly through HistoryDbUtils, so the UI and the database can be checked against each
 * other. The fixed 360 by 800 dp screen gives the lists room to lay out their rows.
 */
package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetec.markets.activity.GameDetailActivity;
import com.calnetec.markets.activity.GameHistoryActivity;
import com.calnetec.markets.activity.HTMLActivity;
import com.calnetec.markets.activity.ReportActivity;
import com.calnetec.markets.activity.WebViewActivity;
import com.calnetec.markets.bean.GameHistory;
import com.calnetec.markets.db.HistoryDbUtils;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-14: play an HTML5 game, the history, the game detail and its report. */
@Config(qualifiers = "w360dp-h800dp")
public class GameScreensTest extends AppTestBase {

    /** Plays the game called name from the Home list, as a person taps Play. */
    private Intent playFromHome(String name) throws Exception {
        // setup takes MainActivity through create, start and resume so its list loads from the
        // server; row then waits until the named game's row, with its button, is actually on
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        TextView play = row(list, name).findViewById(R.id.processButton);
        assertEquals("Play", play.getText().toString());
        // Setup may already have started other activities; clearing them makes nextActivity return
        // the intent from this tap.
        shadowOf(app()).clearNextStartedActivities();
        play.performClick();
        return nextActivity();
    }

    @Test
    public void playingAnHtmlGameLoadsItReportsItAndKeepsItInTheHistory() throws Exception {
        // Tapping Play both starts HTMLActivity and records the play, so the history holds exactly
        // this game under id "3" before the game screen is even built.
        Intent play = playFromHome("Block Puzzle Pro");
        assertEquals(HTMLActivity.class.getName(), play.getComponent().getClassName());
        List<GameHistory> history = HistoryDbUtils.queryData("");
        assertEquals(1, history.size());
        assertEquals("Block Puzzle Pro", history.get(0).getGameName());
        assertEquals("3", history.get(0).getId());

        // The accelerometer is added before the activity is built, because the listener count is
        // checked right after setup.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<HTMLActivity> screen = Robolectric.buildActivity(HTMLActivity.class, play).setup();
        HTMLActivity game = screen.get();
        assertEquals(1, shadowOf(sensors).getListeners().size()); // the game turns with the device
        WebView web = game.findViewById(R.id.webview);
        // The WebView loads the game's own page URL carried in the play intent.
        assertEquals("http://appstore.example/h5/block-puzzle-pro/index.html", shadowOf(web).getLastLoadedUrl());
        // The play is reported to /v2/satisfy; game and module id are both 3, and the path joins
        // the activity name, the two ids and the game name with underscores.
        waitForRequests("/v2/satisfy", 1);
        Map<String, String> satisfy = server.requests("/v2/satisfy").get(0);
        assertEquals("3", satisfy.get("game_id"));
        assertEquals("3", satisfy.get("module_id"));
        assertEquals("HTMLActivity_3_3_Block Puzzle Pro", satisfy.get("path"));

        // The loading cover goes after about 5 s; back twice within 2 s leaves the game.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds of looper time pass the loading cover's delay, so the cover is gone.
        assertEquals(View.GONE, game.findViewById(R.id.progressBar_re_layout).getVisibility());
        // back idles the looper without moving its clock, so the two presses fall well inside the
        // exit window: the first only toasts, the second finishes.
        back(game);
        assertEquals(game.getString(R.string.again_exit_game), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        back(game);
        assertTrue(game.isFinishing());
        // Destroying the screen must unregister its sensor listener; an empty list shows it did.
        screen.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void historyListsTheNewestTenPlaysAgainAndClearsAfterAConfirm() throws Exception {
        // Twelve plays, ids 1 to 12 inserted in order, so Game 12 is the newest.
        for (int id = 1; id <= 12; id++) {
            HistoryDbUtils.insertData("Game " + id, id, "http://api.appmarket.example/img/" + id + ".png", "Arcade",
                    "http://appstore.example/h5/game-" + id + "/index.html", "" + id);
        }
        // Replaying Game 5 keeps one row for it: thirteen inserts leave twelve rows, and Game 5
        // keeps its place, since the ten shown run from Game 12 down to Game 3.
        HistoryDbUtils.insertData("Game 5", 5, "", "Arcade", "", "5"); // played again: kept once
        Activity activity = Robolectric.buildActivity(GameHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The adapter count includes header and footer rows, so both are subtracted to count only
        // game entries.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Game 12", ((GameHistory) list.getAdapter().getItem(0)).getGameName());
        assertEquals("Game 3", ((GameHistory) list.getAdapter().getItem(9)).getGameName());

        // Rows exist only after layout, so the test waits for them before tapping the top row's
        // button.
        waitFor(() -> list.getChildCount() > 1);
        ((TextView) list.getChildAt(0).findViewById(R.id.processButton)).performClick();
        Intent again = nextActivity();
        assertEquals(HTMLActivity.class.getName(), again.getComponent().getClassName());
        // Playing again reuses the stored URL and id of that entry, here Game 12.
        assertEquals("http://appstore.example/h5/game-12/index.html", again.getStringExtra("url"));
        assertEquals(12, again.getIntExtra("gameId", 0));

        // Cancel keeps everything; OK clears the table and the screen.
        click(activity, R.id.ll_search_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // Cancel leaves all twelve stored rows.
        assertEquals(13 - 1, HistoryDbUtils.queryData("").size());
        click(activity, R.id.ll_search_img);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.clear_data), ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.dialog_ok).performClick();
        assertTrue(HistoryDbUtils.queryData("").isEmpty());
        // After OK only footers may remain, and the transition view shows the no-history message.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        View transition = activity.findViewById(R.id.transition);
        assertEquals(View.VISIBLE, transition.getVisibility());
        assertEquals(activity.getString(R.string.no_history_up),
                ((TextView) transition.findViewById(R.id.nodataTX)).getText().toString());
    }

    private GameDetailActivity detail(String id) throws Exception {
        // The gameName extra is a dummy: the name shown later comes from the server's detail
        // answer.
        Intent intent = new Intent(app(), GameDetailActivity.class).putExtra("game_id", id).putExtra("gameName", "x");
        GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        waitForRequests("/v2/detail", 1);
        return activity;
    }

    @Test
    public void detailShowsTheGameAndItsDownloadChoices() throws Exception {
        // Id 2 is Ninja Dash in the server's data; no apk file and no installed package exist
        // here, so the button reads Download.
        GameDetailActivity activity = detail("2");
        assertEquals(View.GONE, activity.findViewById(R.id.transition).getVisibility());
        assertEquals("Ninja Dash", text(activity, R.id.game_name));
        // Rating, three language entries, size, version and update date all come from the detail
        // response.
        assertEquals(4.0f, ((android.widget.RatingBar) activity.findViewById(R.id.rating_bar)).getRating(), 0.01);
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.lang)).getChildCount());
        assertEquals("13.0MB", text(activity, R.id.apk_size));
        assertEquals("Version 1.2.2", text(activity, R.id.apk_version));
        assertEquals("2026-03-03", text(activity, R.id.apk_update_time));
        // The screenshots: the cover and the icon.
        ViewPager shots = (ViewPager) ((ViewGroup) activity.findViewById(R.id.game_detial_cycle_viewpager)).getChildAt(0);
        assertEquals(2, shots.getAdapter().getCount());

        // The long description is folded to half until "more".
        ViewGroup description = activity.findViewById(R.id.description);
        // The unfolded text must extend the folded one, showing "more" reveals the rest rather
        // than replacing it.
        String folded = ((TextView) description.getChildAt(0)).getText().toString();
        description.getChildAt(1).performClick();
        String unfolded = ((TextView) description.getChildAt(0)).getText().toString();
        assertTrue(unfolded.startsWith(folded) && unfolded.length() > folded.length());

        // Ads yes, in-app purchases no; "more" shows the rest.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contains_ads).getVisibility());
        // Ads are flagged, while their description stays hidden until game_detail_more opens the
        // extra details.
        assertEquals(View.GONE, activity.findViewById(R.id.contains_ads_desc).getVisibility());
        click(activity, R.id.game_detail_more);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_desc).getVisibility());
        assertEquals("2234", text(activity, R.id.download_num));

        // Download: Google Play (not installed here) or the external page.
        Button download = activity.findViewById(R.id.datail_download_btn);
        assertEquals("Download", download.getText().toString());
        // The sheet is opened afresh for each choice; the first, with no store app installed, only
        // toasts.
        View sheet = openSheet(activity, download);
        sheet.findViewById(R.id.btn_up).performClick();
        assertEquals(activity.getString(R.string.no_install_google), ShadowToast.getTextOfLatestToast());
        sheet = openSheet(activity, download);
        // Cleared so the next intent is the one btn_down starts.
        shadowOf(app()).clearNextStartedActivities();
        sheet.findViewById(R.id.btn_down).performClick();
        Intent web = nextActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.arcade-hub.example/apk/ninja-dash.apk", web.getStringExtra("url"));
        // The page's WebView hands the apk, which it cannot show, to the download manager.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = page.findViewById(R.id.webview);
        // The download callback is fired by hand with the apk type and a 256 KB length, as the
        // page would do.
        shadowOf(view).getDownloadListener().onDownloadStart(shadowOf(view).getLastLoadedUrl(), "", "",
                "application/vnd.android.package-archive", 256 * 1024);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request reaches the download manager, for the apk URL.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://api.arcade-hub.example/apk/ninja-dash.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    /**
     * The bottom sheet is a dialog fragment added asynchronously, so the looper runs until the tag
     * is found; its view is the sheet's content.
     */
    private static View openSheet(GameDetailActivity activity, View download) throws Exception {
        download.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BottomDialog") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialog")).getView();
    }

    @Test
    public void detailOffersInstallForADownloadedApkAndOpenForAnInstalledGame() throws Exception {
        // An empty file named after the game in the download folder is enough for the button to
        // read Install.
        File apk = new File(BaseUtils.getDownLoadFileDir(), "Ninja Dash.apk");
        new FileOutputStream(apk).close();
        GameDetailActivity activity = detail("2");
        assertEquals("Install", text(activity, R.id.datail_download_btn));
        // Removed so the next check depends only on the installed package.
        apk.delete();

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.games.ninjadash";
        // Registering the game's package name turns the button into Open.
        shadowOf(app().getPackageManager()).installPackage(installed);
        activity = detail("2");
        assertEquals("Open", text(activity, R.id.datail_download_btn));
    }

    @Test
    public void unknownGameShowsTheFailurePage() throws Exception {
        // The server knows no game 999, so the failure page with its refresh button is shown.
        GameDetailActivity activity = detail("999");
        View transition = activity.findViewById(R.id.transition);
        assertEquals(View.VISIBLE, transition.findViewById(R.id.errorView).getVisibility());
        assertEquals(View.VISIBLE, transition.findViewById(R.id.reflesh).getVisibility());
    }

    @Test
    public void reportNeedsEmailAndMessageThenSucceedsAndCloses() throws Exception {
        GameDetailActivity activity = detail("2");
        click(activity, R.id.game_detail_report);
        // The report screen is started for a result, so it is read from the activity's own shadow.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());

        // The saved email pre-fills the form.
        PrefUtils.putString(app(), "email", "player01@example.com");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertEquals("player01@example.com", text(report, R.id.report_email));
        // With the email but no message, confirm only toasts; a whitespace-only email then gets
        // the other toast.
        click(report, R.id.report_confirm);
        assertEquals(report.getString(R.string.please_input_pswd), ShadowToast.getTextOfLatestToast());
        type(report.getWindow().getDecorView(), R.id.report_email, " ");
        type(report.getWindow().getDecorView(), R.id.report_message, "The game stops at level 3");
        click(report, R.id.report_confirm);
        assertEquals(report.getString(R.string.please_input_acc), ShadowToast.getTextOfLatestToast());

        type(report.getWindow().getDecorView(), R.id.report_email, "player01@example.com");
        click(report, R.id.report_confirm);
        // The success toast and closing come after a delay: nothing happens at once, both after
        // 1.1 s of looper time.
        assertFalse(report.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}
