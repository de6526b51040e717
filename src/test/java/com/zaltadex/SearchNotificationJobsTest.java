/*
 * Tests keyword search, the notification list with paging, and push notifications. The helpers
 * create users (member also sets a tagline so Home loads normally), post a feed, build
 * authenticated forms, wait for the next explicit intent, tap a row through touch events, and run
 * a search by typing and firing the keyboard's search action. The push tests build
 * MyFirebaseMessagingService, pass it a RemoteMessage, and read the single posted notification and
 * the intent saved in its content PendingIntent.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.FeedsDetailsNewActivity;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.LiveListnerActivity;
import com.zaltadex.activity.LoginActivity;
import com.zaltadex.activity.NotificationActivity;
import com.zaltadex.activity.OtherUserProfileActivity;
import com.zaltadex.activity.SearchListActivity;
import com.zaltadex.fcm.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchNotificationJobsTest extends AppTestBase {

    /** Posts a feed with a small audio file through add_feed's multipart form; returns the new feed's id. */
    private String postFeed(JSONObject owner, String title) throws Exception {
        File audio = File.createTempFile("clip", ".mp3");
        Files.write(audio.toPath(), "ID3".getBytes(StandardCharsets.UTF_8));
        upload(owner, "add_feed", "audio_file", audio, "title", title);
        // The new feed id is read back from subscribed_user_list by taking element 0 of feed_list;
        // each owner posts only one feed in these tests.
        return call("subscribed_user_list", "user_id", owner.getString("user_id"),
                "mobile_auth_token", owner.getString("mobile_auth_token"))
                .getJSONArray("feed_list").getJSONObject(0).getString("feed_id");
    }

    /** A verified user with a tagline, so that Home loads its lists instead of asking for the profile. */
    private JSONObject member(String name) throws Exception {
        JSONObject u = newUser(name, name + "@mail.test", "secret1");
        // The user returned is the "details" object of profile_update's reply. Callers pass it to
        // auth and signIn, so it must carry user_id and mobile_auth_token.
        return call("profile_update", auth(u, "tagline", "Listener")).getJSONObject("details");
    }

    private static String[] auth(JSONObject user, String... more) throws Exception {
        // The array is four entries longer than more: the user_id and token pairs come first, and
        // more is copied in from index 4. For example, auth(u, "feed_id", "9") yields six strings.
        String[] kv = new String[more.length + 4];
        kv[0] = "user_id";
        kv[1] = user.getString("user_id");
        kv[2] = "mobile_auth_token";
        kv[3] = user.getString("mobile_auth_token");
        System.arraycopy(more, 0, kv, 4, more.length);
        return kv;
    }

    /** The next screen started, passing over any implicit intent (a library's) started meanwhile. */
    private static Intent started(Activity from) {
        // An intent without a component is implicit. The wait lasts until the head of the queue is
        // explicit, and only then is it taken off the queue.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // The tap lands on the row's centre in the list's coordinates, with down and up 50 ms
        // apart at one point, so it goes through the list's touch dispatch instead of the child's
        // performClick.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private SearchListActivity search(String keyword) {
        SearchListActivity activity = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.search_et);
        field.setText(keyword);
        // Firing IME_ACTION_SEARCH runs the field's editor-action handler, the same path as the
        // keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    @Test
    public void searchFindsLiveSessionsAndPeopleAndOpensThem() throws Exception {
        JSONObject ann = member("ann");
        // Only bob's username and bob's genre contain "jazz", and carol matches neither, so each
        // result list holds exactly one row.
        JSONObject bob = newUser("jazzbob", "bob@mail.test", "secret1");
        newUser("carol", "carol@mail.test", "secret1");
        call("add_genre", auth(bob, "category_id", "2", "title", "Late night jazz", "subtitle", "Standards"));
        signIn(ann);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.search_tv).performClick();
        Intent toSearch = started(home);
        assertEquals(SearchListActivity.class.getName(), toSearch.getComponent().getClassName());

        SearchListActivity activity = Robolectric.buildActivity(SearchListActivity.class, toSearch).setup().get();
        EditText field = activity.findViewById(R.id.search_et);
        // An upper-case keyword with a trailing space still finds the lower-case "jazz" entries.
        // The clear icon shows as soon as the field has text.
        field.setText("JAZZ ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_search_iv).getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView sessions = activity.findViewById(R.id.recylerview);
        RecyclerView people = activity.findViewById(R.id.suscribed_recylerview);
        waitUntil(() -> sessions.getAdapter() != null && people.getAdapter() != null);

        assertEquals(View.VISIBLE, sessions.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(1, sessions.getAdapter().getItemCount());
        assertEquals("Late night jazz", ((TextView) sessions.getChildAt(0).findViewById(R.id.service_name_tv)).getText().toString());
        // The genre was added in category 2, which the row labels "Music".
        assertEquals("Music", ((TextView) sessions.getChildAt(0).findViewById(R.id.catagoury_name_tv)).getText().toString());
        assertEquals(1, people.getAdapter().getItemCount());
        assertEquals("jazzbob", ((TextView) people.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());

        people.getChildAt(0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.getString("user_id"), profile.getStringExtra("other_user_id"));

        // The session has no picture: its own start time is still taken, not an earlier session's.
        Constant.createdTime = "00:00:00";
        sessions.getChildAt(0).performClick();
        Intent live = started(activity);
        assertEquals(LiveListnerActivity.class.getName(), live.getComponent().getClassName());
        // Opening the session finishes search and hands the host, title, start time and
        // subscription flag over in static Constant fields. The flag is "0" because ann is not
        // subscribed to bob.
        assertTrue(activity.isFinishing());
        assertEquals(bob.getString("user_id"), Constant.gener_user_id);
        assertEquals("Late night jazz", Constant.title);
        assertTrue(Constant.createdTime.matches("\\d\\d:\\d\\d:\\d\\d") && !Constant.createdTime.equals("00:00:00"));
        assertEquals("0", Constant.poadcaster_i_subscribe);
    }

    @Test
    public void theClearIconEmptiesTheFieldAndABlankKeywordIsNotSent() {
        // A keyword of only spaces counts as blank, so no loading dialog opens. The clear icon
        // stays hidden and both empty states show.
        SearchListActivity activity = search("   ");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.remove_search_iv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suscribed_error_tv).getVisibility());

        EditText field = activity.findViewById(R.id.search_et);
        field.setText("nobody");
        activity.findViewById(R.id.remove_search_iv).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.remove_search_iv).getVisibility());
    }

    @Test
    public void searchWithAnExpiredSessionSignsOut() throws Exception {
        JSONObject ann = newUser("ann", "ann@mail.test", "secret1");
        signIn(ann);
        // Logging out through the API invalidates the token still stored on the device, so the
        // search reply reports an expired session.
        call("logout", auth(ann));
        SearchListActivity activity = search("x");
        Intent next = started(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", CommonUtility.getGlobalString(context, "user_id"));
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsListLikesAndCommentsAndOpenTheFeed() throws Exception {
        JSONObject ann = member("ann");
        JSONObject bob = newUser("bob", "bob@mail.test", "secret1");
        String feed = postFeed(ann, "Morning talk");
        // bob's like and comment give ann two notifications.
        call("feed_like", auth(bob, "feed_id", feed));
        call("add_feed_comment", auth(bob, "feed_id", feed, "comment", "Nice one"));
        signIn(ann);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.notication_img).performClick();
        Intent toList = started(home);
        assertEquals(NotificationActivity.class.getName(), toList.getComponent().getClassName());

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, toList).setup().get();
        RecyclerView list = activity.findViewById(R.id.recylerview);
        // Rows are read with getChildAt, so the wait covers both the adapter count and the
        // laid-out children.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.error_tv).getVisibility());
        // Row 0 is the comment, the later event. Row 1's message quotes the feed title, and its
        // date has a three-letter month, a two-digit day, a comma and a four-digit year.
        assertEquals("New comment", ((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("bob liked your feed \"Morning talk\".", ((TextView) list.getChildAt(1).findViewById(R.id.message_tv)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.date_tv)).getText().toString().matches("[A-Z][a-z]{2} \\d\\d, \\d{4}"));

        for (int row = 0; row < 2; row++) {
            // feedId is cleared before each tap, so the check proves each row sets it afresh.
            Constant.feedId = "";
            tap(list, row);
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(FeedsDetailsNewActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("notification_list", details.getStringExtra("comeFrom"));
            assertEquals(feed, Constant.feedId);
        }
    }

    @Test
    public void notificationsPageOnScrollAndShowTheEmptyText() throws Exception {
        JSONObject ann = newUser("ann", "ann@mail.test", "secret1");
        JSONObject bob = newUser("bob", "bob@mail.test", "secret1");
        String feed = postFeed(ann, "Talk");
        // Twelve comments fill a first page of 10 rows and leave 2 for the second page.
        for (int i = 0; i < 12; i++) {
            call("add_feed_comment", auth(bob, "feed_id", feed, "comment", "c" + i));
        }
        signIn(ann);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recylerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Offline, the loaded rows stay and the next scroll down asks for page 2 again.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, scrolling to the end keeps the 10 loaded rows visible. After the
        // network is restored, scrolling up and back down triggers the load again and brings the
        // total to 12.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        // bob received no notifications, so his list shows the empty text and hides the list.
        signIn(bob);
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView text = empty.findViewById(R.id.error_tv);
        waitUntil(() -> text.getVisibility() == View.VISIBLE);
        assertEquals("Notification list is empty", text.getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.recylerview).getVisibility());
    }

    private Notification push(String type, String recordId, String message) {
        // A new service is built for each push, and record_id is added only when one is given. The
        // assertion requires exactly one posted notification, which is returned.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder b = new RemoteMessage.Builder("123456@gcm.googleapis.com").setMessageId("m-" + type)
                .addData("type", type).addData("message", message);
        if (recordId != null) {
            b.addData("record_id", recordId);
        }
        service.onMessageReceived(b.build());
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent tapIntent(Notification n) {
        // getSavedIntent exposes the Intent wrapped inside the notification's PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aFeedPushOpensTheFeedsDetails() throws Exception {
        signIn(newUser("ann", "ann@mail.test", "secret1"));
        Notification n = push("feed_comment", "42", "bob commented on your feed");

        assertEquals("id_notification_channel", n.getChannelId());
        assertEquals("bob commented on your feed", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationCompat.BADGE_ICON_LARGE, n.getBadgeIconType());
        Intent tap = tapIntent(n);
        assertEquals(FeedsDetailsNewActivity.class.getName(), tap.getComponent().getClassName());
        // Building the notification already stored record_id 42 as the feed to open and raised the
        // stored notification_count to "1".
        assertEquals("42", Constant.feedId);
        assertEquals("1", CommonUtility.getGlobalString(context, "notification_count"));
    }

    @Test
    public void aSessionPushOpensHomeAndReloadsItsLiveSessions() throws Exception {
        JSONObject ann = member("ann");
        JSONObject bob = newUser("bob", "bob@mail.test", "secret1");
        call("add_remove_subscribe", auth(ann, "subscribed_user_id", bob.getString("user_id")));
        signIn(ann);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView live = home.findViewById(R.id.recylerview);
        waitUntil(() -> live.getAdapter() != null);
        // ann follows bob, who has no session yet, so Home's live list starts empty.
        assertEquals(0, live.getAdapter().getItemCount());

        call("add_genre", auth(bob, "category_id", "1", "title", "Open mic"));
        // A session push with an empty record_id opens Home, and the Home already on screen
        // reloads its live list to show bob's new session.
        Notification n = push("session", "", "bob is live");
        assertEquals(HomeActivity.class.getName(), tapIntent(n).getComponent().getClassName());
        waitUntil(() -> live.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPushWhileSignedOutOpensSignIn() {
        // No one is signed in, so tapping the push leads to the sign-in screen instead of the
        // feed.
        Notification n = push("feed_like", "7", "someone liked your feed");
        assertEquals(LoginActivity.class.getName(), tapIntent(n).getComponent().getClassName());
    }
}
