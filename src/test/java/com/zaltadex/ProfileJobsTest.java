/*
 * Exercises the profile-related screens: the user's own profile, another user's profile, the
 * subscriber and subscription lists, blocked users, profile editing, and the handling of an
 * expired session. Before each test, "zed" (me) and "ann" are created and zed is signed in. Tests
 * then set up server state by calling endpoints as either user (as, upload), build the screen with
 * Robolectric, and check view text, started intents, toasts, the CommonUtility global store and
 * the server's stored user record. The private helpers read a TextView's text, find the list view,
 * click a view inside a row once that row is laid out, take and check the next started intent, and
 * press the positive button of the latest appcompat alert dialog.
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
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.BlockedUserActivity;
import com.zaltadex.activity.EditProfileActivity;
import com.zaltadex.activity.FeedsDetailsNewActivity;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.LoginActivity;
import com.zaltadex.activity.MyProfileActivity;
import com.zaltadex.activity.NotificationActivity;
import com.zaltadex.activity.OtherUserProfileActivity;
import com.zaltadex.activity.SettingActivity;
import com.zaltadex.activity.SubscribersListActivity;
import com.zaltadex.activity.SubscriptionsListActivity;
import com.zaltadex.activity.ViewFullImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTestBase {

    /**
     * me is the signed-in user and ann the other account; twoUsers replaces both before every
     * test.
     */
    private JSONObject me, ann;

    /**
     * signIn(me) runs after both accounts exist, so every screen built in a test acts as zed
     * unless the test signs in again.
     */
    @Before
    public void twoUsers() throws Exception {
        me = newUser("zed", "zed@mail.test", "secret1");
        ann = newUser("ann", "ann@mail.test", "secret1");
        signIn(me);
    }

    /**
     * optString yields an empty string instead of throwing when user_id is absent.
     */
    private String id(JSONObject user) {
        return user.optString("user_id");
    }

    /** Calls an endpoint as the given user. */
    private JSONObject as(JSONObject user, String endpoint, String... more) throws Exception {
        // The form starts with the caller's user_id and token pairs and then appends more in
        // order, so more must hold key and value pairs. For example, as(ann, "feed_like",
        // "feed_id", "9") sends six strings: two for each of three fields.
        List<String> form = new ArrayList<>(Arrays.asList("user_id", id(user), "mobile_auth_token", user.optString("mobile_auth_token")));
        form.addAll(Arrays.asList(more));
        return call(endpoint, form.toArray(new String[0]));
    }

    /**
     * The file is deleted when the JVM exits. A ".png" suffix gets a real 16x16 RGB image that
     * decoders can read; any other suffix gets three arbitrary bytes.
     */
    private static File file(String suffix) throws Exception {
        File file = File.createTempFile("pick", suffix);
        file.deleteOnExit();
        if (suffix.equals(".png")) {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity) {
        // Every list screen tested here uses this same view id, so one helper serves all of them.
        return activity.findViewById(R.id.recylerview);
    }

    private static void clickRow(Activity activity, int row, int viewId) {
        RecyclerView rv = list(activity);
        // findViewHolderForAdapterPosition returns null until the adapter has bound and laid out
        // that position, so the click waits for it.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(row) != null);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so repeated calls check
        // screens in the order they were started. assertNotNull fails when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void confirm(String button) {
        // The cast only works for confirmations built with appcompat; the picture chooser later in
        // the file is a platform android.app.AlertDialog and is handled separately.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the label first makes sure the click lands on the intended confirmation and not
        // on some other dialog.
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myProfileShowsDetailsCountsAndOwnFeedsWhichOpenTheirDetails() throws Exception {
        // Setup for the own-profile screen: zed gets a picture, a tagline and a description, ann
        // subscribes to zed, zed posts two feeds, and ann likes one of them, which brings the like
        // total to 1.
        upload(me, "profile_update", "image", file(".png"), "tagline", "Loud and clear", "description", "Talks about birds");
        as(ann, "add_remove_subscribe", "subscribed_user_id", id(me));
        upload(me, "add_feed", "audio_file", file(".mp3"), "title", "First song");
        upload(me, "add_feed", "audio_file", file(".mp3"), "title", "Second song");
        as(ann, "feed_like", "feed_id", as(me, "get_user_profile").getJSONArray("feed_list").getJSONObject(1).getString("id"));

        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // name_tv starts empty and is filled when the profile reply is applied, so non-empty text
        // marks the load as finished.
        waitUntil(() -> !text(activity, R.id.name_tv).isEmpty());

        // The name view shows first name plus last name, while email_tv shows the username "zed"
        // rather than the address.
        assertEquals("zed Tester", text(activity, R.id.name_tv));
        assertEquals("zed", text(activity, R.id.email_tv));
        assertEquals("Loud and clear", text(activity, R.id.tag_line_tv));
        // zed has never added a genre, so the fallback text appears; compare ann's "Last live "
        // prefix in the next test.
        assertEquals("You haven't gone live yet!", text(activity, R.id.last_live_time_tv));
        assertEquals("1", text(activity, R.id.like_tv));
        assertEquals("0", text(activity, R.id.listner_tv));
        assertEquals("1", text(activity, R.id.suscribers_tv));
        assertEquals("0", text(activity, R.id.subscription_tv));
        assertEquals("Talks about birds", text(activity, R.id.description_tv));
        // The feed grid has four columns and holds one row for each of the two posted feeds.
        assertEquals(4, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());
        assertEquals(2, list(activity).getAdapter().getItemCount());

        clickRow(activity, 0, R.id.rootView);
        assertEquals("profile", next(activity, FeedsDetailsNewActivity.class).getStringExtra("comeFrom"));
        // Row 0 carries the later feed, "Second song". The row click passes the title to the
        // details screen through the static Constant.feedTitle.
        assertEquals("Second song", Constant.feedTitle);

        activity.findViewById(R.id.share_profile_img).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT. Its text is URL-decoded before the
        // test looks for the rid and type query pair.
        String link = Uri.decode(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link, link.contains("rid=" + id(me) + "&type=PROFILE"));

        activity.findViewById(R.id.profile_img).performClick();
        Intent full = next(activity, ViewFullImageActivity.class);
        // Constant.image is the base URL joined to the relative picture path that the server
        // stored.
        assertEquals(server.baseUrl() + server.user("zed@mail.test").get("profile_pic"), Constant.image);
        // The viewer is built from the very intent that the click produced, and loaded(picture)
        // must become true for the full image.
        ImageView picture = Robolectric.buildActivity(ViewFullImageActivity.class, full).setup().get().findViewById(R.id.full_img);
        waitUntil(() -> loaded(picture));
        activity.findViewById(R.id.setting_img).performClick();
        next(activity, SettingActivity.class);
        activity.findViewById(R.id.notication_img).performClick();
        next(activity, NotificationActivity.class);
    }

    @Test
    public void anotherUsersProfileShowsItsDetailsAndSubscribeFlipsWithTheServersAnswer() throws Exception {
        // ann gets a tagline, a genre in category 2 and one feed before her profile is opened by
        // passing her id as other_user_id.
        as(ann, "profile_update", "tagline", "Morning shows");
        as(ann, "add_genre", "category_id", "2", "title", "Live jazz");
        upload(ann, "add_feed", "audio_file", file(".mp3"), "title", "Jazz one");

        Intent intent = new Intent(context, OtherUserProfileActivity.class).putExtra("other_user_id", id(ann));
        OtherUserProfileActivity activity = Robolectric.buildActivity(OtherUserProfileActivity.class, intent).setup().get();
        waitUntil(() -> !text(activity, R.id.name_tv).isEmpty());
        assertEquals("ann Tester", text(activity, R.id.name_tv));
        assertEquals("ann", text(activity, R.id.email_tv));
        assertEquals("Morning shows", text(activity, R.id.tag_line_tv));
        // Only the prefix is fixed; the rest of the text depends on the time the genre was added.
        assertTrue(text(activity, R.id.last_live_time_tv).startsWith("Last live "));
        assertEquals("Subscribe", text(activity, R.id.subscribed_tv));

        // Each tap waits for the label to change before the next one, so the second request is
        // sent only after the first reply. The server's subscribed field goes from ann's id back
        // to an empty string.
        activity.findViewById(R.id.subscribed_tv).performClick();
        waitUntil(() -> text(activity, R.id.subscribed_tv).equals("Subscribed"));
        assertEquals(id(ann), server.user("zed@mail.test").get("subscribed"));
        activity.findViewById(R.id.subscribed_tv).performClick();
        waitUntil(() -> text(activity, R.id.subscribed_tv).equals("Subscribe"));
        assertEquals("", server.user("zed@mail.test").get("subscribed"));

        clickRow(activity, 0, R.id.rootView);
        next(activity, FeedsDetailsNewActivity.class);
        assertEquals("Jazz one", Constant.feedTitle);
    }

    @Test
    public void subscriptionRowsOpenProfilesAndAnEmptyListSaysSo() throws Exception {
        // With no subscriptions yet, the list shows its empty-state text instead of rows.
        SubscriptionsListActivity empty = Robolectric.buildActivity(SubscriptionsListActivity.class).setup().get();
        waitUntil(() -> text(empty, R.id.error_tv).equals("Subscriptions list is empty"));

        // The profile count has to read 1 before tapping it opens the subscription list.
        as(me, "add_remove_subscribe", "subscribed_user_id", id(ann));
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitUntil(() -> text(profile, R.id.subscription_tv).equals("1"));
        profile.findViewById(R.id.subscription_tv).performClick();
        Intent intent = next(profile, SubscriptionsListActivity.class);
        SubscriptionsListActivity activity = Robolectric.buildActivity(SubscriptionsListActivity.class, intent).setup().get();
        clickRow(activity, 0, R.id.rootView);
        // getChildAt(0) is the first laid-out row. ann is the only subscription, so the row shows
        // her name and opens her profile.
        assertEquals("ann", ((TextView) list(activity).getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals(id(ann), next(activity, OtherUserProfileActivity.class).getStringExtra("other_user_id"));
    }

    @Test
    public void aSubscriberRowOpensItsProfileAndIsRemovedAfterTheConfirmation() throws Exception {
        as(ann, "add_remove_subscribe", "subscribed_user_id", id(me));
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitUntil(() -> text(profile, R.id.suscribers_tv).equals("1"));
        profile.findViewById(R.id.suscribers_tv).performClick();
        Intent intent = next(profile, SubscribersListActivity.class);
        SubscribersListActivity activity = Robolectric.buildActivity(SubscribersListActivity.class, intent).setup().get();

        clickRow(activity, 0, R.id.rootView);
        assertEquals("ann", ((TextView) list(activity).getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals(id(ann), next(activity, OtherUserProfileActivity.class).getStringExtra("other_user_id"));

        // Removing a subscriber needs the confirmation first. Once the reply arrives, the only row
        // is gone, the adapter is empty and the empty-state text shows.
        clickRow(activity, 0, R.id.unsuscribed_img);
        confirm("Unsubscribe");
        waitUntil(() -> text(activity, R.id.error_tv).equals("Subscribers list is empty"));
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aReusedRowOfAUserWithoutAPictureShowsTheDefaultOne() throws Exception {
        // Only ann has a picture. Both users subscribe each way, so each of the two list screens
        // holds two rows, one of them for a user without a picture.
        JSONObject bob = newUser("bob", "bob@mail.test", "secret1");
        upload(ann, "profile_update", "image", file(".png"));
        for (JSONObject other : new JSONObject[]{ann, bob}) {
            as(me, "add_remove_subscribe", "subscribed_user_id", id(other));
            as(other, "add_remove_subscribe", "subscribed_user_id", id(me));
        }
        for (Class<? extends Activity> screen : Arrays.asList(SubscriptionsListActivity.class, SubscribersListActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Row 0's picture is awaited first, so any image load for it has finished before the
            // row is reused.
            waitUntil(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
            RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(0);
            ImageView picture = row.itemView.findViewById(R.id.profile_pic_iv);
            waitUntil(() -> loaded(picture));
            // Rebinding the same holder to position 1 reproduces a recycled row being reused for
            // the other user. The assertion then expects a BitmapDrawable in the reused row's
            // image view.
            list(activity).getAdapter().bindViewHolder(row, 1);
            waitUntil(() -> true);
            assertEquals("BitmapDrawable", picture.getDrawable().getClass().getSimpleName());
        }
    }

    @Test
    public void twoUnblocksConfirmedBeforeTheRepliesEachRemoveTheirOwnRow() throws Exception {
        JSONObject bob = newUser("bob", "bob@mail.test", "secret1");
        // zed blocks both users, so the blocked list starts with two rows.
        as(me, "add_remove_block", "blocked_user_id", id(ann));
        as(me, "add_remove_block", "blocked_user_id", id(bob));
        BlockedUserActivity activity = Robolectric.buildActivity(BlockedUserActivity.class).setup().get();
        clickRow(activity, 0, R.id.unblock_tv);
        confirm("Unblock");
        // The second row was laid out together with the first, so it can be clicked without
        // waiting. Both confirmations happen before either reply is handled, and each reply must
        // still remove its own row until the list is empty.
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.unblock_tv).performClick();
        confirm("Unblock");
        waitUntil(() -> text(activity, R.id.error_tv).equals("Blocked users list is empty"));
        assertEquals("", server.user("zed@mail.test").get("blocked"));
    }

    /**
     * The settings test passes the intent that settings started; the other tests pass a bare
     * intent.
     */
    private EditProfileActivity editProfile(Intent intent) {
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void editProfileFromSettingsIsFilledFromStoredValuesAndUploadsANewPicture() throws Exception {
        // The fields are filled from values stored at sign-in. The date shows as "Jun 20,2000"
        // while the server holds "2000-06-20", so the screen converts between the two formats.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.edit_profile_tv).performClick();
        EditProfileActivity activity = editProfile(next(settings, EditProfileActivity.class));
        assertEquals("zed", text(activity, R.id.first_name_et));
        assertEquals("Tester", text(activity, R.id.last_name_et));
        assertEquals("zed", text(activity, R.id.user_name_et));
        assertEquals("Jun 20,2000", text(activity, R.id.dob_et));
        assertEquals("zed@mail.test", text(activity, R.id.email_et));
        assertEquals("5551234567", text(activity, R.id.mobile_et));
        assertEquals("", text(activity, R.id.tag_line_et));

        // An empty tagline is refused on the device with a toast, and nothing is sent.
        activity.findViewById(R.id.update_btn).performClick();
        assertEquals("Please enter tag line.", ShadowToast.getTextOfLatestToast());

        Application app = (Application) context;
        activity.findViewById(R.id.iv_profile_pic).performClick();
        // The requested permissions are granted on the application shadow, and then the callback
        // is invoked by hand with the same request code. The three zeros are
        // PackageManager.PERMISSION_GRANTED, one for each permission this array expects to have
        // been asked.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[]{0, 0, 0});
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 starts a gallery pick wrapped in ACTION_CHOOSER; item 0 opens the camera, as the
        // later tests show.
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // receiveResult delivers the picked PNG's file URI to the activity's result handler, as a
        // real picker would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(".png"))));

        type(activity, R.id.tag_line_et, "Birds at dawn");
        type(activity, R.id.description_et, "Field recordings");
        type(activity, R.id.first_name_et, "Zed");
        activity.findViewById(R.id.update_btn).performClick();
        // A successful update finishes the activity, so isFinishing marks the reply as handled.
        waitUntil(activity::isFinishing);

        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Birds at dawn", CommonUtility.getGlobalString(context, "tagline"));
        assertEquals("Zed", CommonUtility.getGlobalString(context, "first_name"));
        // The uploaded picture is kept as a relative "uploads/" path, and the same value appears
        // both on the device and on the server.
        String pic = CommonUtility.getGlobalString(context, "profile_pic");
        assertTrue(pic, pic.startsWith("uploads/"));
        assertEquals(pic, server.user("zed@mail.test").get("profile_pic"));
        assertEquals("Field recordings", server.user("zed@mail.test").get("description"));
        assertEquals("2000-06-20", server.user("zed@mail.test").get("dob"));
    }

    @Test
    public void editProfileChecksEachFieldBeforeSending() {
        // A bare intent still opens the form, and tagline and description start filled so that
        // only the field under test can fail.
        EditProfileActivity activity = editProfile(new Intent(context, EditProfileActivity.class));
        type(activity, R.id.tag_line_et, "T");
        type(activity, R.id.description_et, "D");
        // Each case breaks one field and fills the rest with valid values, so each toast names the
        // check for that field. A single space for the first name still counts as empty. "short"
        // uses 9 digits, one below the 10 that the message names.
        String[][] cases = {
                {"first", "Please enter first name."}, {"last", "Please enter last name."},
                {"mobile", "Please enter mobile number."}, {"short", "Mobile number must be 10 to 15 digits."},
                {"tag", "Please enter tag line."}, {"desc", "Please enter description."}};
        for (String[] c : cases) {
            type(activity, R.id.first_name_et, c[0].equals("first") ? " " : "Zed");
            type(activity, R.id.last_name_et, c[0].equals("last") ? "" : "Tester");
            type(activity, R.id.mobile_et, c[0].equals("mobile") ? "" : c[0].equals("short") ? "555123456" : "5551234567");
            type(activity, R.id.tag_line_et, c[0].equals("tag") ? "" : "T");
            type(activity, R.id.description_et, c[0].equals("desc") ? "" : "D");
            activity.findViewById(R.id.update_btn).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Every attempt was refused, so the screen stays open and the server's first_name is
        // unchanged.
        assertFalse(activity.isFinishing());
        assertEquals("zed", server.user("zed@mail.test").get("first_name"));
    }

    @Test
    public void editProfileOutlivesACancelledPermissionRequestAndAPhotoThatCannotBeSaved() throws Exception {
        EditProfileActivity activity = editProfile(new Intent(context, EditProfileActivity.class));
        activity.findViewById(R.id.iv_profile_pic).performClick();
        // Empty arrays, as when the permission request is cancelled; the activity has to keep
        // working afterwards.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);

        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage points at a directory that was never created, so saving the camera
        // photo fails and produces the toast.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sd").resolve("unmounted"));
        activity.findViewById(R.id.iv_profile_pic).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The "data" extra carries a small bitmap, as a camera result's thumbnail does.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals("The photo could not be saved.", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.tag_line_et, "Night owl");
        type(activity, R.id.description_et, "Late talks");
        // The update still succeeds without a picture and stores the new tagline.
        activity.findViewById(R.id.update_btn).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("Night owl", server.user("zed@mail.test").get("tagline"));
    }

    @Test
    public void homeSendsAProfileWithoutTaglineToEditProfileWhereACameraPhotoIsTakenThenHomeOpens() throws Exception {
        // zed has no tagline, so Home toasts straight away and starts the edit screen during its
        // own setup.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Please complete profile first.", ShadowToast.getTextOfLatestToast());
        EditProfileActivity activity = editProfile(next(home.get(), EditProfileActivity.class));
        // Home is paused and stopped, as it would be while the edit screen is in front of it.
        home.pause().stop();

        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_profile_pic).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        type(activity, R.id.tag_line_et, "Night owl");
        type(activity, R.id.description_et, "Late talks");
        activity.findViewById(R.id.update_btn).performClick();
        waitUntil(activity::isFinishing);
        // The camera photo reaches the server as a .jpg file.
        assertTrue(server.user("zed@mail.test").get("profile_pic").endsWith(".jpg"));

        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // the started list is shared by every activity; the camera intent is still in it
        }
        // Once the queue is drained, Home comes back to the front. No new started activity means
        // Home no longer redirects now that a tagline is saved.
        home.restart().start().resume();
        RecyclerView feeds = home.get().findViewById(R.id.suscribed_recylerview);
        waitUntil(() -> feeds.getAdapter() != null);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void blockedUsersFromSettingsOpenProfilesAndAreUnblockedAfterTheConfirmation() throws Exception {
        // One blocked user gives the list exactly one row, which is both opened and then
        // unblocked.
        as(me, "add_remove_block", "blocked_user_id", id(ann));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.blocked_user_tv).performClick();
        BlockedUserActivity activity = Robolectric.buildActivity(BlockedUserActivity.class,
                next(settings, BlockedUserActivity.class)).setup().get();

        clickRow(activity, 0, R.id.rootView);
        assertEquals("ann", ((TextView) list(activity).getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals(id(ann), next(activity, OtherUserProfileActivity.class).getStringExtra("other_user_id"));

        clickRow(activity, 0, R.id.unblock_tv);
        confirm("Unblock");
        waitUntil(() -> text(activity, R.id.error_tv).equals("Blocked users list is empty"));
        assertEquals("", server.user("zed@mail.test").get("blocked"));
    }

    @Test
    public void anExpiredSessionOnTheProfileScreensLeadsToSignIn() throws Exception {
        // The stored token is replaced so the server rejects it. The screen then finishes, shows
        // the expiry toast, starts sign-in and clears the stored user_id.
        CommonUtility.setGlobalString(context, "mobile_auth_token", "stale");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitUntil(activity::isFinishing);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", CommonUtility.getGlobalString(context, "user_id"));
    }
}
