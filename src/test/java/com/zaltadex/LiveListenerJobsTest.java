/*
 * Robolectric tests that run one live audio session with a host screen (LiveSpeakerActivity) and
 * one or more listener screens (LiveListnerActivity) side by side in the same process. goLive
 * creates the session through add_genre and copies its details into Constant's static fields
 * before building the host screen. listen gives each listener screen a fresh AgoraAPIOnlySignal
 * and switches the signed-in user around it. Helpers step the main looper in 100 ms slices, search
 * view trees for exact text and click overflow-menu items. Each test then checks what every screen
 * shows after taps for joining, chat, likes, speaking turns, blocking and ending.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.LiveListnerActivity;
import com.zaltadex.activity.LiveSpeakerActivity;

import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A host on LiveSpeakerActivity and listeners on LiveListnerActivity, meeting through the Agora stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveListenerJobsTest extends AppTestBase {

    /**
     * Built fresh in users() before each test; lisa and bob also carry a tagline added to their
     * JSON after creation.
     */
    private JSONObject hal, lisa, bob;
    private ActivityController<LiveSpeakerActivity> hostScreen;
    /**
     * Every screen opened by listen is added here so leave() can tear it down, in the order the
     * test opened them.
     */
    private final List<ActivityController<LiveListnerActivity>> listenerScreens = new ArrayList<>();

    @Before
    public void users() throws Exception {
        // Granted before any screen is built, so the screens find the audio permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hal = newUser("hal", "hal@mail.test", "secret1");
        lisa = newUser("lisa", "lisa@mail.test", "secret1").put("tagline", "Night owl");
        bob = newUser("bob", "bob@mail.test", "secret1").put("tagline", "Jazz fan");
    }

    @After
    public void leave() {
        for (ActivityController<LiveListnerActivity> c : listenerScreens) {
            // Skips screens a test has already destroyed itself, such as cat's in the blocked-user
            // test.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // hostScreen stays null if goLive failed before building the screen, and the last test
        // destroys the host itself.
        if (hostScreen != null && !hostScreen.get().isDestroyed()) {
            hostScreen.pause().stop().destroy();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** hal goes live the way CreateLiveSessionActivity hands the session on. */
    private LiveSpeakerActivity goLive() throws Exception {
        signIn(hal);
        // The add_genre reply's details supply the id, unique_id, title, subtitle and
        // category_name copied below.
        JSONObject g = call("add_genre", "user_id", hal.getString("user_id"), "mobile_auth_token", hal.getString("mobile_auth_token"),
                "category_id", "2", "title", "Night talk", "subtitle", "All about jazz").getJSONObject("details");
        // The host screen built below reads these static fields, so they must be set before
        // buildActivity; room_id is also the channel a listener is expected to join.
        Constant.gener_id = g.getString("id");
        Constant.gener_user_id = hal.getString("user_id");
        Constant.gener_user_name = "hal";
        Constant.room_id = g.getString("unique_id");
        Constant.title = g.getString("title");
        Constant.subtitle = g.getString("subtitle");
        Constant.category_name = g.getString("category_name");
        Constant.image = "";
        // Starting from zero likes and "0" for poadcaster_i_liked lets the like test expect
        // exactly "1" after one tap.
        Constant.total_likes = 0;
        Constant.poadcaster_i_liked = "0";
        hostScreen = Robolectric.buildActivity(LiveSpeakerActivity.class).setup();
        return hostScreen.get();
    }

    /**
     * Opens a listener's screen for this user. Each phone has its own app, so each screen gets its
     * own signalling client; the host's screen reads its user from the preferences at every step,
     * so they hold the host again once the listener's screen has read its own.
     */
    private LiveListnerActivity listen(JSONObject user, Intent intent) throws Exception {
        // The private mAgoraAPI field on the application instance is replaced through reflection,
        // because the next screen takes its client from there.
        Field client = MyApplication.class.getDeclaredField("mAgoraAPI");
        client.setAccessible(true);
        client.set(MyApplication.the(), new AgoraAPIOnlySignal(context.getString(R.string.private_app_id)));
        signIn(user);
        // The screen is built while this listener is signed in, so it reads the listener's user;
        // signing hal back in must come after setup() for the same reason.
        ActivityController<LiveListnerActivity> c = Robolectric.buildActivity(LiveListnerActivity.class, intent).setup();
        listenerScreens.add(c);
        signIn(hal);
        return c.get();
    }

    private static void idle() {
        // Runs main-looper work that is posted now or due within the next 100 ms, so one call may
        // leave later delayed work pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** True when a shown TextView under root has exactly this text. */
    private static boolean shows(View root, String text) {
        // Only views whose whole ancestor chain is visible count, and the match is exact, so "1"
        // does not match "10".
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // A depth-first search that stops at the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(Activity a, String text) {
        // Idles first so that UI updates posted by the last click are applied before the search.
        idle();
        return shows(a.getWindow().getDecorView(), text);
    }

    /** Picks an item of the overflow menu opened from this view. */
    private static void pick(View overflow, String title) {
        overflow.performClick();
        idle();
        // The popup is taken to be the one the click just opened, and its items come from the
        // first ListView found in its content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = list(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks with a null view, using the matched index as both position and id.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup skips
        // the loop and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Casts without checking, so an id that is not a TextView fails with ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The host opens the Queue tab and taps play on this listener's row. */
    private static void allow(LiveSpeakerActivity h, String name) {
        h.findViewById(R.id.queue_tv).performClick();
        idle();
        // The later checks expect this tap to give the listener the broadcaster role and show them
        // as speaking.
        rowOf(h.findViewById(R.id.recylerview), name).findViewById(R.id.play_img).performClick();
    }

    /** The shown row of this list that holds this text. */
    private static View rowOf(RecyclerView list, String text) {
        // Only rows the RecyclerView has currently laid out are searched, so a row scrolled out of
        // view is not found.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.msg_input_et)).setText(text);
        a.findViewById(R.id.send_btn).performClick();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void joinFromHomeShowsTheSessionAndTheHostListsTheListener() throws Exception {
        // The session must exist before HomeActivity loads, or the home list has nothing to show.
        LiveSpeakerActivity h = goLive();
        // lisa subscribes to hal before Home is built; the test then expects Home's list to show
        // the session titled "Night talk".
        call("add_remove_subscribe", "user_id", lisa.getString("user_id"), "mobile_auth_token", lisa.getString("mobile_auth_token"),
                "subscribed_user_id", hal.getString("user_id"));
        signIn(lisa);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView live = home.findViewById(R.id.recylerview);
        waitUntil(() -> shows(live, "Night talk"));
        // Taps the first laid-out row, which the wait above showed to be the session.
        live.getChildAt(0).performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Unlike peek, getNextStartedActivity consumes the recorded intent; it is passed to listen
        // so the listener screen gets Home's extras.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveListnerActivity.class.getName(), next.getComponent().getClassName());

        LiveListnerActivity l = listen(lisa, next);
        // "Music" is what the test expects category 2 to be shown as, and "0" matches the zero
        // likes set in goLive.
        for (String shown : new String[]{"Night talk", "Music", "All about jazz", "hal", "0", "Ask to speak"}) {
            assertTrue(shown, shows(l, shown));
        }
        assertEquals(Constant.room_id, l.config().mChannel);
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, l.config().mClientRole);
        // The zaltadex_user invite reached the host: lisa is a squabler, with her tagline.
        assertEquals("1", text(h, R.id.listner_tv));
        assertTrue(shows(h, "lisa"));
        assertTrue(shows(h, "Night owl"));
    }

    @Test
    public void chatReachesTheHostAndOtherListenersInTheHostsFormat() throws Exception {
        LiveSpeakerActivity h = goLive();
        // A null intent means these screens rely on the Constant fields alone, not on Home's
        // extras.
        LiveListnerActivity l = listen(lisa, null);
        LiveListnerActivity b = listen(bob, null);

        send(l, "Hello everyone");
        // Sending clears the input box.
        assertEquals("", text(l, R.id.msg_input_et));
        RecyclerView chat = l.findViewById(R.id.message_recyclerview);
        assertTrue(shows(rowOf(chat, "Hello everyone"), "lisa"));
        assertTrue(shows(b, "Hello everyone"));
        // The host's chat list is checked only after its message tab is opened.
        h.findViewById(R.id.message_tv).performClick();
        assertTrue(shows(h, "Hello everyone"));
        assertTrue(shows(h, "lisa"));

        send(h, "Welcome both");
        send(b, "Me too");
        // The chat list is lisa's, so messages from hal and bob must arrive there with their
        // authors' names.
        assertTrue(shows(rowOf(chat, "Welcome both"), "hal"));
        assertTrue(shows(rowOf(chat, "Me too"), "bob"));
        // Each message shows once: a listener's own copy from the channel is skipped.
        assertEquals(3, chat.getAdapter().getItemCount());

        // A row's menu reports its author with a reason.
        pick(rowOf(chat, "Welcome both").findViewById(R.id.more_option_img), "Report");
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.reason_et)).setText("Rude");
        report.findViewById(R.id.submit_btn).performClick();
        // server.reports() is polled until the report dialog's request has landed, as exactly one
        // report.
        waitUntil(() -> server.reports().size() == 1);
        assertEquals(hal.getString("user_id"), server.reports().get(0).get("reported_user_id"));
    }

    @Test
    public void likeIsCountedAndTheHostRefreshesItsCount() throws Exception {
        LiveSpeakerActivity h = goLive();
        LiveListnerActivity l = listen(lisa, null);

        l.findViewById(R.id.fav_tv).performClick();
        // The count is waited for because the like request answers asynchronously.
        waitUntil(() -> "1".equals(text(l, R.id.fav_tv)));
        assertEquals("1", Constant.poadcaster_i_liked);
        // The host heard "_1uname1_like" and read the count back from genre_detail.
        waitUntil(() -> "1".equals(text(h, R.id.fav_tv)));

        // Liked already: another tap sends nothing.
        l.findViewById(R.id.fav_tv).performClick();
        idle();
        // genre_detail is queried directly as lisa, so a second like sent by the repeated tap
        // would show as total_likes 2.
        JSONObject detail = call("genre_detail", "user_id", lisa.getString("user_id"), "mobile_auth_token",
                lisa.getString("mobile_auth_token"), "genre_id", Constant.gener_id, "genre_user_id", "").getJSONObject("detail");
        assertEquals(1, detail.getInt("total_likes"));
        assertEquals("1", detail.getString("liked"));
    }

    @Test
    public void askToSpeakCancelSpeakAndEndTheTurn() throws Exception {
        LiveSpeakerActivity h = goLive();
        LiveListnerActivity l = listen(lisa, null);
        TextView ask = l.findViewById(R.id.queue_btn);

        // The first tap queues lisa and flips the label; the second tap below cancels and removes
        // her from the host's queue.
        ask.performClick();
        assertEquals("Cancel request", ask.getText().toString());
        h.findViewById(R.id.queue_tv).performClick();
        assertTrue(shows(h, "lisa"));
        ask.performClick();
        assertEquals("Ask to speak", ask.getText().toString());
        assertFalse(shows(h, "lisa"));

        ask.performClick();
        allow(h, "lisa");
        // The channel role flips only after the host allows, not when lisa asks.
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, l.config().mClientRole);
        assertEquals("Stop speaking", ask.getText().toString());
        assertTrue(shows(l, "lisa is speaking..."));
        assertTrue(shows(h, "lisa is speaking..."));
        // Someone joining while lisa speaks is told so by other_speaker.
        LiveListnerActivity b = listen(bob, null);
        assertTrue(shows(b, "lisa is speaking..."));

        // lisa ends her turn: "_3uname3_speaker" clears the speaker on every screen.
        ask.performClick();
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, l.config().mClientRole);
        assertEquals("Ask to speak", ask.getText().toString());
        assertFalse(shows(h, "lisa is speaking..."));
        assertFalse(shows(b, "lisa is speaking..."));

        // The host ends her next turn with dis_allow_to_speak.
        ask.performClick();
        allow(h, "lisa");
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, l.config().mClientRole);
        // Idles so the host's speaker panel is in place before its pause button is tapped.
        idle();
        h.findViewById(R.id.listner_pause_img).performClick();
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, l.config().mClientRole);
        assertEquals("Ask to speak", ask.getText().toString());
        assertFalse(shows(l, "lisa is speaking..."));
    }

    @Test
    public void blockedOrEndedClosesTheScreenAndLeavingLeavesTheChannel() throws Exception {
        LiveSpeakerActivity h = goLive();
        LiveListnerActivity l = listen(lisa, null);
        LiveListnerActivity b = listen(bob, null);
        // cat joins as the third listener, giving the host a count of 3 and index 2 in
        // listenerScreens.
        JSONObject cat = newUser("cat", "cat@mail.test", "secret1").put("tagline", "Quiet");
        LiveListnerActivity c = listen(cat, null);
        assertEquals("3", text(h, R.id.listner_tv));

        // cat leaves with the back button.
        c.findViewById(R.id.back_img).performClick();
        assertTrue(c.isFinishing());
        // Finishing alone does not run onDestroy under Robolectric, so cat's screen is driven
        // through destroy by hand before its channel is checked.
        listenerScreens.get(2).pause().stop().destroy();
        // A null channel shows the screen left the channel on destroy.
        assertNull(c.config().mChannel);
        assertEquals("2", text(h, R.id.listner_tv));
        assertFalse(shows(h, "cat"));

        // The host blocks lisa while she speaks, from the speaker panel's menu.
        l.findViewById(R.id.queue_btn).performClick();
        allow(h, "lisa");
        idle();
        pick(h.findViewById(R.id.more_option_img), "Block user");
        assertTrue(l.isFinishing());
        // The blocked listener's screen finishes and this toast explains why.
        assertEquals("You have been blocked from this live session.", ShadowToast.getTextOfLatestToast());

        // The host ends the session.
        hostScreen.pause().stop().destroy();
        // Once the host screen is destroyed, the remaining listener's screen finishes with the
        // ended-session toast; leave() then skips the host.
        assertTrue(b.isFinishing());
        assertEquals("This live session has ended.", ShadowToast.getTextOfLatestToast());
    }
}
