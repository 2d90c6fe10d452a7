/*
 * Gives each test a fresh forum server and points the app's forum_url at it, plus helpers to hold
 * and wait for background tasks and to read card contents. Card rows are found through the card's
 * list view, so rows, values and tap all index the same children.
 */
package app.forum.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import app.core.support.BackgroundTask;

import forumserver.ForumServer;

import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.maplepalm.R;

/** Starts the forum stand-in for each test and points the app's setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
    /**
     * Resolved against the working directory the tests run in.
     */
    public static final Path DATA = Paths.get("stubs/forum-server/forum.txt");
    public ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * The same store the app opens, mode 0 being MODE_PRIVATE, so edits here reach the managers.
     */
    public SharedPreferences settings = app.getSharedPreferences("settings", 0);
    public ForumServer server;

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(DATA, 0);
        // The URL is built from port(), so whatever port the server takes is the one the app
        // calls; commit writes at once, before any activity starts.
        settings.edit().putString("forum_url", "http://127.0.0.1:" + server.port() + "/").commit();
    }

    /** Serves the stand-in's forum with one text of its data file replaced. */
    public void restartServer(String text, String replacement) throws Exception {
        // A temporary copy leaves the shared data file unchanged for other tests.
        Path data = Files.createTempFile("forum", ".txt");
        // replace changes every occurrence of text, not just the first.
        Files.writeString(data, Files.readString(DATA).replace(text, replacement));
        // The old server is stopped before the new one takes over the URL.
        server.stop();
        server = new ForumServer(data, 0);
        settings.edit().putString("forum_url", "http://127.0.0.1:" + server.port() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public void signInLater(String userName, String password) {
        // Keys for module 1, the default, so the next account load signs in with them.
        settings.edit().putString("user_name_1", userName).putString("password_1", password).commit();
    }

    /** Runs the main looper until the background tasks have brought the condition about. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; each round idles the main looper so posted
        // onPostExecute calls run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held in time.
        assertTrue(condition.getAsBoolean());
    }

    /** Holds the tasks that run one after another until the returned latch is counted down. */
    public static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // The task blocks the single worker until the latch opens, so every task queued after it
        // waits too.
        new BackgroundTask<Void, Void, Void>() {
            public void onPreExecute() {
            }

            public Void doInBackground(Void... params) {
                try {
                    hold.await();
                } catch (InterruptedException ex) {
                    // An interrupt is rethrown unchecked since doInBackground declares no
                    // exceptions.
                    throw new IllegalStateException(ex);
                }
                return null;
            }

            public void onPostExecute(Void result) {
            }

            public void onProgressUpdate(Void... values) {
            }
        }.execute();
        return hold;
    }

    public boolean tinted(MenuItem item, int colorRes) {
        int color = ContextCompat.getColor(app, colorRes);
        // Compares with a filter built the way IconTinter builds it from the same colour resource.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN).equals(item.getIcon().getColorFilter());
    }

    /** Whether the card's header icon asks for this image. */
    public static boolean asksForImage(CardViewNative card, Uri uri) {
        SimpleDraweeView icon = card.findViewById(R.id.card_header_ico);
        // Builds a controller for the URI's request and asks whether the icon's controller
        // requests the same image.
        return ((PipelineDraweeController) icon.getController()).isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(uri)).build());
    }

    public static String header(CardViewNative card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    public static LinearListView list(CardViewNative card) {
        // The row list is the card's second child, after the header.
        return (LinearListView) card.getChildAt(1);
    }

    public static List<String> rows(CardViewNative card) {
        return texts(card, R.id.row_label);
    }

    public static List<String> values(CardViewNative card) {
        return texts(card, R.id.row_value);
    }

    public static List<String> texts(CardViewNative card, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(card).getChildCount(); i++) {
            texts.add(((TextView) list(card).getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the card's row that has this label. */
    public static void tap(CardViewNative card, String label) {
        // A label not on the card gives index -1, so the tap throws instead of clicking.
        list(card).getChildAt(rows(card).indexOf(label)).performClick();
    }
}
