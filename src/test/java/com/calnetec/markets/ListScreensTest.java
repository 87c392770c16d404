/*
 * Checks the hot games, search and category screens against the test server: paging as a list is
 * scrolled to its footer, the error and empty views of the transition layout, and retries after a
 * failed request. names collects the game names from the adapter and skips header and footer
 * items, while scrollToEnd selects the last adapter position to start the next page. Failures are
 * set with server.failNext just before the request they target. The request counts in the
 * assertions include the failed requests.
 */
package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.activity.HotGameActivity;
import com.calnetec.markets.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 8-10: hot games, search and categories, with their paging, empty and failure pages. */
@Config(qualifiers = "w360dp-h400dp")
public class ListScreensTest extends AppTestBase {

    /**
     * Only AppInfo items are taken, so header, footer and loading entries never change the count.
     * Names keep adapter order, which the category test compares directly.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppInfo) {
                names.add(((AppInfo) item).getGameName());
            }
        }
        return names;
    }

    /**
     * The last adapter position is the footer when there is one; selecting it scrolls the list to
     * its end.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
    }

    /**
     * A failed page 1 shows the full-screen error and its retry; pages then grow the list 9, 18,
     * 20, with page 3 failing once and being retried from the footer.
     */
    @Test
    public void hotGamesPageToTheTotalAndRetryAfterAFailure() throws Exception {
        // Used by touch, as a phone is: no row is selected, so the list stays where it is put.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        server.failNext("/v2/game");
        Activity activity = Robolectric.buildActivity(HotGameActivity.class).setup().get();
        View transition = activity.findViewById(R.id.transition);
        // The whole-screen error appears only for a failed first page; for a failed later page the
        // transition stays GONE and the list keeps its rows.
        waitFor(() -> shows(transition, R.id.errorView));
        assertEquals(activity.getString(R.string.loadfail),
                ((TextView) transition.findViewById(R.id.nodataTX)).getText().toString());

        transition.findViewById(R.id.reflesh).performClick();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> names(list).size() >= 9);
        assertEquals(View.GONE, transition.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        scrollToEnd(list);
        waitFor(() -> names(list).size() >= 18);
        // A failed later page keeps the rows in view; its footer tries again.
        server.failNext("/v2/game");
        scrollToEnd(list);
        // Four requests so far: the failed page 1, page 1, page 2 and the failed page 3.
        waitForRequests("/v2/game", 4);
        assertEquals(View.GONE, transition.getVisibility());
        findText(list, activity.getString(R.string.network_error)).performClick();
        waitFor(() -> names(list).size() == 20);
        scrollToEnd(list);
        // The footer retry was the fifth request, so this wait returns at once. The exact count of
        // 5 then shows that scrolling with all 20 listed sent nothing more.
        waitForRequests("/v2/game", 5);
        assertEquals(5, server.requests("/v2/game").size()); // failed page 1, 1, 2, failed page 3, 3
        assertEquals(3, App.mCurrentModuler);
    }

    /**
     * Builds SearchActivity and waits for the hot word and recommendation requests it makes on
     * start, so each search test begins with both loaded.
     */
    private SearchActivity search() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitForRequests("/v2/search/hot", 1);
        waitForRequests("/v2/search/recomm", 1);
        assertEquals(Entity.Moduler_Search, App.mCurrentModuler);
        return activity;
    }

    @Test
    public void searchListsHotWordsRecommendationsAndPagedResults() throws Exception {
        SearchActivity activity = search();
        ViewGroup words = activity.findViewById(R.id.search_hot_words);
        assertEquals("puzzle", ((TextView) words.getChildAt(0)).getText().toString());
        GridView recommend = activity.findViewById(R.id.search_recommend);
        assertEquals(8, recommend.getAdapter().getCount());

        // A tapped word.
        findText(words, "racer").performClick();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> names(list).size() == 2);
        assertTrue(names(list).contains("Turbo Racer") && names(list).contains("Drift Racer"));

        // A typed word matching 16 games: 9, then the rest on scrolling.
        type(activity.getWindow().getDecorView(), R.id.search_edit, "E");
        click(activity, R.id.search_btn);
        waitFor(() -> names(list).size() >= 9);
        scrollToEnd(list);
        waitFor(() -> names(list).size() == 16);
        assertEquals("2", server.requests("/v2/search/game").get(2).get("page"));
        assertEquals(3, server.requests("/v2/search/game").size());
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyPageAndAnEmptyWordSearchesNothing() throws Exception {
        SearchActivity activity = search();
        // A blank word sends no search request at all, which is checked through the empty log.
        type(activity.getWindow().getDecorView(), R.id.search_edit, "  ");
        click(activity, R.id.search_btn);
        assertTrue(server.requests("/v2/search/game").isEmpty());

        // A word with no match shows the nodata view with the no_games text instead of the list.
        type(activity.getWindow().getDecorView(), R.id.search_edit, "zzz");
        click(activity, R.id.search_btn);
        waitForRequests("/v2/search/game", 1);
        View transition = activity.findViewById(R.id.transition);
        assertTrue(shows(transition, R.id.nodata));
        assertEquals(activity.getString(R.string.no_games),
                ((TextView) transition.findViewById(R.id.nodataTX)).getText().toString());
    }

    @Test
    public void categoryChipsSearchByTheirLabelAndFold() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.main_bottom_category);
        waitForRequests("/v2/catalog", 1);
        assertEquals("Action", server.requests("/v2/catalog").get(0).get("catalog"));
        View page = activity.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = page.findViewById(R.id.list);
        waitFor(() -> names(list).size() == 2);

        View puzzle = page.findViewById(R.id.puzzle_type);
        puzzle.performClick();
        waitForRequests("/v2/catalog", 2);
        assertEquals("Puzzle", server.requests("/v2/catalog").get(1).get("catalog"));
        waitFor(() -> names(list).equals(java.util.Arrays.asList("Block Puzzle Pro", "Jewel Puzzle")));
        assertEquals(activity.getResources().getColor(R.color.white),
                ((TextView) ((ViewGroup) puzzle).getChildAt(0)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.gray_9e9e9e),
                ((TextView) ((ViewGroup) page.findViewById(R.id.action_type)).getChildAt(0)).getCurrentTextColor());

        // The reply for a chip tapped before another one is dropped.
        page.findViewById(R.id.action_type).performClick();
        // Polling the server log here, rather than calling waitFor, leaves the main looper
        // untouched between the two taps. The Action request is logged before Puzzle is tapped,
        // and the list afterwards still holds Puzzle's two games.
        while (server.requests("/v2/catalog").size() < 3) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        puzzle.performClick();
        waitForRequests("/v2/catalog", 4);
        assertEquals(java.util.Arrays.asList("Block Puzzle Pro", "Jewel Puzzle"), names(list));

        // A label with no games empties the list and shows no_games.
        page.findViewById(R.id.word_type).performClick();
        waitForRequests("/v2/catalog", 5);
        View transition = page.findViewById(R.id.transition);
        assertEquals(activity.getString(R.string.no_games),
                ((TextView) transition.findViewById(R.id.nodataTX)).getText().toString());
        assertTrue(names(list).isEmpty());

        // The checkbox toggles the chip area between WRAP_CONTENT and a fixed 180 dp converted to
        // pixels.
        View chips = page.findViewById(R.id.expand_layout);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, chips.getLayoutParams().height);
        page.findViewById(R.id.checkbox).performClick();
        assertEquals(com.calnetec.markets.utils.DensityUtil.dip2px(activity, 180), chips.getLayoutParams().height);
        page.findViewById(R.id.checkbox).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, chips.getLayoutParams().height);
    }
}
