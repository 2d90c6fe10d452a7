/*
 * Drives MainActivity's account screen against the local test server from ForumTest, checking what
 * the cards show, which screens their rows start and how sign-in, sign-out, search, refresh and
 * the dark theme play out. Loads run on BackgroundTask's single worker, so tests hold it with
 * holdTasks to see the loading state and use waitFor to let results reach the main thread. Module
 * 1 is the default, so every started screen must carry ARG_MODULE_ID 1 and the credential keys end
 * in _1.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.maplepalm.R;

public class AccountScreenTest extends ForumTest {
    /**
     * Set by open or by a test that builds the activity itself.
     */
    public MainActivity main;
    /**
     * The account card of the latest screen that loaded, refreshed by loaded.
     */
    public CardViewNative account;

    public void open() throws Exception {
        // setup takes the activity through create, start and resume, so the account fragment's add
        // is queued.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded();
    }

    /** Waits for the account screen in place to show its cards. */
    public CardViewNative loaded() throws Exception {
        // Runs the queued fragment commit so the screen's views exist before polling.
        shadowOf(Looper.getMainLooper()).idle();
        // The account card stays hidden until the load's result arrives.
        waitFor(() -> main.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        return account = main.findViewById(R.id.card_account);
    }

    public CardViewNative forum() {
        return main.findViewById(R.id.card_forum);
    }

    public Menu menu() {
        return shadowOf(main).getOptionsMenu();
    }

    /** Taps the row and checks the screen that it opens for the module. */
    public Intent opens(CardViewNative card, String label, Class<? extends Activity> screen) {
        tap(card, label);
        // Each call takes the next started intent, so consecutive checks see consecutive taps.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // 1 is the module MainActivity opens by default.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /** Taps the account card's row and checks the screen that it starts for a result. */
    public Intent startsForResult(String label, int requestCode, Class<? extends Activity> screen) {
        tap(account, label);
        // Sign-in and sign-up are started for a result from the activity, so they are read from
        // its shadow together with their request code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
        return started.intent;
    }

    @Test
    public void opensWithProgressThenShowsBothCards() throws Exception {
        // The held worker keeps the account load queued, so the loading state can be seen.
        CountDownLatch hold = holdTasks();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = main.findViewById(R.id.progress);
        // Both cards are hidden and the progress shown while nothing has loaded.
        assertEquals(View.GONE, main.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.GONE, forum().getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        hold.countDown();
        loaded();
        assertEquals(View.VISIBLE, forum().getVisibility());
        // The progress is gone only after a second of main-looper time, not at the moment the
        // cards show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void signedOutShowsTheDefaultAvatarAndWhatTheConfigEnables() throws Exception {
        open();
        assertEquals("Account", header(account));
        // With nobody signed in the header asks for the light default avatar from resources.
        assertTrue(asksForImage(account, Uri.parse("res:/" + R.drawable.default_avatar_light)));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(account));
        // The forum card lists only the sections the served config enables.
        assertEquals(Arrays.asList("People", "Statistics"), rows(forum()));
    }

    @Test
    public void aForumThatEnablesNothingOffersOnlySignIn() throws Exception {
        // Turns every " true" in the served data into " false", so the config enables nothing.
        restartServer(" true", " false");
        open();
        assertEquals(Arrays.asList("Sign in"), rows(account));
        assertEquals(Collections.emptyList(), rows(forum()));
        // Search stays hidden when the config does not enable it.
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void savedCredentialsSignInAgainAndShowTheUser() throws Exception {
        // Saved credentials for module 1 make the load sign in before it fetches the user.
        signInLater("alice", "wonderland");
        open();
        assertEquals("alice", header(account));
        // The signed-in header asks for the avatar URL the server gives, on the server's own port.
        assertTrue(asksForImage(account, Uri.parse("http://127.0.0.1:" + server.port() + "/avatars/alice.png")));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(account));
        // Exactly one session exists on the server after the load's sign-in.
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void tapsOpenTheirScreensWithTheModule() throws Exception {
        signInLater("alice", "wonderland");
        open();
        opens(account, "Messages", ForumMessageActivity.class);
        opens(account, "Conversations", ForumConversationActivity.class);
        Intent profile = opens(account, "Profile", ForumProfileActivity.class);
        // The profile screen gets the signed-in user's name and id.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        opens(forum(), "People", ForumPeopleActivity.class);
        Intent statistics = opens(forum(), "Statistics", ForumStatisticsActivity.class);
        // The statistics intent is used to build its screen, which loads on its own and shows its
        // card when done.
        ForumStatisticsActivity screen = Robolectric.buildActivity(ForumStatisticsActivity.class, statistics).setup().get();
        CardViewNative card = screen.findViewById(R.id.card_statistics_stats);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        // The fifth statistics row is labelled Online.
        assertEquals("Online", rows(card).get(4));
    }

    @Test
    public void signingInSavesTheCredentialsAndShowsTheUser() throws Exception {
        open();
        // Sign-in uses request code 3, which MainActivity answers with a reload.
        Intent started = startsForResult("Sign in", 3, ForumSignInActivity.class);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("wrong");
        signIn.findViewById(R.id.sign_in).performClick();
        // A wrong password ends in the failure toast, and the screen stays open with nothing
        // saved.
        waitFor(() -> "Sign in failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        assertNull(settings.getString("user_name_1", null));

        ((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in).performClick();
        // A right password finishes the screen once the worker returns.
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The password is saved under module 1's key.
        assertEquals("wonderland", settings.getString("password_1", null));
        // Delivering the result makes MainActivity replace the account screen, whose load now
        // signs in with the saved credentials.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("alice", header(loaded()));
    }

    @Test
    public void signUpIsStartedForItsResult() throws Exception {
        open();
        // Sign-up uses request code 7, the other code MainActivity reloads on.
        startsForResult("Sign up", 7, ForumSignUpActivity.class);
    }

    @Test
    public void signOutAsksFirstThenSignsOutEverywhere() throws Exception {
        signInLater("alice", "wonderland");
        open();
        tap(account, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same card object means no reload happened, and the server session is untouched.
        assertSame(account, main.findViewById(R.id.card_account));
        assertEquals(1, server.sessions.size());

        tap(account, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Account", header(loaded()));
        assertEquals(0, server.sessions.size());
        assertNull(settings.getString("user_name_1", null));
        assertNull(settings.getString("password_1", null));
    }

    @Test
    public void searchOpensTheSearchScreenWithTheQuery() throws Exception {
        // Holding the load shows that the search item starts hidden, before the config is known.
        CountDownLatch hold = holdTasks();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        hold.countDown();
        loaded();
        MenuItem search = menu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("meetup", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("meetup", intent.getStringExtra("ARG_SEARCH_QUERY"));
        // The search field collapses after submitting.
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void refreshReloadsOneLoadAtATimeAndSoDoesRequest111() throws Exception {
        open();
        // On the light theme the refresh icon is tinted grey600.
        assertTrue(tinted(menu().findItem(R.id.menu_refresh), R.color.grey600));
        ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Object shown = account.getCard();
        CountDownLatch hold = holdTasks();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // The first refresh starts a load that waits behind the held worker.
        Object load = fragment.loadTask;
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // A refresh while a load runs starts no second one: the task stays the same.
        assertSame(load, fragment.loadTask);
        hold.countDown();
        // After release the load replaces the card's content.
        waitFor(() -> account.getCard() != shown);

        Object refreshed = account.getCard();
        // Request code 111 reloads the account card the same way a refresh does.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> account.getCard() != refreshed);
    }

    @Test
    public void theDarkThemeGivesDarkLayoutsTitlesAvatarAndWhiteIcons() throws Exception {
        // Committed before open, so the theme is dark when the activity sets its style.
        settings.edit().putBoolean("dark_theme", true).commit();
        open();
        View root = main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(app.getColor(R.color.theme_dark_background), ((ColorDrawable) root.getBackground()).getColor());
        TextView title = account.findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertTrue(asksForImage(account, Uri.parse("res:/" + R.drawable.default_avatar_dark)));
        assertNotNull(((ImageView) account.findViewById(R.id.icon)).getDrawable());
        // On the dark theme both menu icons are tinted white.
        assertTrue(tinted(menu().findItem(R.id.menu_refresh), R.color.white));
        assertTrue(tinted(menu().findItem(R.id.menu_search), R.color.white));
    }
}
