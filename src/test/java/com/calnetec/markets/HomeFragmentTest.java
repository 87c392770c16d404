/*
 * Drives MainActivity's Home page under Robolectric against the test server and checks the banner,
 * the hot row, the paged game list and downloads started from list rows. Each test first calls
 * startHome, which builds the activity, waits for the first game, banner and hot requests, and
 * clears queued activity starts so that nextActivity returns only what the test's own clicks
 * launch. Paging is checked two ways: through the per-path request counts, which add up over the
 * whole test, and through rows, which leaves out the list's header and footer views. A download is
 * run by building DownloadService from the intent that the row's button queued and then waiting
 * for the 256 KiB file on disk.
 */
package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.activity.GameDetailActivity;
import com.calnetec.markets.activity.HTMLActivity;
import com.calnetec.markets.activity.HotGameActivity;
import com.calnetec.markets.service.DownloadService;
import com.calnetec.markets.utils.BaseUtils;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 4-7: the Home banner, hot row, game list and a download from it. */
@Config(qualifiers = "w360dp-h800dp")
public class HomeFragmentTest extends AppTestBase {

    /**
     * Set by startHome, which every test here calls before using any of these.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    /**
     * Returns only after all three first requests are logged, so each test starts from loaded
     * content. Clearing the queued starts drops anything launched during start-up, such as the
     * permission request, so a test's first nextActivity comes from its own click.
     */
    private void startHome() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.list);
        waitForRequests("/v2/game", 1);
        waitForRequests("/v2/banner", 1);
        waitForRequests("/v2/hot", 1);
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * Adapter count includes header and footer entries, so both are subtracted; for example 11
     * entries with one header and one footer give 9 game rows.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A row shows HOT, NEW and a price only for such a game, also when the row is reused. */
    private void assertMarksFollowTheGames() {
        // Only the laid-out children are checked; child i sits at adapter position firstVisible +
        // i, and header and footer positions fail the AppInfo test and are skipped. Each mark must
        // match its own game both ways, so a recycled row that keeps a HOT, NEW or price from its
        // earlier game fails here.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object game = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (game instanceof AppInfo) {
                assertEquals(((AppInfo) game).getIsHot() == 1, shows(list.getChildAt(i), R.id.is_hot));
                assertEquals(((AppInfo) game).getIsNew() == 1, shows(list.getChildAt(i), R.id.is_new));
                assertEquals(((AppInfo) game).getFee() != 0,
                        ((TextView) list.getChildAt(i).findViewById(R.id.game_fee)).length() > 0);
            }
        }
    }

    @Test
    public void bannerOpensTheGamePageOrTheDetail() throws Exception {
        startHome();
        // The banner's first child is taken as the pager, and waiting for two pages ensures both
        // exist before either is clicked.
        ViewGroup pager = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() >= 2);
        pager.getChildAt(0).performClick();
        Intent play = nextActivity();
        assertEquals(HTMLActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://appstore.example/h5/star-blaster/index.html", play.getStringExtra("url"));
        // App.mCurrentModuler takes one value per launching screen in these tests: 1 after the
        // banner, 2 after the hot row, 3 on the hot games screen.
        assertEquals(1, App.mCurrentModuler);

        pager.getChildAt(1).performClick();
        Intent detail = nextActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("game_id"));
    }

    @Test
    public void hotRowOpensTheGamePageOrTheDetailAndMoreOpensHotGames() throws Exception {
        startHome();
        // The hot row's entries are the children of the scroll view's only child: entry 0 is a web
        // game, entry 2 opens the detail of game 4.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizontal_scroll_view)).getChildAt(0);
        assertEquals(8, row.getChildCount());
        assertNotNull(findText(row.getChildAt(0), "Star Blaster"));
        row.getChildAt(0).performClick();
        assertEquals(HTMLActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(2, App.mCurrentModuler);
        row.getChildAt(2).performClick();
        Intent detail = nextActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("game_id"));

        click(activity, R.id.more);
        assertEquals(HotGameActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * Page 1 gives 9 rows, page 2 brings the total to 18 and page 3 adds the last 2 for 20, with
     * one page 2 request failing along the way.
     */
    @Test
    @Config(qualifiers = "w360dp-h400dp") // short enough for row 18 to reach the top
    public void listPagesUntilTheTotalRefreshesAndJumpsToTheTop() throws Exception {
        startHome();
        assertEquals(9, rows());
        // A failed page leaves the rows as they are; the footer tries again.
        server.failNext("/v2/game");
        // Selecting the last adapter position (the footer) scrolls to the end and starts the next
        // page. Because failNext was set, this second game request fails and the footer shows the
        // network_error text that is then clicked to retry.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitForRequests("/v2/game", 2);
        findText(list, activity.getString(R.string.network_error)).performClick();
        // Each pass scrolls to the footer again: the retried page 2 takes the rows from 9 to 18,
        // and page 3 takes them from 18 to 20.
        for (int expected : new int[]{18, 20}) {
            list.setSelection(list.getAdapter().getCount() - 1);
            final int n = expected;
            waitFor(() -> rows() >= n);
            assertMarksFollowTheGames();
        }
        // The row of the one paid game is reused for a free one further down.
        list.setSelection(list.getHeaderViewsCount() + 9);
        // waitFor is given a condition that already holds and serves as a settle step, so the
        // selection is laid out before child 0 is measured.
        waitFor(() -> true);
        list.scrollListBy(list.getChildAt(0).getHeight() + 1);
        waitFor(() -> true);
        assertMarksFollowTheGames();
        // All 20 are listed: scrolling to the end asks for nothing more.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> true);
        // The real-time pause gives any load started by this scroll time to reach the server, so
        // the count of four below shows that none was sent.
        Thread.sleep(200);
        waitFor(() -> true);
        List<Map<String, String>> pages = server.requests("/v2/game");
        assertEquals(4, pages.size()); // 1, the failed 2, 2, 3
        assertEquals("3", pages.get(3).get("page"));

        // A download from a row that the refresh below drops goes on without the row.
        new File(BaseUtils.getDownLoadFileDir(), "Quiz Time.apk").delete();
        row(list, "Quiz Time").findViewById(R.id.processButton).performClick();
        // The service start is kept and only run after the refresh, so the download goes on after
        // its row has been dropped from the list.
        Intent download = shadowOf(app()).getNextStartedService();

        View top = activity.findViewById(R.id.top_btn);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(View.GONE, top.getVisibility());
        waitFor(() -> list.getFirstVisiblePosition() == 0);

        // The main looper's clock is moved on 1.6 s after the pull, and only then is the fifth
        // game request awaited.
        pullToRefresh(activity.findViewById(R.id.refreshView_share));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitForRequests("/v2/game", 5);
        // A refresh starts again from page 1: the list falls back to 9 rows, request index 4 asks
        // for page "1", and the banner is fetched a second time.
        waitFor(() -> rows() == 9);
        assertEquals("1", server.requests("/v2/game").get(4).get("page"));
        assertEquals(2, server.requests("/v2/banner").size());

        // startCommand is given flags 0 and start id 1, the way the system would deliver this
        // first start.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File apk = new File(BaseUtils.getDownLoadFileDir(), "Quiz Time.apk");
        // 256 * 1024 is 262144 bytes, the size of every apk the server serves in these tests.
        waitFor(() -> apk.length() == 256 * 1024);
        Thread.sleep(50);
        waitFor(() -> true);
        // The finished download of a game that is no longer listed leaves the refreshed 9 rows as
        // they are.
        assertEquals(9, rows());
    }

    @Test
    public void downloadFetchesTheApkAndTheButtonFollowsToInstall() throws Exception {
        startHome();
        new File(BaseUtils.getDownLoadFileDir(), "Ninja Dash.apk").delete();
        final TextView button = row(list, "Ninja Dash").findViewById(R.id.processButton);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // Robolectric only records a started service, so the test builds DownloadService itself
        // with the queued intent.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The button text follows the download state: "Download" before the file exists, "Install"
        // once it is complete.
        waitFor(() -> "Install".contentEquals(button.getText()));
        File apk = new File(BaseUtils.getDownLoadFileDir(), "Ninja Dash.apk");
        assertEquals(256 * 1024, apk.length());
        assertEquals(1, server.requests("/apk/ninja-dash.apk").size());

        // Clicking Install starts an ACTION_VIEW with the apk MIME type and a content URI under
        // the app's file provider authority, rather than a file path.
        button.performClick();
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.calnetec.markets.fileProvider/"));

        // A download goes on when Home is made anew, as on turning the device.
        File jewel = new File(BaseUtils.getDownLoadFileDir(), "Jewel Puzzle.apk");
        jewel.delete();
        // Scrolling header + 3 into view puts the Jewel Puzzle row on screen before its button is
        // clicked.
        list.setSelection(list.getHeaderViewsCount() + 3);
        row(list, "Jewel Puzzle").findViewById(R.id.processButton).performClick();
        Intent again = shadowOf(app()).getNextStartedService();
        // recreate destroys and rebuilds the activity and its fragments between the click and the
        // service run. The waits then show that the file still completes.
        controller.recreate();
        Robolectric.buildService(DownloadService.class, again).create().startCommand(0, 1);
        waitFor(() -> jewel.length() == 256 * 1024);
        Thread.sleep(50);
        waitFor(() -> true);
    }
}
