/*
 * Drives the forum statistics screen under Robolectric. Each test opens ForumStatisticsActivity
 * for module 1 and waits for the fragment's load task to finish. It then checks the card's header,
 * row labels and values, the empty view, toasts and theme colours. show() skips the network by
 * handing a built success result straight to the task's onPostExecute, while refresh() and
 * onActivityResult go through a real load. Unqualified helpers such as waitFor, holdTasks, rows,
 * values, tap and tinted are inherited from ForumTest.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appyet.activity.forum.ForumStatisticsActivity;

import app.core.support.BackgroundTask;
import app.forum.model.api.StatisticsPayload;
import app.forum.network.result.ResultWrapper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import store.maplepalm.R;

public class StatisticsScreenTest extends ForumTest {
    public ForumStatisticsActivity screen;
    public StatisticsFragment fragment;

    public void open() throws Exception {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        screen = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // The fragment is looked up in android.R.id.content, so the activity must have placed it
        // there during setup(); the cast fails if some other fragment sits there.
        fragment = (StatisticsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        loaded();
    }

    public void loaded() throws Exception {
        // Every read of the card after a load must come after this wait, or it races the
        // background request.
        waitFor(() -> fragment.loadTask.getStatus() == BackgroundTask.Status.FINISHED);
    }

    /** Hands the screen a successful reply with these counts. */
    public void show(StatisticsPayload data) {
        ResultWrapper<StatisticsPayload> result = new ResultWrapper<>();
        result.success = true;
        result.data = data;
        // Runs on the test thread with no request at all; fields left null in data stand for
        // counts the forum did not send, which the row filtering test relies on.
        fragment.loadTask.onPostExecute(result);
    }

    public void refresh() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        loaded();
    }

    @Test
    public void showsTheCountsThatTheForumComputes() throws Exception {
        // The latch holds background work back until it is counted down, so the loading state
        // (progress shown, card gone) can be checked before any reply arrives.
        CountDownLatch hold = holdTasks();
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        screen = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        fragment = (StatisticsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, fragment.statsCard.getVisibility());
        hold.countDown();
        loaded();
        assertNotNull(app.forumManager.getAccount(1).config);
        assertEquals(View.VISIBLE, fragment.statsCard.getVisibility());
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        assertEquals("Statistics", header(fragment.statsCard));
        // Online and Guests online are both 1 because the server adds distinct member sessions to
        // guests seen in the last five minutes: with no one signed in, this client's own requests
        // make it the one guest.
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                rows(fragment.statsCard));
        assertEquals(Arrays.asList("2", "3", "3", "2", "1", "1"), values(fragment.statsCard));
    }

    @Test
    public void onlyCountsThatArePresentShowGroupedByTheLocale() throws Exception {
        open();
        StatisticsPayload data = new StatisticsPayload();
        data.totalThreads = 1234567L;
        data.guestOnline = 0L;
        show(data);
        // A null count drops its row but zero still shows, so rows are filtered on null, not on
        // zero.
        assertEquals(Arrays.asList("Threads", "Guests online"), rows(fragment.statsCard));
        assertEquals(Arrays.asList("1,234,567", "0"), values(fragment.statsCard));
    }

    @Test
    public void aTapShowsTheWholeValueOfAShortenedRow() throws Exception {
        open();
        StatisticsPayload data = new StatisticsPayload();
        data.totalPosts = Long.MAX_VALUE;
        data.totalMembers = 123456789012345L;
        show(data);
        // Long.MAX_VALUE grouped is 25 characters and is cut to its first 19
        // ("9,223,372,036,854,7") plus "...", while the 19-character member count shows whole.
        assertEquals(Arrays.asList("9,223,372,036,854,7...", "123,456,789,012,345"), values(fragment.statsCard));
        tap(fragment.statsCard, "Posts");
        assertEquals("9,223,372,036,854,775,807", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCountsARefusalOrNoForumShowTheEmptyView() throws Exception {
        open();
        // An all-null payload counts as no statistics at all.
        show(new StatisticsPayload());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(View.GONE, fragment.statsCard.getVisibility());

        restartServer("statisticsEnabled true", "statisticsEnabled false");
        refresh();
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        // The server's refusal message reaches the user as a toast.
        assertEquals("Statistics are turned off on this forum", ShadowToast.getTextOfLatestToast());

        server.stop();
        // Clearing earlier toasts lets the count below speak only for this refresh: a network
        // failure shows the empty view but no toast.
        ShadowToast.reset();
        refresh();
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshAndRequest111Reload() throws Exception {
        open();
        assertTrue(tinted(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh), R.color.grey600));
        // Once signed in, the client sends a session and the server stops counting it as a guest,
        // so Online and Guests online (indices 4 and 5) become 1 and 0.
        app.forumManager.signIn("bob", "builder");
        refresh();
        assertEquals(Arrays.asList("1", "0"), values(fragment.statsCard).subList(4, 6));
        app.forumManager.reset();
        // Request code 111 with RESULT_OK starts a new load, hence the wait that follows. In the
        // expected 2 and 1, one member session is still counted and this client is a guest again.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        loaded();
        assertEquals(Arrays.asList("2", "1"), values(fragment.statsCard).subList(4, 6));
    }

    @Test
    public void theDarkThemeGivesDarkLayoutsTitlesAndWhiteIcons() throws Exception {
        // The preference is committed before open() so the screen is built with the dark theme.
        settings.edit().putBoolean("dark_theme", true).commit();
        open();
        assertEquals(app.getColor(R.color.theme_dark_background), ((ColorDrawable) fragment.getView().getBackground()).getColor());
        TextView title = fragment.statsCard.findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView label = fragment.statsCard.findViewById(R.id.row_label);
        assertEquals(app.getColor(R.color.theme_dark_title), label.getCurrentTextColor());
        assertNotNull(((ImageView) fragment.statsCard.findViewById(R.id.icon)).getDrawable());
        assertTrue(tinted(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh), R.color.white));
    }
}
