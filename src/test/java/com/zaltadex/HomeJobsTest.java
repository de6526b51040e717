/*
 * Drives the home screen and what it opens under Robolectric: twoUsers seeds the server through
 * the API (a subscription, feeds and a live session) and signs the subscriber in. openHome then
 * builds HomeActivity and waits for a given row count, and each test taps rows, overflow menus,
 * the live strip, the add chooser or the top icons. The checks look at started intents, toasts,
 * static Constant fields and the server's state. feedId and the signed-in user rely on the ann
 * field, so twoUsers has to run before them.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.AddFeedsActivity;
import com.zaltadex.activity.CreateLiveSessionActivity;
import com.zaltadex.activity.EditProfileActivity;
import com.zaltadex.activity.FeedsDetailsNewActivity;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.LiveListnerActivity;
import com.zaltadex.activity.LoginActivity;
import com.zaltadex.activity.MyProfileActivity;
import com.zaltadex.activity.NotificationActivity;
import com.zaltadex.activity.OtherUserProfileActivity;
import com.zaltadex.activity.SearchListActivity;
import com.zaltadex.fcm.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

    /**
     * Set by twoUsers; ann is the user signed in, and bob posts the feeds and runs the live
     * session.
     */
    private JSONObject ann, bob;

    /** Bob posts feeds and goes live; Ann, who has a tagline, subscribes to him, may post one feed, and is signed in. */
    private void twoUsers(int bobFeeds, boolean annFeed) throws Exception {
        bob = newUser("bob", "bob@mail.test", "secret1");
        ann = withTagline(newUser("ann", "ann@mail.test", "secret1"));
        // The subscription comes before any post, so each of bob's feeds lands in ann's home.
        as(ann, "add_remove_subscribe", "subscribed_user_id", bob.getString("user_id"));
        // Feeds are posted 1 to n; home lists the newest first, so "Bob feed n" is row 0.
        for (int i = 1; i <= bobFeeds; i++) {
            postFeed(bob, "Bob feed " + i);
        }
        // Ann's own feed is posted last, so it sits above bob's in her home.
        if (annFeed) {
            postFeed(ann, "Ann feed");
        }
        // Creates bob's live session, which fills the home strip.
        as(bob, "add_genre", "category_id", "2", "title", "Bob live", "subtitle", "Tunes");
        // Signs in last, so the app's stored session is ann's.
        signIn(ann);
    }

    private JSONObject withTagline(JSONObject user) throws Exception {
        // Returns the refreshed details, which the later calls read user_id and mobile_auth_token
        // from.
        return as(user, "profile_update", "tagline", "Listening in").getJSONObject("details");
    }

    private JSONObject as(JSONObject user, String endpoint, String... more) throws Exception {
        // The credentials always come first, then the endpoint's own key/value pairs.
        List<String> all = new ArrayList<>(Arrays.asList("user_id", user.getString("user_id"), "mobile_auth_token", user.getString("mobile_auth_token")));
        all.addAll(Arrays.asList(more));
        return call(endpoint, all.toArray(new String[0]));
    }

    /** add_feed is a multipart post with an audio file; sent with the app's own MultipartUtility. */
    private void postFeed(JSONObject user, String title) throws Exception {
        File audio = File.createTempFile("clip", ".mp3");
        // The content names the title, so a saved file can be traced back to its feed.
        Files.write(audio.toPath(), ("audio of " + title).getBytes());
        upload(user, "add_feed", "audio_file", audio, "title", title, "duration", "00:05");
    }

    /** The feed id of a title, as the server lists Ann's home. */
    private String feedId(String title) throws Exception {
        // A limit of 50 keeps every feed the tests create on one page.
        JSONArray feeds = as(ann, "subscribed_user_list", "page", "1", "limit", "50").getJSONArray("feed_list");
        for (int i = 0; i < feeds.length(); i++) {
            if (feeds.getJSONObject(i).getString("title").equals(title)) {
                return feeds.getJSONObject(i).getString("feed_id");
            }
        }
        // Null means the title is not in the home list, which is how a deletion is checked.
        return null;
    }

    private HomeActivity openHome(Intent intent, int rows) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The adapter is null until the first response, so it is checked before counting; the
        // count includes ad rows.
        waitUntil(() -> feeds(home).getAdapter() != null && feeds(home).getAdapter().getItemCount() == rows);
        return home;
    }

    private static RecyclerView feeds(Activity a) {
        return a.findViewById(R.id.suscribed_recylerview);
    }

    private static View row(Activity a, int position) {
        // A holder exists only once the list has laid out that position.
        waitUntil(() -> feeds(a).findViewHolderForAdapterPosition(position) != null);
        return feeds(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int heart(View row) {
        // Returns the resource the heart drawable was made from, to tell like_btn_on from
        // like_btn_off.
        return shadowOf(((ImageView) row.findViewById(R.id.like_btn)).getDrawable()).getCreatedFromResId();
    }

    private static String startedClass(Activity a) {
        // Peeks without taking the intent off the queue, unlike getNextStartedActivity.
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    /** Picks an item of the row's overflow popup, as a tap on it would. */
    private static void chooseFromRowMenu(Activity a, int position, String title) {
        // Opens the row's own overflow popup, which shows in a window of its own.
        row(a, position).findViewById(R.id.more_option_img).performClick();
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                HomeJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        // The last root in WindowManagerGlobal's mViews is the newest window, the popup just
        // opened.
        List<View> windows = ReflectionHelpers.getField(global, "mViews");
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their string form against the title.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing item fails the test instead of passing silently.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found, or null if none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent the Dynamic Links SDK reads a link from: the link it resolved, in its own data extra. */
    private Intent sharedLink(String deepLink) {
        String host = context.getString(R.string.deep_link_host);
        // The shared link carries the deep link URL-encoded in its link parameter, plus the app's
        // package as apn.
        Uri link = Uri.parse("https://" + host + "/?link=" + Uri.encode(deepLink) + "&apn=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, link, context, HomeActivity.class);
        // Putting the resolved data in the extra the SDK reads lets the screen get the deep link
        // from the intent alone.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link.toString(), deepLink, 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    @Test
    public void homeShowsTheLiveStripAndTheFeedWithAdRowsAndPagesAtTheBottom() throws Exception {
        // Fifteen feeds are more than the first page holds; the first page gives 12 rows, 10 feeds
        // plus ad rows.
        twoUsers(15, false);
        HomeActivity home = openHome(null, 12);

        RecyclerView strip = home.findViewById(R.id.recylerview);
        assertEquals(View.GONE, home.findViewById(R.id.error_layout).getVisibility());
        // One live session, bob's, fills the strip.
        assertEquals(1, strip.getAdapter().getItemCount());
        View live = strip.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob live", text(live, R.id.service_name_tv));
        assertEquals("Music", text(live, R.id.catagoury_name_tv));

        assertEquals("Bob feed 15", text(row(home, 0), R.id.title_tv));
        assertEquals("bob", text(row(home, 0), R.id.user_name_tv));
        assertEquals("0 Comments", text(row(home, 0), R.id.comment_tv));
        assertEquals("Just now", text(row(home, 0), R.id.date_tv));
        // The real Mobile Ads SDK fills nothing here: the ad rows stay empty and the feeds around them stay in order.
        RecyclerView.Adapter<?> list = feeds(home).getAdapter();
        assertEquals(View.GONE, row(home, 5).findViewById(R.id.ad_view).getVisibility());
        // Positions 5 and 11 are ad rows: their view type differs from a feed row's.
        assertTrue(list.getItemViewType(5) != list.getItemViewType(4) && list.getItemViewType(11) == list.getItemViewType(5));
        // Rows 0 to 4 hold feeds 15 to 11, so row 4 is "Bob feed 11"; rows 6 to 10 hold 10 to 6.
        assertEquals("Bob feed 11", text(row(home, 4), R.id.title_tv));
        assertEquals("Bob feed 6", text(row(home, 10), R.id.title_tv));

        NestedScrollView scroll = home.findViewById(R.id.nes_scrollView);
        // Scrolling past the end loads the next page.
        scroll.scrollTo(0, 100000);
        // The last 5 feeds plus one more ad row take the list from 12 to 18 rows.
        waitUntil(() -> feeds(home).getAdapter().getItemCount() == 18);
        assertEquals("Bob feed 5", text(row(home, 12), R.id.title_tv));
        // Rows 12 to 16 hold feeds 5 to 1, and row 17 is an ad row.
        assertEquals("Bob feed 1", text(row(home, 16), R.id.title_tv));
        assertEquals(list.getItemViewType(5), list.getItemViewType(17));
    }

    @Test
    public void emptyHomeTaglineGateAndAnExpiredSession() throws Exception {
        // Has a tagline but no subscriptions, so home has nothing to list.
        JSONObject carl = withTagline(newUser("carl", "carl@mail.test", "secret1"));
        signIn(carl);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The empty home hides the strip and the list and shows the error views.
        waitUntil(() -> home.findViewById(R.id.suscribed_error_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.recylerview).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, feeds(home).getVisibility());

        // A stale token makes the next home load fail as an expired session.
        CommonUtility.setGlobalString(context, "mobile_auth_token", "stale");
        HomeActivity expired = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(expired::isFinishing);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), startedClass(expired));
        // The expired session clears the stored user_id before sending the user to login.
        assertEquals("", CommonUtility.getGlobalString(context, "user_id"));

        // A user without a tagline is stopped before home loads and sent to edit the profile.
        signIn(newUser("dora", "dora@mail.test", "secret1"));
        HomeActivity gate = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Please complete profile first.", ShadowToast.getTextOfLatestToast());
        assertEquals(EditProfileActivity.class.getName(), startedClass(gate));
    }

    @Test
    public void likeAndUnlikeShowTheServersCountAndHeart() throws Exception {
        twoUsers(2, false);
        HomeActivity home = openHome(null, 2);
        // With two feeds newest first, row 1 is "Bob feed 1".
        row(home, 1).findViewById(R.id.like_btn).performClick();
        waitUntil(() -> text(row(home, 1), R.id.like_count_tv).equals("1"));
        assertEquals(R.drawable.like_btn_on, heart(row(home, 1)));
        // The like reaches the server as is_like "1" for the signed-in user.
        assertEquals("1", as(ann, "feed_details", "feed_id", feedId("Bob feed 1")).getJSONObject("details").getString("is_like"));

        row(home, 1).findViewById(R.id.like_btn).performClick();
        waitUntil(() -> text(row(home, 1), R.id.like_count_tv).equals("0"));
        assertEquals(R.drawable.like_btn_off, heart(row(home, 1)));
        // Unliking brings the server's total back to 0.
        assertEquals("0", as(ann, "feed_details", "feed_id", feedId("Bob feed 1")).getJSONObject("details").getString("total_like"));
    }

    @Test
    public void aRowOpensItsDetailsAndItsAuthorsProfile() throws Exception {
        // Ann's feed is newer, so row 0 is hers and row 1 is bob's.
        twoUsers(1, true);
        HomeActivity home = openHome(null, 2);
        // Tapping a row sets Constant.feedId and opens details with comeFrom "home".
        row(home, 1).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedsDetailsNewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("home", details.getStringExtra("comeFrom"));
        assertEquals(feedId("Bob feed 1"), Constant.feedId);

        // The author's name opens OtherUserProfileActivity with that author's id.
        row(home, 1).findViewById(R.id.user_name_tv).performClick();
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals(OtherUserProfileActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(bob.getString("user_id"), other.getStringExtra("other_user_id"));

        // Tapping one's own avatar opens MyProfileActivity instead.
        row(home, 0).findViewById(R.id.profile_pic_iv).performClick();
        assertEquals(MyProfileActivity.class.getName(), startedClass(home));
    }

    @Test
    public void shareHandsADeepLinkToTheShareSheetAndSaveStoresTheTappedFeedAfterThePermission() throws Exception {
        // Three feeds newest first: row 1 is feed 2 and row 2 is feed 1.
        twoUsers(3, false);
        HomeActivity home = openHome(null, 3);
        chooseFromRowMenu(home, 1, "Share");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds a link whose link parameter is the deep link carrying rid and
        // type.
        Uri deep = Uri.parse(Uri.parse(shared.substring(shared.indexOf("https://"))).getQueryParameter("link"));
        assertEquals(feedId("Bob feed 2"), deep.getQueryParameter("rid"));
        assertEquals("FEED_DETAILS", deep.getQueryParameter("type"));

        chooseFromRowMenu(home, 2, "Save");
        // Save on a row asks for storage access before saving anything.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(home.getApplication()).grantPermissions(perms);
        // The save completes only once the permission result arrives, and it must save the feed
        // tapped before the request.
        home.onRequestPermissionsResult(253, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Saved to "));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        // The file name starts with the feed id and an underscore.
        assertTrue(saved.getName().startsWith(feedId("Bob feed 1") + "_"));
        assertEquals("audio of Bob feed 1", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void ownFeedEditOpensAddFeedsAndDeleteNeedsAYes() throws Exception {
        twoUsers(1, true);
        HomeActivity home = openHome(null, 2);
        String annFeed = feedId("Ann feed");
        // Edit on one's own row opens AddFeedsActivity with comeFrom "Edit" and the feed id in
        // Constant.feedId.
        chooseFromRowMenu(home, 0, "Edit");
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(AddFeedsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Edit", edit.getStringExtra("comeFrom"));
        assertEquals(annFeed, Constant.feedId);

        chooseFromRowMenu(home, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining keeps both rows and the feed on the server.
        assertEquals(2, feeds(home).getAdapter().getItemCount());
        assertNotNull(feedId("Ann feed"));

        chooseFromRowMenu(home, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes the row once the server has deleted the feed.
        waitUntil(() -> feeds(home).getAdapter().getItemCount() == 1);
        assertEquals("Your feed has been deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob feed 1", text(row(home, 0), R.id.title_tv));
        assertNull(feedId("Ann feed"));
    }

    @Test
    public void aLiveSessionInTheStripOpensTheListenerScreen() throws Exception {
        twoUsers(1, false);
        HomeActivity home = openHome(null, 1);
        RecyclerView strip = home.findViewById(R.id.recylerview);
        // Tapping the strip entry joins bob's session.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LiveListnerActivity.class.getName(), startedClass(home));
        assertEquals("Bob live", Constant.title);
        assertEquals(bob.getString("user_id"), Constant.gener_user_id);
        // Ann subscribes to bob, so the session is marked as subscribed with "1".
        assertEquals("1", Constant.poadcaster_i_subscribe);
        // Joining is counted on the server as one listener of the broadcaster.
        assertEquals("1", as(bob, "get_user_profile").getJSONObject("details").getString("total_listners"));
    }

    @Test
    public void sharedLinksOpenTheFeedWithItsDetailsOrTheProfile() throws Exception {
        twoUsers(1, false);
        String host = "https://" + context.getString(R.string.deep_link_host);
        // A stale title shows that the details screen loads the title from the server, not from
        // the static field.
        Constant.feedTitle = "stale";
        // A FEED_DETAILS link opens details for the feed id in rid, on top of a home that still
        // loads its one row.
        HomeActivity home = openHome(sharedLink(host + "?requestID=200&rid=" + feedId("Bob feed 1") + "&type=FEED_DETAILS"), 1);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedsDetailsNewActivity.class.getName(), details.getComponent().getClassName());
        FeedsDetailsNewActivity screen = Robolectric.buildActivity(FeedsDetailsNewActivity.class, details).setup().get();
        waitUntil(() -> text(screen.getWindow().getDecorView(), R.id.feed_title_tv).equals("Bob feed 1"));

        // A PROFILE link with another user's id opens that user's profile.
        HomeActivity other = openHome(sharedLink(host + "?requestID=200&rid=" + bob.getString("user_id") + "&type=PROFILE"), 1);
        Intent profile = shadowOf(other).getNextStartedActivity();
        assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.getString("user_id"), profile.getStringExtra("other_user_id"));

        // A PROFILE link with one's own id opens MyProfileActivity.
        HomeActivity own = openHome(sharedLink(host + "?requestID=200&rid=" + ann.getString("user_id") + "&type=PROFILE"), 1);
        assertEquals(MyProfileActivity.class.getName(), startedClass(own));
    }

    @Test
    public void aNewSessionPushReloadsHome() throws Exception {
        twoUsers(1, false);
        HomeActivity home = openHome(null, 1);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recylerview)).getAdapter().getItemCount());
        JSONObject eve = withTagline(newUser("eve", "eve@mail.test", "secret1"));
        // Subscribing to a second user with a session makes two sessions available to the strip.
        as(ann, "add_remove_subscribe", "subscribed_user_id", eve.getString("user_id"));
        as(eve, "add_genre", "category_id", "1", "title", "Eve live", "subtitle", "Jokes");

        // A push of type "session" must make the open home reload its strip.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@gcm")
                .addData("type", "session").addData("message", "eve is live").build());
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.recylerview)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void theAddChooserOpensAddFeedOrGoLiveFromHomeAndMyProfile() throws Exception {
        twoUsers(1, false);
        HomeActivity home = openHome(null, 1);
        Activity[] screens = {home, Robolectric.buildActivity(MyProfileActivity.class).setup().get()};
        String[] from = {"Home", "profile"};
        // Both screens offer the same chooser; comeFrom tells the next screen which one it came
        // from.
        for (int i = 0; i < 2; i++) {
            for (int option : new int[]{R.id.add_feed_option_btn, R.id.go_live_option_btn}) {
                screens[i].findViewById(R.id.golive_img).performClick();
                Dialog sheet = ShadowDialog.getLatestDialog();
                assertTrue(sheet.isShowing());
                sheet.findViewById(option).performClick();
                // Picking an option closes the sheet before the next screen starts.
                assertFalse(sheet.isShowing());
                Intent next = shadowOf(screens[i]).getNextStartedActivity();
                assertEquals((option == R.id.go_live_option_btn ? CreateLiveSessionActivity.class : AddFeedsActivity.class).getName(),
                        next.getComponent().getClassName());
                assertEquals(from[i], next.getStringExtra("comeFrom"));
            }
        }
    }

    @Test
    public void topIconsBottomBarAndBackTwiceToLeave() throws Exception {
        twoUsers(1, false);
        HomeActivity home = openHome(null, 1);
        int[] taps = {R.id.notication_img, R.id.search_tv, R.id.profile_tv};
        Class<?>[] opens = {NotificationActivity.class, SearchListActivity.class, MyProfileActivity.class};
        for (int i = 0; i < taps.length; i++) {
            home.findViewById(taps[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.share_img).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.zaltadex", share.getStringExtra(Intent.EXTRA_TEXT));
        // Home's own tab must start nothing: the queue head is the same before and after the tap.
        Intent before = shadowOf(home).peekNextStartedActivity();
        home.findViewById(R.id.home_tv).performClick();
        assertSame(before, shadowOf(home).peekNextStartedActivity());

        // The first back press only warns.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Thread.sleep(5100);     // the screen reads the wall clock, which the looper's fake clock does not move
        // After the wait, a press counts as a first press again and shows another warning.
        int toasts = ShadowToast.shownToastCount();
        home.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // A second press soon after a warning leaves the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
