/*
 * Drives the add-feed, preview and both details screens under Robolectric against the test server
 * that AppTestBase exposes. Users and feeds are set up through server calls and a multipart
 * upload, then each test builds a screen, clicks its views, feeds back picker, camera or
 * permission results, and checks the screen, the latest toast or the server's feed list. The
 * @Before hook records every MediaPlayer the screens create, so player() means the newest one, and
 * @After pauses them all. Screens that read static Constant fields (feedId, feedTitle,
 * audioLocation) need those fields set before they are built.
 */
package com.zaltadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.MultipartUtility;
import com.zaltadex.activity.AddFeedsActivity;
import com.zaltadex.activity.FeedsDetailsActivity;
import com.zaltadex.activity.FeedsDetailsNewActivity;
import com.zaltadex.activity.FeedsPreviewActivity;
import com.zaltadex.activity.LoginActivity;
import com.zaltadex.activity.MyProfileActivity;
import com.zaltadex.activity.OtherUserProfileActivity;
import com.zaltadex.activity.ViewFullImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs each test on a fresh instance, so the players list starts empty for every test.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppTestBase {

    /**
     * Passed both to grant and to onRequestPermissionsResult; with a three-element int array of
     * zeros every entry reads as PERMISSION_GRANTED, which is 0.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Filled in creation order by the create listener, so the last entry is the player the most
     * recent click made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void audio() {
        // Robolectric plays no sound: every data source "lasts" 42 s, and the players made are kept to look at.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(42000, 0));
        // The listener must be set before any screen builds a player, or player() would miss it or
        // fail on an empty list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void stopPlayers() {
        // Ends the screens' seek bar threads, which poll while a player plays.
        for (MediaPlayer p : players) {
            // Pausing a player in a state that forbids it throws; catching per player lets the
            // rest still be paused.
            try { p.pause(); } catch (RuntimeException e) { /* already stopped */ }
        }
    }

    /**
     * Grants on the application shadow, so every activity's permission check sees them, including
     * screens built later.
     */
    private static void grant(String... permissions) { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions); }

    private static File file(String name, byte[] content) throws Exception {
        // Creates or truncates the file in external storage, so its path looks like a device file
        // to the pickers.
        return Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), content).toFile();
    }

    /** A few bytes whose duration the metadata stand-in reports as 42 s. */
    private static File audio(String name) throws Exception {
        // The bytes only give the file some size; the duration the screens show comes from the
        // metadata registered below.
        var f = file(name, "ID3 a few bytes standing for audio".getBytes("UTF-8"));
        // Metadata is keyed by path, so the screen has to read the file by this exact path; 42000
        // ms shows as "00:42".
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "42000");
        return f;
    }

    private static File png(String name) throws Exception {
        // The empty write only creates the file; ImageIO then fills it with a real 8x8 PNG so
        // bitmap decoding can succeed.
        var f = file(name, new byte[0]);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole body, so uploaded and saved files can be compared byte for byte.
        try (InputStream in = new URL(url).openStream()) { return in.readAllBytes(); }
    }

    /** The user's credentials as call() takes them, then more keys and values. */
    private static String[] as(JSONObject u, String... more) throws Exception {
        // For example, as(u, "page", "1") yields user_id, its id, mobile_auth_token, its token,
        // "page", "1": alternating keys and values.
        List<String> kv = new ArrayList<>(List.of("user_id", u.getString("user_id"), "mobile_auth_token", u.getString("mobile_auth_token")));
        kv.addAll(List.of(more));
        return kv.toArray(new String[0]);
    }

    private JSONArray feedsOf(JSONObject u) throws Exception {
        // Reads the user's own feed list from the profile; postFeed treats index 0 as the feed
        // just posted.
        return call("get_user_profile", as(u)).getJSONArray("feed_list");
    }

    /** A feed uploaded the way AddFeedsActivity sends it; returns its id. */
    private String postFeed(JSONObject u, String title, File image) throws Exception {
        var m = new MultipartUtility(server.baseUrl() + "App/add_feed", "UTF-8", context);
        // The fields come back as key/value pairs, and the loop below walks them two at a time, so
        // their count must stay even.
        var fields = as(u, "title", title, "duration", "00:42");
        for (int i = 0; i < fields.length; i += 2) {
            m.addFormField(fields[i], fields[i + 1]);
        }
        // Each call writes seed.mp3 afresh and attaches it as the audio part; a missing image
        // sends no image part at all.
        m.addFilePart("audio_file", audio("seed.mp3").getPath());
        if (image != null) {
            m.addFilePart("image", image.getPath());
        }
        // Sends the request; the lookup after it depends on the server having stored the feed by
        // then.
        m.finish();
        return feedsOf(u).getJSONObject(0).getString("id");
    }

    /**
     * Every test user gets the same password and a mail address built from the name.
     */
    private JSONObject user(String name) throws Exception { return newUser(name, name + "@mail.test", "secret1"); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    private static String alert() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so posted UI work
     * such as a seek finishes before asserting.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Searches from the decor view, so views anywhere in the window are found.
     */
    private static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static boolean loaded(Activity a, int id) {
        return loaded((ImageView) a.findViewById(id));
    }

    /**
     * Fails if no player has been created yet in this test.
     */
    private MediaPlayer player() { return players.get(players.size() - 1); }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the started intent off the queue, so a second call sees the next one.
        var intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the target with the same intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static FeedsDetailsNewActivity details(String feedId) {
        // The details screen reads the feed id from this static field, not from the intent.
        Constant.feedId = feedId;
        var a = Robolectric.buildActivity(FeedsDetailsNewActivity.class,
                new Intent().putExtra("comeFrom", "home")).setup().get();
        // A non-empty like count is the sign that the details response has been shown.
        waitUntil(() -> !text(a, R.id.like_tv).isEmpty());
        return a;
    }

    /** Opens the details overflow popup, clicks the item titled choice and returns the titles shown. */
    private static List<String> menu(Activity a, String choice) throws Exception {
        // The overflow popup opens in its own window, so it is not a child of the activity's
        // views.
        click(a, R.id.more_option_img);
        idle();
        // WindowManagerGlobal keeps the root view of every window in mViews; the last root is the
        // popup just opened.
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(windows, "mViews");
        var v = roots.get(roots.size() - 1);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        var list = (ListView) v;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
            // Keeps collecting every title after clicking, so the caller can check the whole menu;
            // if no title matches, nothing is clicked.
            if (titles.get(i).equals(choice)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
        return titles;
    }

    private static void pickCover(AddFeedsActivity a, File image) {
        click(a, R.id.image_card);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Choose from Library"
        // The library choice starts a chooser for a result; replying to that intent with a file
        // URI stands for the user picking the image.
        var chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private static void pickAudio(AddFeedsActivity a, File audio) {
        click(a, R.id.select_audio_file_tv);
        var pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Confirms the picker asks for audio only before the file is handed back.
        assertEquals("audio/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
    }

    @Test
    public void aFeedWithAPickedMp3AndACoverIsPostedFromTheAddChooser() throws Exception {
        // The subscription is made before the post, so the feed lands in the subscriber's Home
        // list checked at the end.
        var ann = user("ann");
        var bob = user("bob");
        call("add_remove_subscribe", as(bob, "subscribed_user_id", ann.getString("user_id")));
        signIn(ann);
        grant(STORAGE);
        var profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        click(profile, R.id.golive_img);
        // The add button opens a chooser dialog; its add-feed option starts AddFeedsActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_feed_option_btn).performClick();
        var a = next(profile, AddFeedsActivity.class);
        type(a, R.id.b_title_et, "Morning talk");
        // Switches from recording to file upload; the picker below only applies in that tab.
        click(a, R.id.upload_audio_tab_tv);
        var mp3 = audio("talk.mp3");
        pickAudio(a, mp3);
        // The label shows the picked file's name.
        assertEquals("talk.mp3", text(a, R.id.select_audio_file_tv));
        pickCover(a, png("cover.png"));
        click(a, R.id.post_btn);

        // The screen finishing is taken as the post being done before the server is asked.
        waitUntil(a::isFinishing);
        assertEquals("Your feed has been posted.", toast());
        var feed = feedsOf(ann).getJSONObject(0);
        // The 42000 ms from the metadata is sent as "00:42".
        assertEquals("00:42", feed.getString("duration"));
        // The server returns a relative path, so the base URL is prefixed; the stored audio must
        // equal the picked bytes.
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), get(server.baseUrl() + feed.getString("audio_file")));
        assertTrue(get(server.baseUrl() + feed.getString("image")).length > 0);
        // The poster's profile grid shows it (see the details test); a subscriber's Home list holds it.
        var bobsHome = call("subscribed_user_list", as(bob, "page", "1")).getJSONArray("feed_list");
        assertEquals(feed.getString("id"), bobsHome.getJSONObject(0).getString("feed_id"));
    }

    @Test
    public void aRecordingStopsAtOneMinutePlaysAndIsDeleted() throws Exception {
        signIn(user("ann"));
        var a = Robolectric.buildActivity(AddFeedsActivity.class).setup().get();
        // Asks for the record permission; nothing records until the result comes back granted.
        click(a, R.id.imgRecord);
        // Granting the record request starts the recording (it used to open the photo picker).
        var asked = shadowOf(a).getLastRequestedPermission();
        grant(asked.requestedPermissions);
        // A new int[3] holds three zeros, each PERMISSION_GRANTED, so every permission asked for
        // counts as granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        // No dialog is shown: the grant leads straight to recording.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The stop button showing means recording has started.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgStop).getVisibility());

        // The recorder stand-in writes nothing: put a one-minute file where the recording goes, as a device would.
        var recording = file(new File(ReflectionHelpers.<String>getField(a, "outputFile")).getName(), new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(recording.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // Robolectric tells no window that it is shown, so the timer would not tick: tell it, as a device does.
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Moves the paused clock 61 s, one second past the minute, so the one-minute cap stops the
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, a.findViewById(R.id.imgStop).getVisibility());

        click(a, R.id.imgPlay);
        // Play has to use the recording's path as its data source.
        assertEquals(DataSource.toDataSource(recording.getPath()), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        click(a, R.id.imgPause);
        // The 60000 ms duration shows as "01:00" once paused.
        assertEquals("01:00", text(a, R.id.txtViewTimer));

        click(a, R.id.imgDelete);
        assertEquals("Recording has been deleted", toast());
        // Delete removes the file from storage, not only from the screen.
        assertFalse(recording.exists());
        type(a, R.id.b_title_et, "Evening talk");
        click(a, R.id.post_btn);
        // With the recording gone, posting asks for a new recording even though a title is set.
        assertEquals("Please record audio.", toast());
    }

    @Test
    public void theFormRefusesAMissingTitleOrAudioFilesNotMp3OrTooLargeAndAStaleSession() throws Exception {
        signIn(user("ann"));
        var a = Robolectric.buildActivity(AddFeedsActivity.class).setup().get();
        // Checks run in order: an empty title is rejected before any audio check.
        click(a, R.id.post_btn);
        assertEquals("Please enter audio title.", toast());
        type(a, R.id.b_title_et, "Talk");
        click(a, R.id.upload_audio_tab_tv);
        click(a, R.id.post_btn);
        // In the upload tab, no picked file gives its own message.
        assertEquals("Please upload audio file.", toast());

        // Granting the picker's storage request opens the audio picker (it used to open the photo picker).
        click(a, R.id.select_audio_file_tv);
        grant(STORAGE);
        // Passing STORAGE with zeros grants all three, which lets the picker open.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, STORAGE, new int[3]);
        var pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio("talk.wav"))));
        // A .wav file is refused by its extension before any size check.
        assertEquals("File must be .mp3 file.", alert());
        // Clears earlier toasts, so the next read cannot be a leftover.
        ShadowToast.reset();
        click(a, R.id.post_btn);
        // A refused file leaves the form without audio.
        assertEquals("Please upload audio file.", toast());

        var big = audio("long.mp3");
        // 11 << 20 is 11 × 1,048,576 = 11,534,336 bytes, just over the 10 MB the alert names.
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) { r.setLength(11 << 20); }
        pickAudio(a, big);
        assertEquals("File size should not Exceed 10 MB !!", alert());
        ShadowToast.reset();
        click(a, R.id.post_btn);
        assertEquals("Please upload audio file.", toast());

        // A post with a stale session ends it.
        pickAudio(a, audio("talk.mp3"));
        // Replaces the stored token, so the server refuses the post.
        CommonUtility.setGlobalString(context, "mobile_auth_token", "stale");
        click(a, R.id.post_btn);
        // On the refusal the screen finishes, opens LoginActivity and clears the stored user_id.
        waitUntil(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", CommonUtility.getGlobalString(context, "user_id"));
    }

    @Test
    public void thePreviewShowsTitleAndCoverPlaysTheLocalAudioAndOpensTheFullCover() throws Exception {
        signIn(user("ann"));
        grant(STORAGE);
        var mp3 = audio("talk.mp3");
        var a = Robolectric.buildActivity(AddFeedsActivity.class).setup().get();
        type(a, R.id.b_title_et, "Morning talk");
        click(a, R.id.upload_audio_tab_tv);
        pickAudio(a, mp3);
        pickCover(a, png("cover.png"));
        // The preview gets the form's title, audio and cover without anything being posted.
        click(a, R.id.preview_img);

        var p = next(a, FeedsPreviewActivity.class);
        assertEquals("Morning talk", text(p, R.id.feed_title_tv));
        // Before playing, the timer shows the picked file's duration as mm:ss.
        assertEquals("00:42", text(p, R.id.txtViewTimer));
        waitUntil(() -> loaded(p, R.id.profile_img));
        click(p, R.id.imgPlay);
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        SeekBar seek = p.findViewById(R.id.seekbar);
        // The seek bar's range is the player's duration in ms, 42000 from the media info provider.
        assertEquals(42000, seek.getMax());
        click(p, R.id.imgPause);
        assertFalse(player().isPlaying());
        seek.setProgress(12000);
        // Dragging while paused shows m:ss: 12000 ms reads "0:12", unlike the "00:42" format
        // before playing.
        assertEquals("0:12", text(p, R.id.txtViewTimer));
        click(p, R.id.imgPlay);
        idle();
        // After idle, play has resumed at the dragged position, 12000 ms.
        assertEquals(12000, player().getCurrentPosition());
        // The cover card opens the full-size image screen.
        click(p, R.id.image_card);
        var full = next(p, ViewFullImageActivity.class);
        waitUntil(() -> loaded(full, R.id.full_img));
    }

    @Test
    public void theAddScreenPassesOverACancelledRequestReportsAnAudioThatWillNotPlayAndStopsARecordingOnLeaving() throws Exception {
        signIn(user("ann"));
        var screen = Robolectric.buildActivity(AddFeedsActivity.class).setup();
        var a = screen.get();
        // A cancelled permission dialog delivers no results.
        click(a, R.id.imgRecord);
        // Empty arrays are what a cancelled request delivers; the screen must not start recording.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Record stays visible, so no recording began.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgRecord).getVisibility());

        grant(STORAGE);
        click(a, R.id.upload_audio_tab_tv);
        var mp3 = audio("broken.mp3");
        // setDataSource for this path throws the IOException, as an unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3.getPath()), new java.io.IOException("unreadable"));
        pickAudio(a, mp3);
        click(a, R.id.imgPlay);
        assertEquals("Unable to play this audio.", toast());
        // The player made for it is left not playing.
        assertFalse(player().isPlaying());
        // Pause after a failed start must not throw.
        click(a, R.id.imgPause);

        click(a, R.id.record_audio_tab_tv);
        grant(Manifest.permission.RECORD_AUDIO);
        click(a, R.id.imgRecord);
        // The private recorder is read before leaving, since the screen may drop its reference on
        // destroy.
        android.media.MediaRecorder recorder = ReflectionHelpers.getField(a, "myAudioRecorder");
        // Running the lifecycle through destroy while recording must release the recorder, which
        // the assertion below checks.
        screen.pause().stop().destroy();
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void thePreviewReportsAnAudioThatWillNotPlayAndTimesAClipOverAMinute() throws Exception {
        // The file is never created; only its path is used.
        var gone = new File(Environment.getExternalStorageDirectory(), "gone.mp3").getPath();
        // The player stand-in opens no file: it is told that this one is missing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new java.io.IOException("missing"));
        // The preview reads title, path, duration and thumbnail from these static fields, not from
        // its intent.
        Constant.feedTitle = "Long talk";
        Constant.audioLocation = gone;
        Constant.audioDuration = "01:30";
        // An empty thumbnail must not stop the screen from opening.
        Constant.audioThumbnail = "";
        var p = Robolectric.buildActivity(FeedsPreviewActivity.class).setup().get();
        click(p, R.id.imgPlay);
        assertEquals("Unable to play this audio.", toast());
        assertFalse(player().isPlaying());
        // Play stays visible after the failure, so the user can try again.
        assertEquals(View.VISIBLE, p.findViewById(R.id.imgPlay).getVisibility());

        // Players created from here on report 90000 ms, a clip over a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        // The feed fields set above stay; only the audio path changes for the second screen.
        Constant.audioLocation = audio("long.mp3").getPath();
        var q = Robolectric.buildActivity(FeedsPreviewActivity.class).setup().get();
        click(q, R.id.imgPlay);
        click(q, R.id.imgPause);
        SeekBar seek = q.findViewById(R.id.seekbar);
        seek.setProgress(75000);
        // 75000 ms is 75 s, one minute 15, shown as "1:15".
        assertEquals("1:15", text(q, R.id.txtViewTimer));
    }

    @Test
    public void theOwnerEditsTitleAndCoverFromTheDetailsMenuAndTheAudioStays() throws Exception {
        var ann = user("ann");
        signIn(ann);
        grant(STORAGE);
        // Posted without a cover, so a non-empty image later proves the edit added one.
        var id = postFeed(ann, "Draft", null);
        var audioFile = feedsOf(ann).getJSONObject(0).getString("audio_file");
        var d = details(id);
        // The owner's menu has an Edit item, which opens AddFeedsActivity filled from the feed.
        menu(d, "Edit");

        var edit = next(d, AddFeedsActivity.class);
        assertEquals("Edit Feed", text(edit, R.id.title_tv));
        assertEquals("Draft", text(edit, R.id.b_title_et));
        type(edit, R.id.b_title_et, "Final");
        click(edit, R.id.profile_img);
        // Item 0 of the cover dialog takes a photo with the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        var camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        var shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // ACTION_IMAGE_CAPTURE without an output file returns its thumbnail as the "data" extra,
        // which becomes the new cover.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        click(edit, R.id.post_btn);

        waitUntil(edit::isFinishing);
        assertEquals("Your feed has been updated.", toast());
        var feed = feedsOf(ann).getJSONObject(0);
        assertEquals("Final", feed.getString("title"));
        // Editing sends no new audio, so the stored path stays the same.
        assertEquals(audioFile, feed.getString("audio_file"));
        assertFalse(feed.getString("image").isEmpty());
    }

    @Test
    public void detailsOpenFromTheProfileGridPlayTheAudioFromTheServerAndShowTheFullCover() throws Exception {
        var ann = user("ann");
        signIn(ann);
        postFeed(ann, "Morning talk", png("cover.png"));
        var profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        RecyclerView grid = profile.findViewById(R.id.recylerview);
        waitUntil(() -> grid.getChildCount() > 0);
        // The first cell of the profile grid is the feed just posted.
        grid.getChildAt(0).performClick();

        var d = next(profile, FeedsDetailsNewActivity.class);
        // The like count reading "0" shows that the details have loaded.
        waitUntil(() -> text(d, R.id.like_tv).equals("0"));
        assertEquals("Morning talk", text(d, R.id.feed_title_tv));
        assertEquals("00:42", text(d, R.id.txtViewTimer));
        assertEquals("0", text(d, R.id.comment_tv));
        assertFalse(text(d, R.id.date_time_tv).isEmpty());
        assertEquals("No Comment Yet!", text(d, R.id.error_tv));
        waitUntil(() -> loaded(d, R.id.profile_img));

        click(d, R.id.imgPlay);
        var url = server.baseUrl() + feedsOf(ann).getJSONObject(0).getString("audio_file");
        // Details play from the server, by the full URL built from the base and the stored path.
        assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
        assertTrue(get(url).length > 0);
        assertTrue(player().isPlaying());
        SeekBar seek = d.findViewById(R.id.seekbar);
        assertEquals(42000, seek.getMax());
        click(d, R.id.imgPause);
        assertFalse(player().isPlaying());
        // Seeking while paused moves the player, so playing again resumes at 30000 ms.
        seek.setProgress(30000);
        click(d, R.id.imgPlay);
        idle();
        assertEquals(30000, player().getCurrentPosition());
        assertTrue(player().isPlaying());

        click(d, R.id.image_card);
        var full = next(d, ViewFullImageActivity.class);
        // The full-image screen gets an absolute URL under the server's uploads folder through
        // Constant.image.
        assertTrue(Constant.image.startsWith(server.baseUrl() + "uploads/"));
        waitUntil(() -> loaded(full, R.id.full_img));
        click(full, R.id.close_img);
        assertTrue(full.isFinishing());
    }

    @Test
    public void aCommentShowsAfterTheReloadAndItsAuthorOpens() throws Exception {
        var ann = user("ann");
        var bob = user("bob");
        var id = postFeed(ann, "Morning talk", null);
        // One comment exists before the details open, so the list grows from 1 to 2 rows after the
        // send.
        call("add_feed_comment", as(ann, "feed_id", id, "comment", "Thanks for listening"));
        signIn(bob);
        var d = details(id);
        click(d, R.id.send_btn);
        // An empty field is refused before anything is sent.
        assertEquals("Please enter comment.", toast());

        // The padding is trimmed before sending, as the row text below shows.
        type(d, R.id.type_comment_et, "  Great talk  ");
        click(d, R.id.send_btn);
        RecyclerView list = d.findViewById(R.id.recylerview);
        // The send reloads the list; two rows means the new comment is in.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("2", text(d, R.id.comment_tv));
        // The field is cleared once the comment is posted.
        assertEquals("", text(d, R.id.type_comment_et));
        var mine = list.getChildAt(1);
        assertEquals("Great talk", text(mine, R.id.comment_tv));
        assertEquals("bob", text(mine, R.id.name_tv));
        assertEquals("Just now", text(mine, R.id.date_tv));

        // A row by someone else opens their profile with their id as an extra.
        list.getChildAt(0).performClick();
        var other = shadowOf(d).getNextStartedActivity();
        assertEquals(OtherUserProfileActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(ann.getString("user_id"), other.getStringExtra("other_user_id"));
        // The viewer's own row opens their profile screen and finishes the details screen.
        mine.performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void likeUnlikeShareSaveAndDeleteFromTheDetailsMenus() throws Exception {
        var ann = user("ann");
        var bob = user("bob");
        var id = postFeed(ann, "Morning talk", null);
        signIn(bob);
        grant(STORAGE);
        var d = details(id);
        // Each press toggles the like; the count shown is the server's answer.
        click(d, R.id.like_btn);
        waitUntil(() -> text(d, R.id.like_tv).equals("1"));
        // The like is stored on the server, not only on screen.
        assertEquals("1", feedsOf(ann).getJSONObject(0).getString("total_like"));
        click(d, R.id.like_btn);
        waitUntil(() -> text(d, R.id.like_tv).equals("0"));

        // A viewer who does not own the feed gets only Share and Save.
        assertEquals(List.of("Share", "Save"), menu(d, "Share"));
        // The share intent comes wrapped in a chooser, as its EXTRA_INTENT.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The deep link sits URL-encoded inside the shared link: "rid%3D" is "rid=" and "%26" is
        // "&".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("rid%3D" + id + "%26type%3DFEED_DETAILS"));
        menu(d, "Save");
        waitUntil(() -> String.valueOf(toast()).startsWith("Saved to "));
        // The toast carries the saved file's path after "Saved to ".
        var saved = new File(toast().substring("Saved to ".length()));
        // The saved file must equal the audio on the server byte for byte.
        assertArrayEquals(get(server.baseUrl() + feedsOf(ann).getJSONObject(0).getString("audio_file")), Files.readAllBytes(saved.toPath()));

        signIn(ann);
        // Signs in as the owner and opens the details again, so the menu is built for the owner.
        var own = details(id);
        // The owner also gets Edit and Delete, in that order after Share and Save.
        assertEquals(List.of("Share", "Save", "Edit", "Delete"), menu(own, "Delete"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete finishes the screen once the server has deleted the feed.
        waitUntil(own::isFinishing);
        assertEquals("Your feed has been deleted.", toast());
        assertEquals(0, feedsOf(ann).length());
    }

    @Test
    public void theOlderDetailsScreenOpensWithTheSameLayout() throws Exception {
        var ann = user("ann");
        signIn(ann);
        Constant.feedId = postFeed(ann, "Morning talk", null);
        // The older details screen reads the same static feed id and takes the same comeFrom
        // extra.
        var old = Robolectric.buildActivity(FeedsDetailsActivity.class,
                new Intent().putExtra("comeFrom", "home")).setup().get();
        waitUntil(() -> text(old, R.id.feed_title_tv).equals("Morning talk"));
    }

    @Test
    public void theOlderDetailsScreenTicksTheSeekBarWithoutHoldingTheScreenAndTheTickEndsWithTheTrack() throws Exception {
        var ann = user("ann");
        signIn(ann);
        Constant.feedId = postFeed(ann, "Morning talk", null);
        var old = Robolectric.buildActivity(FeedsDetailsActivity.class,
                new Intent().putExtra("comeFrom", "home")).setup().get();
        waitUntil(() -> text(old, R.id.feed_title_tv).equals("Morning talk"));
        click(old, R.id.imgPlay);
        var p = player();
        // A released player throws, as on a device. A tick polling until the end would hold the
        // main thread for good under the paused clock: the watchdog pauses the player after 10 s.
        shadowOf(p).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // This thread runs on real time: after 10 s it pauses the player; a failure, including the
        // interrupt below, ends it quietly.
        var watchdog = new Thread(() -> { try { Thread.sleep(10000); p.pause(); } catch (Exception e) { /* ended in time */ } });
        watchdog.start();
        // Ten seconds of the looper clock move the seek bar tick to 10000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SeekBar seek = old.findViewById(R.id.seekbar);
        assertEquals(42000, seek.getMax());
        assertEquals(10000, seek.getProgress());
        // The 10000 ms tick shows as "0:10".
        assertEquals("0:10", text(old, R.id.txtViewTimer));
        // Pause, resume and play past the end: the ticks stop with the released player.
        click(old, R.id.imgPause);
        click(old, R.id.imgPlay);
        // Forty more seconds pass the 42 s end, so the track completes and the ticks must stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Ends the watchdog if it is still asleep, so it cannot pause a player after the test.
        watchdog.interrupt();
        assertEquals(View.VISIBLE, old.findViewById(R.id.imgPlay).getVisibility());
        // At the end of the track the screen resets: play shows again and the timer reads "00:00".
        assertEquals("00:00", text(old, R.id.txtViewTimer));
    }

    @Test
    public void anAudioThatFailsToLoadIsReportedOnBothDetailsScreensAndAnInterruptedPermissionRequestIsPassedOver() throws Exception {
        var ann = user("ann");
        signIn(ann);
        var id = postFeed(ann, "Morning talk", null);
        var url = server.baseUrl() + feedsOf(ann).getJSONObject(0).getString("audio_file");
        // The server URL the details screen plays is made to fail on setDataSource.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("unreachable"));
        var d = details(id);
        click(d, R.id.imgPlay);
        assertEquals("Unable to play this audio.", toast());
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, d.findViewById(R.id.imgPlay).getVisibility());
        // Empty arrays, as an interrupted request delivers, must be ignored without throwing.
        d.onRequestPermissionsResult(253, new String[0], new int[0]);

        var old = Robolectric.buildActivity(FeedsDetailsActivity.class,
                new Intent().putExtra("comeFrom", "home")).setup().get();
        waitUntil(() -> text(old, R.id.feed_title_tv).equals("Morning talk"));
        // Clears the first screen's toast, so the check below reads the older screen's own.
        ShadowToast.reset();
        click(old, R.id.imgPlay);
        assertEquals("Unable to play this audio.", toast());
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, old.findViewById(R.id.imgPlay).getVisibility());
    }
}
