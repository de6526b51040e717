/*
 * Drives the host's side of a live audio session end to end under Robolectric: a host user is
 * created and signed in before each test, the create form is filled and submitted, and the live
 * screen it starts is built through an ActivityController. Inner Listener objects each log a
 * separate signalling client into the same room, send invites and channel messages to the host,
 * and record what reaches them, so a test can check both the host's screen and what the listeners
 * saw. Helpers walk view trees, answer dialogs, pick popup-menu items and read notifications, and
 * several idle the main looper so posted work runs before assertions. Server-side effects are
 * checked through the server and call helpers inherited from AppTestBase, and the After method
 * logs out every listener and tears down a live screen still running.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.ListnerMessageListAdapter;
import com.zaltadex.Adapter.MessageListAdapter;
import com.zaltadex.Adapter.QueueListAdapter;
import com.zaltadex.Adapter.SquablersListAdapter;
import com.zaltadex.Bean.ListnerMessageListModel;
import com.zaltadex.Bean.MessageListModel;
import com.zaltadex.Bean.QueueListModel;
import com.zaltadex.Bean.SquablersListModel;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.CreateLiveSessionActivity;
import com.zaltadex.activity.LiveSpeakerActivity;
import com.zaltadex.activity.LoginActivity;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The host's live session, with second signalling clients in this process playing the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class LiveHostJobsTest extends AppTestBase {

    /**
     * The two confirmation texts the live screen shows when closing, in that order; answer
     * compares the dialog message to them exactly, so any change of wording in the app fails every
     * test that closes a session.
     */
    private static final String CLOSE = "Are you sure, you want to close this podcast?", SAVE = "Do you want to save this podcast?";
    /**
     * Set in signInHost before every test; its user_id and mobile_auth_token are read by invites,
     * server calls and expected message texts.
     */
    private JSONObject host;
    /**
     * Set only by goLive, so it stays null in tests that never go live, and leave uses that to
     * skip teardown.
     */
    private ActivityController<LiveSpeakerActivity> controller;
    private LiveSpeakerActivity live;
    /**
     * Each Listener adds itself here in its constructor, so leave logs out every client a test
     * made, including ones never kept in a local variable.
     */
    private final List<Listener> listeners = new ArrayList<>();

    /** A listener's signalling client; keeps what reaches it. */
    private class Listener extends NativeAgoraAPI.CallBack {
        /**
         * Uses the same app id as the app, so this client reaches the same signalling channel the
         * host's screen joins.
         */
        final AgoraAPIOnlySignal api = new AgoraAPIOnlySignal(context.getString(R.string.private_app_id));
        final JSONObject user;
        final String id;
        /**
         * Not final because invite reads it on every call; tests replace it with an uploaded
         * picture path or an empty string before inviting.
         */
        String image;
        /**
         * invites keeps each raw invite payload and types the "type" value pulled from it, both in
         * arrival order; messages keeps "account:text" per channel message; errors keeps error
         * descriptions.
         */
        final List<String> invites = new ArrayList<>(), types = new ArrayList<>(), messages = new ArrayList<>(), errors = new ArrayList<>();

        /**
         * Construction has side effects: it creates a server account, registers for teardown, logs
         * in and joins Constant.room_id, so once goLive has set the room each new Listener raises
         * the host's listener count.
         */
        Listener(String name) throws Exception {
            user = newUser(name, name + "@mail.test", "secret1");
            id = user.getString("user_id");
            // Default picture path built from the id, e.g. id 42 gives "uploads/42.png"; the host
            // echoes it back in the speaker message checked later.
            image = "uploads/" + id + ".png";
            listeners.add(this);
            // The callback is set before login and join so no event they trigger is missed.
            api.callbackSet(this);
            api.login2(context.getString(R.string.private_app_id), id, "_no_need_token", 0, "", 5, 1);
            api.channelJoin(Constant.room_id);
        }

        /**
         * Builds the JSON the host's screen parses from an invite: type chooses what the host does
         * (join the squablers, queue, cancel the queue), and username, tagline, user_id and image
         * fill the row; it is sent to the host's user id as account.
         */
        void invite(String type) throws Exception {
            JSONObject json = new JSONObject().put("channel", Constant.room_id).put("type", type).put("value", "")
                    .put("username", user.getString("username")).put("tagline", "tag of " + user.getString("username"))
                    .put("user_id", id).put("image", image);
            api.channelInviteUser2(Constant.room_id, host.getString("user_id"), json.toString());
        }

        void say(String msg) {
            // Sends the text as given, so callers build the app's format themselves, e.g. "Hello
            // host_1uname1_lia_1uname1_uploads/lia.png" joins text, name and picture path with
            // "_1uname1_".
            api.messageChannelSend(Constant.room_id, msg, "");
        }

        @Override
        public void onInviteReceived(String channelID, String account, int uid, String extra) {
            invites.add(extra);
            // Takes the type with a regex rather than a JSON parse; the greedy leading ".*" picks
            // the last "type":"..." in the payload, e.g. {"type":"allow_to_speak",...} gives
            // allow_to_speak, and with no match the whole payload is kept.
            types.add(extra.replaceFirst(".*\"type\":\"([^\"]*)\".*", "$1"));
        }

        @Override
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            // The sender account is prefixed so tests can match "hostUserId:text" and tell who
            // sent a line.
            messages.add(account + ":" + msg);
        }

        @Override
        public void onError(String name, int ecode, String desc) {
            errors.add(desc);
        }
    }

    @Before
    public void signInHost() throws Exception {
        // Recording audio is granted up front because the live screen records the session and
        // would otherwise ask at runtime.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host = newUser("hal", "hal@mail.test", "secret1");
        signIn(host);
    }

    @After
    public void leave() {
        // Listeners log out first, while the host's screen may still be alive to see them leave.
        for (Listener l : listeners) {
            l.api.logout();
        }
        // Skips tests that already drove the screen through destroy themselves, so the controller
        // does not run a finished activity through its lifecycle again.
        if (controller != null && !live.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void idle() {
        // Moves the main looper clock on by 100 ms, running posted and slightly delayed work such
        // as adapter updates and popups; longer delays like the recording start or the half-hour
        // limit need their own idleFor calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitForLoading() {
        // Takes the latest dialog at call time, so it must be called right after the action that
        // showed the loading dialog; the wait then ends when that dialog closes, meaning the
        // server reply was handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The first view under root (itself included) that passes the test, or null. */
    private static View find(View root, Predicate<View> test) {
        // Depth-first pre-order search, so the first match in layout order wins and the root is
        // checked before its children.
        if (test.test(root)) {
            return root;
        }
        // For a view that is not a ViewGroup the instanceof test fails at once and the loop never
        // runs.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        // Only shown TextViews whose whole text equals the given one match; substrings and hidden
        // views do not.
        return find(root, v -> v instanceof TextView && v.isShown() && text.equals(text(v))) != null;
    }

    /** The row of the shown tab's list that shows this text. */
    private View rowOf(String text) {
        idle();
        // Accepts only direct children of a RecyclerView, that is whole rows, so callers can
        // search the result for row buttons such as play_img or more_option_img; null when no row
        // shows the text.
        return find(live.findViewById(R.id.recylerview), v -> v.getParent() instanceof RecyclerView && shows(v, text));
    }

    private static void pickFromMenu(View overflow, String title) {
        overflow.performClick();
        idle();
        // The popup opened by the overflow click is read from the application shadow's latest
        // popup window, which is why the idle before it is needed.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) find(menu, v -> v instanceof ListView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks the matching position with the position also as id; the loop returns on
                // the first title that matches.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Answers the shown question, which must be this one. */
    private static void answer(String question, int button) {
        // Checks the question before clicking so an unexpected dialog fails here instead of being
        // answered; button is one of the DialogInterface.BUTTON_ constants.
        assertEquals(question, text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private void report(String reason) {
        // Expects the report dialog to be the latest one; the submit click is left for the screen
        // to validate, which is how a blank reason gets rejected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reason_et)).setText(reason);
        dialog.findViewById(R.id.submit_btn).performClick();
    }

    private Notification notification(String title) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Scans every posted notification for an exact title match and returns null when none has
        // it, which lets tests assert absence.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    private JSONObject genreDetail() {
        try {
            // Fetches the session under Constant.gener_id as the host; checked exceptions become
            // AssertionError so the method can run inside waitUntil lambdas.
            return call("genre_detail", "user_id", host.getString("user_id"), "mobile_auth_token", host.getString("mobile_auth_token"),
                    "genre_id", Constant.gener_id, "genre_user_id", host.getString("user_id"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * category is the position in the category sheet's list, or negative to leave it unpicked;
     * position 1 is the one the first test reads back as "Music".
     */
    private CreateLiveSessionActivity fillCreateForm(String title, int category, String subtitle) {
        CreateLiveSessionActivity create = Robolectric.buildActivity(CreateLiveSessionActivity.class).setup().get();
        // The create screen shows a loading dialog on start, and typing waits until it has closed.
        waitForLoading();
        ((EditText) create.findViewById(R.id.b_title_et)).setText(title);
        ((EditText) create.findViewById(R.id.sub_title_et)).setText(subtitle);
        if (category >= 0) {
            create.findViewById(R.id.category_et).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            idle();
            RecyclerView list = sheet.findViewById(R.id.recyclerView);
            // Clicking the row's name is expected to pick it and close the sheet, which the next
            // assertion checks.
            list.findViewHolderForAdapterPosition(category).itemView.findViewById(R.id.name_tv).performClick();
            assertFalse(sheet.isShowing());
        }
        return create;
    }

    private void goLive() {
        // Default session whose title, category and subtitle are asserted later on the live screen
        // and in the share text.
        goLive(fillCreateForm("Morning talk", 1, "Songs we like"));
    }

    /** Sends the filled form and opens the live screen it starts. */
    private void goLive(CreateLiveSessionActivity create) {
        create.findViewById(R.id.go_live_btn).performClick();
        // Creating the session is a server round trip, so the test polls until the next activity
        // is started.
        waitUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(LiveSpeakerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(create.isFinishing());
        // The live screen is built from the very intent the form started, so its extras arrive,
        // and the controller is kept for teardown.
        controller = Robolectric.buildActivity(LiveSpeakerActivity.class, next).setup();
        live = controller.get();
    }

    /** The voice engine stand-in's mute state, read from its field (the stand-in has no getter the app calls). */
    private boolean localAudioMuted() throws Exception {
        // The field name must match the RtcEngine class on the test classpath; a rename shows up
        // here as NoSuchFieldException.
        Field field = RtcEngine.class.getDeclaredField("localAudioMuted");
        field.setAccessible(true);
        return field.getBoolean(live.rtcEngine());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void createASessionWithACoverAndTheLiveScreenOpensOnIt() throws Exception {
        // Storage and camera permissions let the cover picker offer its choices without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File cover = png("cover.png");
        CreateLiveSessionActivity create = fillCreateForm("Morning talk", 1, "Songs we like");
        assertEquals("Music", text(create.findViewById(R.id.category_et)));
        create.findViewById(R.id.image_card).performClick();
        // Chooses the second entry (index 1) of the picker dialog, which the next line answers
        // with a file URI as data.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // Delivers the result to the activity the picker started, as the system would on return.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        goLive(create);

        JSONObject detail = genreDetail().getJSONObject("detail");
        assertEquals(Constant.room_id, detail.getString("unique_id"));
        // The three fields are joined into one string so a failure shows all of them at once.
        assertEquals("Morning talk/Music/Songs we like", detail.getString("title") + "/" + detail.getString("category_name") + "/" + detail.getString("subtitle"));
        assertEquals(detail.getString("image"), Constant.image);
        // Checks the cover really reached the server: the stored relative path appended to
        // BASE_URL answers HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(Constant.BASE_URL + Constant.image).openConnection()).getResponseCode());
    }

    @Test
    public void theCreateFormChecksTitleCategoryAndSubtitleInThatOrder() {
        // Each call builds a fresh create screen, and each case breaks only one field, so the
        // toast shows which check runs first.
        fillCreateForm("", 1, "sub").findViewById(R.id.go_live_btn).performClick();
        assertEquals("Please enter broadcast title.", ShadowToast.getTextOfLatestToast());
        fillCreateForm("Title", -1, "sub").findViewById(R.id.go_live_btn).performClick();
        assertEquals("Please select category.", ShadowToast.getTextOfLatestToast());
        // A subtitle of spaces only counts as empty.
        CreateLiveSessionActivity create = fillCreateForm("Title", 0, "  ");
        create.findViewById(R.id.go_live_btn).performClick();
        assertEquals("Please enter sub title/tag.", ShadowToast.getTextOfLatestToast());
        // A rejected form starts no activity.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void goingLiveJoinsVoiceAndSignallingAndCountsListeners() throws Exception {
        goLive();
        assertEquals("Morning talk|Music|Songs we like|0", text(live.findViewById(R.id.title_tv)) + "|"
                + text(live.findViewById(R.id.catagoury_name_tv)) + "|" + text(live.findViewById(R.id.sub_title_tv)) + "|" + text(live.findViewById(R.id.fav_tv)));
        // The voice config joins the room id as broadcaster.
        assertEquals(Constant.room_id, live.config().mChannel);
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, live.config().mClientRole);
        Notification streaming = notification("Zaltadex");
        assertEquals("Podcast streaming...", streaming.extras.getString(Notification.EXTRA_TEXT));
        // The ongoing flag keeps the streaming notification from being swiped away.
        assertTrue((streaming.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        new Listener("lia");
        Listener max = new Listener("max");
        // Asserted with no idle, so the join callback must update the count before the Listener
        // constructor returns; leaving lowers it the same way.
        assertEquals("2", text(live.findViewById(R.id.listner_tv)));
        max.api.channelLeave(Constant.room_id);
        assertEquals("1", text(live.findViewById(R.id.listner_tv)));
    }

    @Test
    public void listenersJoinTheSquablersAndQueueAndOneIsLetSpeak() throws Exception {
        goLive();
        Listener lia = new Listener("lia");
        // A "zaltadex_user" invite puts lia in the squablers list with her tagline.
        lia.invite("zaltadex_user");
        assertTrue(shows(rowOf("lia"), "tag of lia"));
        lia.invite("queue_user");
        // A queue invite posts a notification titled "Queue".
        assertTrue(notification("Queue") != null);
        live.findViewById(R.id.queue_tv).performClick();
        assertNotNull(rowOf("lia"));
        // Cancelling the queue request empties the list, which then shows its empty text.
        lia.invite("cancle_queue_request");
        idle();
        assertTrue(shows(live.findViewById(R.id.container_body), "No queue yet!"));

        lia.invite("queue_user");
        // play_img on a queue row lets that listener speak: the host sends her an allow_to_speak
        // invite and a channel message.
        rowOf("lia").findViewById(R.id.play_img).performClick();
        idle();
        assertEquals(List.of("allow_to_speak"), lia.types);
        // The speaker message joins name, picture and id with "_2uname2_speaker", e.g. for id 7:
        // "hostId:lia_2uname2_speakeruploads/7.png_2uname2_speaker7".
        assertTrue(lia.messages.contains(host.getString("user_id") + ":lia_2uname2_speakeruploads/" + lia.id + ".png_2uname2_speaker" + lia.id));
        assertEquals("lia is speaking...", text(live.findViewById(R.id.speacker_name_tv)));
        assertTrue(live.findViewById(R.id.speacker_layout).isShown());
        assertTrue(shows(live.findViewById(R.id.player_layout), "lia"));

        Listener max = new Listener("max");
        max.invite("zaltadex_user");
        // While someone speaks, a new squabler gets an other_speaker invite that carries the
        // current speaker's user_id.
        assertEquals(List.of("other_speaker"), max.types);
        assertEquals(lia.id, new JSONObject(max.invites.get(0)).getString("user_id"));

        // listner_pause_img ends the turn: a dis_allow_to_speak invite, an "id_3uname3_speaker"
        // message, and the speaker layout hides.
        live.findViewById(R.id.listner_pause_img).performClick();
        idle();
        assertEquals(List.of("allow_to_speak", "dis_allow_to_speak"), lia.types);
        assertTrue(lia.messages.contains(host.getString("user_id") + ":" + lia.id + "_3uname3_speaker"));
        assertFalse(live.findViewById(R.id.speacker_layout).isShown());
    }

    @Test
    public void chatGoesOutOnTheChannelAndListenersMessagesShow() throws Exception {
        goLive();
        Listener lia = new Listener("lia");
        live.findViewById(R.id.message_tv).performClick();
        idle();
        ((EditText) live.findViewById(R.id.msg_input_et)).setText("Welcome all");
        live.findViewById(R.id.send_btn).performClick();
        // The host's outgoing chat joins text, host name and profile_pic with "_1uname1_".
        assertTrue(lia.messages.contains(host.getString("user_id") + ":Welcome all_1uname1_hal_1uname1_" + host.getString("profile_pic")));
        assertTrue(shows(rowOf("Welcome all"), "hal"));

        lia.say("Hello host_1uname1_lia_1uname1_uploads/lia.png");
        assertTrue(shows(rowOf("Hello host"), "lia"));
        // No message notification while the chat tab is shown; after switching to the squablers
        // tab, an incoming message posts one.
        assertNull(notification("Message"));
        live.findViewById(R.id.squablers_tv).performClick();
        lia.say("Still there?_1uname1_lia_1uname1_uploads/lia.png");
        assertTrue(notification("Message") != null);
    }

    @Test
    public void aChatAuthorOrTheSpeakerIsReportedAndTheSpeakerBlocked() throws Exception {
        goLive();
        Listener lia = new Listener("lia");
        Listener max = new Listener("max");
        lia.invite("zaltadex_user");
        // The picture part after the last separator is empty.
        max.say("spam spam_1uname1_max_1uname1_");
        live.findViewById(R.id.message_tv).performClick();
        // message_tv switches to the chat tab, and rowOf idles before searching so the row is
        // bound.
        pickFromMenu(rowOf("spam spam").findViewById(R.id.more_option_img), "Report");
        // A reason of spaces is refused and the dialog stays open.
        report("  ");
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        report("Spam");
        waitForLoading();
        assertEquals("The user has been reported.", ShadowToast.getTextOfLatestToast());

        lia.invite("queue_user");
        live.findViewById(R.id.queue_tv).performClick();
        rowOf("lia").findViewById(R.id.play_img).performClick();
        idle();
        // The more_option_img on the live screen itself, not on a row, opens the current speaker's
        // menu.
        pickFromMenu(live.findViewById(R.id.more_option_img), "Report");
        report("Rude");
        waitForLoading();
        List<String> reports = new ArrayList<>();
        // Reports are compared in the order the server received them.
        for (Map<String, String> r : server.reports()) {
            reports.add(r.get("reported_user_id") + " " + r.get("reason"));
        }
        assertEquals(List.of(max.id + " Spam", lia.id + " Rude"), reports);

        pickFromMenu(live.findViewById(R.id.more_option_img), "Block user");
        waitForLoading();
        // Blocking the speaker sends user_blocked then dis_allow_to_speak, ends the turn and
        // removes her from the squablers.
        assertEquals(List.of("allow_to_speak", "user_blocked", "dis_allow_to_speak"), lia.types);
        assertEquals(lia.id, server.user("hal@mail.test").get("blocked"));
        assertFalse(live.findViewById(R.id.speacker_layout).isShown());
        live.findViewById(R.id.squablers_tv).performClick();
        idle();
        assertTrue(shows(live.findViewById(R.id.container_body), "No squablers yet!"));
    }

    @Test
    public void likesRefreshTheCountFromTheServer() throws Exception {
        goLive();
        Listener lia = new Listener("lia");
        // The like is stored on the server first; the "_1uname1_like" message then makes the host
        // fetch the count again, which arrives asynchronously.
        call("genre_like", "user_id", lia.id, "mobile_auth_token", lia.user.getString("mobile_auth_token"), "genre_id", Constant.gener_id);
        lia.say("_1uname1_like");
        waitUntil(() -> text(live.findViewById(R.id.fav_tv)).equals("1"));
    }

    @Test
    public void aParticipantsProfileOpensFromTheListsAndTheHostSubscribes() throws Exception {
        goLive();
        Listener lia = new Listener("lia");
        lia.invite("zaltadex_user");
        pickFromMenu(rowOf("lia").findViewById(R.id.more_option_img), "View profile");
        waitForLoading();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("lia Tester", text(popup.findViewById(R.id.profile_name_tv)));
        TextView subscribe = popup.findViewById(R.id.profile_subscribed_tv);
        assertEquals("Subscribe", text(subscribe));
        // Each click toggles the subscription: the server record holds lia's id after the first
        // and an empty string after the second.
        subscribe.performClick();
        waitForLoading();
        assertEquals("Subscribed", text(subscribe));
        assertEquals(lia.id, server.user("hal@mail.test").get("subscribed"));
        subscribe.performClick();
        waitForLoading();
        assertEquals("Subscribe", text(subscribe));
        assertEquals("", server.user("hal@mail.test").get("subscribed"));
        popup.findViewById(R.id.profile_exit_iv).performClick();

        // The same profile popup also opens from a chat row's menu.
        lia.say("hi_1uname1_lia_1uname1_");
        live.findViewById(R.id.message_tv).performClick();
        pickFromMenu(rowOf("hi").findViewById(R.id.more_option_img), "View profile");
        waitForLoading();
        assertEquals("lia Tester", text(ShadowDialog.getLatestDialog().findViewById(R.id.profile_name_tv)));
    }

    @Test
    public void muteTogglesTheLocalStreamAndShareHandsOverTheSession() throws Exception {
        goLive();
        ImageView mute = live.findViewById(R.id.play_img);
        mute.performClick();
        // While muted the button shows the play icon, checked by the resource the drawable was
        // made from.
        assertEquals(R.mipmap.ic_play_white, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertTrue(localAudioMuted());
        mute.performClick();
        assertEquals(R.mipmap.ic_pause_white, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertFalse(localAudioMuted());

        live.findViewById(R.id.share_img).performClick();
        // Share starts a chooser, and the actual share intent sits inside it under EXTRA_INTENT.
        Intent share = shadowOf(live).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey listen to my live podcast Morning talk by hal."));
    }

    @Test
    public void endingTheSessionCompletesItAndLeavesEverything() throws Exception {
        goLive();
        Listener lia = new Listener("lia");
        // pause_img starts the end flow: confirm closing, then decline saving.
        live.findViewById(R.id.pause_img).performClick();
        answer(CLOSE, DialogInterface.BUTTON_POSITIVE);
        answer(SAVE, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(live.isFinishing());
        controller.pause().stop().destroy();

        // The server marks the session ended asynchronously, so the test polls for the message.
        waitUntil(() -> genreDetail().optString("msg").equals("This live session has ended."));
        // Ending broadcasts "_1uname1_end_channel" to the channel before the host leaves.
        assertTrue(lia.messages.contains(host.getString("user_id") + ":_1uname1_end_channel"));
        lia.invite("zaltadex_user");
        // With the host gone, an invite to it comes back as one error on lia's client.
        assertEquals(1, lia.errors.size());
        assertNull(live.config().mChannel);
        assertNull(notification("Zaltadex"));
    }

    @Test
    public void closingTheScreenWithinThreeSecondsStartsNoRecording() throws Exception {
        // Built with no intent and destroyed at once; advancing four seconds afterwards would run
        // any delayed recording start, and the recorder field must stay null.
        ActivityController<LiveSpeakerActivity> quick = Robolectric.buildActivity(LiveSpeakerActivity.class).create().start().resume();
        quick.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Field recorder = LiveSpeakerActivity.class.getDeclaredField("myAudioRecorder");
        recorder.setAccessible(true);
        assertNull(recorder.get(quick.get()));
    }

    /** A recorder that cannot prepare, as when its file cannot be written. */
    @Implements(MediaRecorder.class)
    public static class UnpreparedRecorder extends ShadowMediaRecorder {
        /**
         * prepare always throws, so recording can never start under this shadow.
         */
        @Implementation
        @Override
        protected void prepare() {
            throw new IllegalStateException("no storage");
        }
    }

    @Test
    @Config(shadows = UnpreparedRecorder.class)
    public void aRecordingThatNeverStartedIsNotReportedSaved() {
        goLive();
        // Four seconds pass so the screen attempts to start recording before the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        live.onBackPressed();
        answer(CLOSE, DialogInterface.BUTTON_POSITIVE);
        answer(SAVE, DialogInterface.BUTTON_POSITIVE);
        // Saving reports failure instead of a file location.
        assertEquals("Your podcast could not be recorded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCreateScreenTellsWhenThePhotoOrTheUploadFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CreateLiveSessionActivity create = fillCreateForm("Morning talk", 1, "Songs we like");
        // An interrupted permission request brings empty arrays.
        create.onRequestPermissionsResult(253, new String[0], new int[0]);
        // Points external storage to a folder that does not exist, so saving the camera bitmap
        // fails.
        ShadowEnvironment.setExternalStorageDirectory(new File(context.getCacheDir(), "missing").toPath());
        create.findViewById(R.id.image_card).performClick();
        // Index 0 is answered with a bitmap under the "data" extra, as a camera result.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals("The photo could not be saved.", ShadowToast.getTextOfLatestToast());
        // After the failed save picturePath is reset to empty.
        assertEquals("", create.picturePath);

        // With the server stopped the create request fails and the screen stays open.
        server.stop();
        create.findViewById(R.id.go_live_btn).performClick();
        waitForLoading();
        assertEquals("Your live session could not be created.", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    /** A small PNG in the cache folder. */
    private File png(String name) throws Exception {
        // A blank 40x30 bitmap compressed as PNG; the same name overwrites the earlier file.
        File png = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Uploads a small picture as this user's profile picture and returns its path on the server. */
    private String picture(JSONObject user, String email) throws Exception {
        // Upload goes through the AppTestBase helper, and the returned path is read from the
        // server record.
        upload(user, "profile_update", "image", png("me.png"));
        return server.user(email).get("profile_pic");
    }

    @Test
    public void neitherTheLastSpeakersPictureNorTheSpeakerOutlivesTheTurnOrTheSession() throws Exception {
        goLive();
        Listener lia = new Listener("lia"), max = new Listener("max");
        lia.image = picture(lia.user, "lia@mail.test");
        // An empty image for max means the defaults must replace lia's loaded pictures.
        max.image = "";
        lia.invite("queue_user");
        live.findViewById(R.id.queue_tv).performClick();
        rowOf("lia").findViewById(R.id.play_img).performClick();
        ImageView speaker = live.findViewById(R.id.speacker_pic_iv), player = live.findViewById(R.id.player_layout).findViewById(R.id.profile_pic_iv);
        // Waits until both real pictures load, so the later checks prove they were replaced, not
        // that they never loaded.
        waitUntil(() -> loaded(speaker) && loaded(player));
        live.findViewById(R.id.listner_pause_img).performClick();
        max.invite("queue_user");
        rowOf("max").findViewById(R.id.play_img).performClick();
        idle();
        // Defaults after the turn changes: a banner for the speaker picture and pco_profile for
        // the player.
        assertEquals(R.mipmap.defalt_banner_img, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.pco_profile, shadowOf(player.getDrawable()).getCreatedFromResId());

        // The half-hour limit ends the session while max speaks: the next one has no speaker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // The limit finishes the screen after posted work runs, so the test polls.
        waitUntil(live::isFinishing);
        controller.pause().stop().destroy();
        goLive();
        live.findViewById(R.id.queue_tv).performClick();
        idle();
        // A new session starts with no player shown.
        assertFalse(live.findViewById(R.id.player_layout).isShown());
    }

    @Test
    public void aReusedRowWithoutAPictureShowsTheDefaultOne() throws Exception {
        // A real uploaded picture makes row 0 load an image.
        String pic = picture(host, "hal@mail.test");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SquablersListModel s = new SquablersListModel();
        s.setImage(pic);
        QueueListModel q = new QueueListModel();
        q.setImage(pic);
        MessageListModel m = new MessageListModel();
        m.setOther_user_profile_pic(pic);
        ListnerMessageListModel l = new ListnerMessageListModel();
        l.setOther_user_profile_pic(pic);
        // Each adapter gets one row with the picture and one empty model; the listener argument is
        // null.
        rebind(a, new SquablersListAdapter(a, List.of(s, new SquablersListModel()), null), R.id.profile_pic_iv);
        rebind(a, new QueueListAdapter(a, List.of(q, new QueueListModel()), null), R.id.profile_pic_iv);
        rebind(a, new MessageListAdapter(a, List.of(m, new MessageListModel()), null), R.id.other_user_profile_pic_iv);
        rebind(a, new ListnerMessageListAdapter(a, List.of(l, new ListnerMessageListModel()), null), R.id.other_user_profile_pic_iv);
    }

    /** Binds one holder to row 0 until its picture shows, then to row 1, which has none. */
    private static void rebind(Activity a, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int image) {
        RecyclerView parent = new RecyclerView(a);
        parent.setLayoutManager(new LinearLayoutManager(a));
        // One holder is reused for both rows, as a RecyclerView recycles them.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        ImageView view = holder.itemView.findViewById(image);
        adapter.bindViewHolder(holder, 0);
        waitUntil(() -> loaded(view));
        adapter.bindViewHolder(holder, 1);
        idle();
        // The empty model must reset the view to the default instead of keeping the old picture.
        assertEquals(R.mipmap.pco_profile, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backAsksFirstSavingKeepsTheRecordingAndTheHalfHourTimerEndsASession() throws Exception {
        goLive();
        live.onBackPressed();
        // The negative answer keeps the screen open.
        answer(CLOSE, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(live.isFinishing());
        // Four seconds pass so recording has started before the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        live.onBackPressed();
        answer(CLOSE, DialogInterface.BUTTON_POSITIVE);
        answer(SAVE, DialogInterface.BUTTON_POSITIVE);
        // (?s) lets "." match the newline after the colon; the path must end in
        // zaltadex_<title>_<digits>.mp3.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("(?s)You can check your podcast at this location : \\n.*/zaltadex_Morning talk_\\d+\\.mp3"));
        assertTrue(live.isFinishing());
        // The server status leaves "1" once the session is closed.
        waitUntil(() -> !genreDetail().optString("status").equals("1"));
        controller.pause().stop().destroy();

        goLive();
        // Advancing thirty minutes hits the session limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("Your podcast time has over.", ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
        waitUntil(() -> !genreDetail().optString("status").equals("1"));
    }

    @Test
    public void anExpiredSignInSendsTheHostToLogin() throws Exception {
        goLive();
        new Listener("lia").invite("zaltadex_user");
        // Logging out on the server invalidates the token, so the next authenticated request
        // fails.
        call("logout", "user_id", host.getString("user_id"), "mobile_auth_token", host.getString("mobile_auth_token"));
        pickFromMenu(rowOf("lia").findViewById(R.id.more_option_img), "View profile");
        waitForLoading();
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // The stored user_id is cleared on expiry.
        assertEquals("", CommonUtility.getGlobalString(context, "user_id"));
        assertTrue(live.isFinishing());
    }
}
