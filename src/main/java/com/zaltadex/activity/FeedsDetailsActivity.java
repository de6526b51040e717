/*
 * Shows one audio feed post (title, thumbnail, like and comment counts, date, comment list) and
 * plays its audio with a seek bar and a minutes:seconds timer. The feed is chosen by the shared
 * Constant.feedId, which onResume or an incoming dynamic link turns into a "feed_details" request,
 * and the type 28 reply refills the fields and calls setData to redraw them. Liking, commenting
 * and deleting each build a parameter map and hand it to VollyApiActivity with a type number, and
 * getSuccessResponce branches on that number and on the reply's status, where "1" is success and
 * "4" logs the user out. Playback state lives in player, playerStatus and one CountDownTimer that
 * moves the seek bar, and stopPlayer tears them down when the screen is destroyed. An overflow
 * menu offers share, save, edit and delete, and save may wait on a storage permission request
 * first.
 */
package com.zaltadex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.zaltadex.Adapter.CommentsListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.CommentsListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.animation.like.LikeButtonView;
import com.zaltadex.network.SuperActivity;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the views wired in init and as the RecyclerInterface callback the
 * comment adapter reports to, with comment row taps arriving in itemClick.
 */
public class FeedsDetailsActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface, Runnable {
    /**
     * Request code used by requestPermission; onRequestPermissionsResult only acts on
     * STORAGE_REQUEST, so a result carrying this code goes to its else branch.
     */
    public static final int RequestPermissionCode = 1;
    Activity activity;
    Context context;
    TextView title_tv,like_tv,error_tv,comment_tv,date_time_tv,feed_title_tv;
    EditText type_comment_et;
    ImageView back_img,profile_img,send_btn,more_option_img,imgPlayRecording,imgPause;
    ProgressBar progress_bar;
    SeekBar seekbar;
    CardView image_card;
    RecyclerView recylerview;
    LikeButtonView like_btn;
    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;
    CommentsListAdapter commentsListAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Start as empty strings, so setData and the equalsIgnoreCase checks can run before any
     * details reply without meeting null; the type 28 reply overwrites them all.
     */
    String feed_user_id="",title_feed="",duration_feed="",thumbnail_image="",total_like="",total_comment="",is_like="",date_feed="";

    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0..2] as these three
     * permissions, in this order.
     */
    private final String[] STORAGE_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private final int INITIAL_REQUEST = 250;
    /**
     * 250 + 3 = 253, the code saveFeed requests with and the permission callback checks.
     */
    private final int STORAGE_REQUEST = INITIAL_REQUEST + 3;

    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, SELECT_AUDIO = 2;
    public String picturePath = "";
    String audioLocation = "";
    String fileFormate = "";
    private float time = 0;
    Boolean isRecordingDone = false;
    Boolean recording;
    int voiceRecordingId = 0;
    MediaPlayer player;
    Handler mHandler;
    Thread thread;
    Chronometer txtViewTimer;
    /**
     * The one list the comment adapter is built over; it is cleared and refilled in place, and
     * setData makes a new adapter over the same list after each refill.
     */
    ArrayList<CommentsListModel> modelArrayList = new ArrayList<>();
    String comefrom = "";
    /**
     * playerStatus is only ever compared with PAUSE_MODE. Any other value, including the initial
     * empty string and PLAY_MODE after a track ends, makes the play button load the audio again
     * from audioLocation.
     */
    String PLAY_MODE = "PLAY_MODE";
    String PAUSE_MODE = "PAUSE_MODE";
    String COMPLETED_MODE = "COMPLETED_MODE";
    String playerStatus = "";
    boolean isstarted = false;
    int percentPlayed = 0;
    /**
     * At most one timer is meant to tick at a time; threadRun cancels the old one before it stores
     * a new one here.
     */
    CountDownTimer countDownTimer = null;
    /**
     * url and clickAction are kept as fields so a save that had to wait for a permission prompt
     * can be finished from onRequestPermissionsResult.
     */
    String url = "";
    String clickAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_details);
        activity = this;
        context = this;
        // A player exists from the start, so stop, release and pause calls made before the first
        // play have an object to act on; playRecording replaces it before any audio is loaded.
        player = new MediaPlayer();
        // comefrom decides whether onResume loads the details and where the back action leads.
        comefrom = getIntent().getStringExtra("comeFrom");
        if (comefrom == null || comefrom.equalsIgnoreCase("")) {
            comefrom = getIntent().getStringExtra("comeFrom");
        }
        time = 0;
        // Cleared here and then read from Constant.audioLocation in init; a details reply later
        // replaces it with the server's URL.
        audioLocation = "";

        // These lookups must come before init, because init calls setData, which writes
        // txtViewTimer.
        txtViewTimer = findViewById(R.id.txtViewTimer);
        imgPlayRecording = findViewById(R.id.imgPlay);
        imgPause = findViewById(R.id.imgPause);

        init();

        imgPlayRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A paused player is resumed in place at the seek bar position. Any other state,
                // including after completion, builds a new player from audioLocation. The buttons
                // switch before that, so an audio that fails to load can switch them back.
                if (playerStatus.equalsIgnoreCase(PAUSE_MODE)) {
                    // Resuming restarts the paused player and does not reload the file.
                    playerStatus = PLAY_MODE;
                    player.start();
                    // Seeking after start applies any drag made while paused, since
                    // onStopTrackingTouch only seeks a playing player.
                    player.seekTo((seekbar.getProgress()));
                    // Starts a fresh tick for the resumed playback and cancels a timer still
                    // running from before the pause.
                    threadRun();
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlayRecording.setVisibility(View.GONE);
                } else {
                    playerStatus = PLAY_MODE;
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlayRecording.setVisibility(View.GONE);
                    // title is passed empty and the "Play" method type routes this to
                    // playRecording.
                    playAudio("", "" + audioLocation, "Play");
                }
            }
        });

        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick timer is left running while paused, but its isPlaying check keeps it
                // from moving the seek bar.
                playerStatus = PAUSE_MODE;
                player.pause();
                imgPlayRecording.setVisibility(View.VISIBLE);
                imgPause.setVisibility(View.GONE);
            }
        });
    }

    private void threadRun() {
        // 30,000,000 ms is 500 minutes with a tick every 1000 ms, so the timer acts as a long
        // repeating tick. Each tick reads the position once while the player is playing and
        // writes it, in milliseconds, into the seek bar. A timer left from an earlier play is
        // cancelled first, so only one ticks.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(30000000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (player != null) {
                    // Both values are in milliseconds, the same unit playRecording uses for the
                    // seek bar's maximum.
                    int mCurrentPosition = player.getCurrentPosition();
                    int mediaMax = player.getDuration();
                    // Skips ticks while paused and the tick that reports the end position, so
                    // completion's reset is not overwritten.
                    if (player.isPlaying() && mCurrentPosition < mediaMax) {
                        seekbar.setProgress(mCurrentPosition);
                    }
                }
            }

            public void onFinish() {
            }
        }.start();
    }


    private void init() {
        title_tv = findViewById(R.id.title_tv);

        back_img = findViewById(R.id.back_img);
        back_img.setOnClickListener(this);

        progress_bar = findViewById(R.id.progress_bar);
        seekbar = findViewById(R.id.seekbar);
        image_card = findViewById(R.id.image_card);
        profile_img = findViewById(R.id.profile_img);
        more_option_img = findViewById(R.id.more_option_img);
        feed_title_tv = findViewById(R.id.feed_title_tv);
        like_btn = findViewById(R.id.like_btn);
        like_tv = findViewById(R.id.like_tv);
        comment_tv = findViewById(R.id.comment_tv);
        date_time_tv = findViewById(R.id.date_time_tv);
        // Needs seekbar and txtViewTimer already found, because the listener writes the timer text
        // on each progress change.
        setSeek();

        image_card.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        like_btn.setOnClickListener(this);
        more_option_img.setOnClickListener(this);

        recylerview = findViewById(R.id.recylerview);
        error_tv = findViewById(R.id.error_tv);
        type_comment_et = findViewById(R.id.type_comment_et);
        send_btn = findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);

        // The list fills the space it is given and scrolls with the surrounding layout, not on its
        // own.
        recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recylerview.setLayoutManager(layoutManager);
        recylerview.setNestedScrollingEnabled(false);

        // Shows the values left in Constant by the screen that opened this one until the details
        // reply arrives; counts, date and comments stay empty until then.
        title_feed = Constant.feedTitle;
        audioLocation = Constant.audioLocation;
        duration_feed = Constant.audioDuration;
        thumbnail_image = Constant.audioThumbnail;

        // First draw, done with the seeded values and an empty comment list.
        setData();

        // A dynamic link in the launching intent can replace Constant.feedId and trigger a load of
        // its own.
        deepLink();
    }

    private void setSeek() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is in milliseconds and rounds up to whole seconds: 61500 gives 61.5, so
                // 62, shown as "1:02"; 125000 gives 125, shown as "2:05"; 0 shows "0:00".
                int seconds = (int) Math.ceil(i / 1000f);
                Log.v("FeedsDetails", "onProgressChanged : " + i);
                Log.v("FeedsDetails", "onProgressChanged x : " + seconds);
                // Seconds under 10 get a leading zero, so 62 seconds reads "1:02" and not "1:2".
                if (seconds % 60 < 10) {
                    txtViewTimer.setText(seconds / 60 + ":0" + seconds % 60);
                } else {
                    txtViewTimer.setText(seconds / 60 + ":" + seconds % 60);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag is applied here only while playing; during a pause the play button seeks
                // to the bar's position on resume.
                if (player != null && player.isPlaying()) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private void pausePlayer() {
        try {
            playerStatus = PAUSE_MODE;
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            imgPlayRecording.setVisibility(View.VISIBLE);
            imgPause.setVisibility(View.GONE);
            txtViewTimer.stop();
            txtViewTimer.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayer() {
        // Wrapped in try because the player may already have been released by the completion
        // listener, and stop on a released MediaPlayer throws IllegalStateException. After release
        // this player can't be used again, and the next play builds a new one.
        try {
            player.stop();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            imgPlayRecording.setVisibility(View.VISIBLE);
            imgPause.setVisibility(View.GONE);
            txtViewTimer.stop();
            txtViewTimer.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty stored user id means nobody is logged in. Calling finish after starting the
        // login screen keeps back from returning here.
        if (CommonUtility.getGlobalString(context, "user_id").equalsIgnoreCase("")) {
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(0, 0);
            finish();
        } else {
            // The details are fetched on each resume for these four sources, so coming back from
            // editing refreshes the screen. Any other comefrom, including null, relies on the
            // dynamic link path in deepLink for its data.
            if (comefrom != null) {
                if (comefrom.equalsIgnoreCase("home") || comefrom.equalsIgnoreCase("profile") || comefrom.equalsIgnoreCase("notification_list") || comefrom.equalsIgnoreCase("notification")) {
                    apiCall();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen closes (back, a deleted feed, own profile, logout), its audio and
        // tick end with it.
        stopPlayer();
    }

    @Override
    public void getSuccessResponce(JSONObject jsonObject, int type) {
        try {
            showLog("JSONObject : " + jsonObject);
            // If the reply has no "data" object, the next line throws a NullPointerException, the
            // outer catch swallows it, and the screen is left unchanged.
            JSONObject data = jsonObject.optJSONObject("data");
            String msg = data.optString("msg");
            // These are the type numbers passed to VollyApiActivity: 26 like, 27 delete, 28
            // details, 29 add comment.
            switch (type) {
                case 26:
                    if (data.optString("status").equalsIgnoreCase("1")) {
                        // String concatenation with opt turns a missing key into the text "null",
                        // not an exception.
                        total_like = "" + data.opt("total_likes");
                        is_like = "" + data.opt("is_like");
                        like_tv.setText(total_like);
                        // The heart state follows the server's is_like; it is never toggled
                        // locally before the reply.
                        if (is_like.equalsIgnoreCase("1")) {
                            like_btn.click(true, true);
                        } else {
                            like_btn.click(false, false);
                        }
                    } else if (data.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        // Status "4" ends the session. The stored user id is emptied and stored
                        // values cleared, and NEW_TASK with CLEAR_TASK starts login on a fresh
                        // task with the whole back stack removed.
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(msg);
                        // Any other status reloads the details, which puts the like count and
                        // heart back to the server's values.
                        apiCall();
                    }
                    break;
                case 28:
                    if (data.optString("status").equalsIgnoreCase("1")) {
                        // getJSONObject and getJSONArray throw when the key is missing, which
                        // skips the whole update through the outer catch.
                        JSONObject jsonObject1 = data.getJSONObject("details");
                        JSONArray jsonArray = data.getJSONArray("comment_list");

                        feed_user_id = CommonUtility.checkString(jsonObject1.optString("user_id"));
                        title_feed = CommonUtility.checkString(jsonObject1.optString("title"));
                        duration_feed = CommonUtility.checkString(jsonObject1.optString("duration"));
                        // The server sends relative paths, so BASE_URL is prefixed to make the
                        // audio and image URLs playable and loadable.
                        audioLocation = CommonUtility.checkString(Constant.BASE_URL + jsonObject1.optString("audio_file"));
                        thumbnail_image = CommonUtility.checkString(Constant.BASE_URL + jsonObject1.optString("image"));
                        total_like = CommonUtility.checkString(jsonObject1.optString("total_like"));
                        total_comment = CommonUtility.checkString(jsonObject1.optString("total_comment"));
                        is_like = CommonUtility.checkString(jsonObject1.optString("is_like"));
                        date_feed = CommonUtility.checkString(jsonObject1.optString("created"));

                        // Emptied before the refill, so repeated loads on every resume do not pile
                        // up duplicate comments.
                        modelArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CommentsListModel model = new CommentsListModel();
                            model.setId(""+jsonArray.getJSONObject(i).opt("id"));
                            model.setUser_id(""+jsonArray.getJSONObject(i).opt("user_id"));
                            model.setName(""+jsonArray.getJSONObject(i).opt("username"));
                            model.setComment(""+jsonArray.getJSONObject(i).opt("comment"));
                            model.setImage(Constant.BASE_URL + jsonArray.getJSONObject(i).opt("profile_pic"));
                            model.setDate(""+jsonArray.getJSONObject(i).opt("created"));
                            // Replaces the raw date set just above. The timestamp is converted to
                            // local time and passed to CommonUtility.calculateTime with the output
                            // pattern "MMM dd, yyyy".
                            model.setDate(CommonUtility.calculateTime(CommonUtility.convertDateTimeIntoLocal(""+jsonArray.getJSONObject(i).opt("created"),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm:ss","MMM dd, yyyy"));
                            modelArrayList.add(model);
                        }

                        setData();
                    } else if (data.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast( "" + msg);
                        // An unknown feed status leaves the screen through onBackPressed, which
                        // goes to HomeActivity unless comefrom is one of the four list sources.
                        onBackPressed();
                    }
                    break;
                case 29:
                    Log.v("FeedsDetails", "ADD_FEED_COMMENT_ID : " + data);
                    if (data.optString("status").equalsIgnoreCase("1")) {
                        // After a comment is accepted, the input is cleared and the list emptied
                        // at once. The reload then brings the new comment and the updated comment
                        // count from the server.
                        type_comment_et.setText("");
                        modelArrayList.clear();
                        commentsListAdapter.notifyDataSetChanged();
                        apiCall();
                    } else if (data.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("" + msg);
                    }
                    break;
                case 27:
                    if (data.optString("status").equalsIgnoreCase("1")) {
                        showToast(msg);
                        // A deleted feed closes the screen; onDestroy then stops the audio.
                        finish();
                    } else if (data.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(msg);
                        apiCall();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getErrorResponce(String s, int type) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int type) {

    }

    /**
     * Builds the details request for whatever Constant.feedId holds right now; its reply is
     * handled under type 28.
     */
    private void apiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        // Concatenation turns a null id into the text "null" and not a missing parameter.
        urlParameter.put("feed_id", "" + Constant.feedId);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(this, this, urlParameter, "feed_details", 28);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(this);
                onBackPressed();
                break;
            // Both the profile picture and the card open the full-size viewer. The image is handed
            // over through Constant.image, not through an intent extra.
            case R.id.profile_img:
            case R.id.image_card:
                Utils.hideKeyboard(this);
                Constant.image = thumbnail_image;
                startActivity(new Intent(activity, ViewFullImageActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.like_btn:
                Utils.hideKeyboard(this);
                likeApiCall();
                break;
            case R.id.more_option_img:
                Utils.hideKeyboard(this);
                onItemMenuButtonClick(view);
                break;
            case R.id.send_btn:
                Utils.hideKeyboard(this);
                // Text that is only whitespace counts as empty, and no request is sent.
                if (!type_comment_et.getText().toString().trim().equalsIgnoreCase("")) {
                    sendCommentApiCall();
                } else {
                    showToast("Please enter comment.");
                }
                break;
        }
    }

    private void sendCommentApiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", "" + Constant.feedId);
        // The same trimmed text that passed the empty check in onClick is sent; the reply is
        // handled under type 29.
        urlParameter.put("comment", "" + type_comment_et.getText().toString().trim());
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(this, this, urlParameter, "add_feed_comment", 29);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //===============storage permission================
    private boolean canAccessCamera() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) && (hasPermission(Manifest.permission.CAMERA));
    }

    private boolean hasPermission(String perm) {
        return (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // The length check is needed because all three indices are read, and an interrupted
        // request returns an empty array.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            // Only a pending save is resumed; clickAction and url were set by saveFeed before it
            // asked.
            if (clickAction.equalsIgnoreCase("save_feed")) {
                new CommonUtility.DownloadFile(activity, url, "" + clickAction, "" + Constant.feedId, this).executeNetworkCall();
            }
        } else {
            // An interrupted request delivers no results and shows nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                // When no permission calls for a rationale after a denial, the system will not
                // prompt again. The only way left is app settings, so the snackbar links there and
                // stays until dismissed.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Enable all permissions in settings to allow application access.", Snackbar.LENGTH_INDEFINITE).setAction("SETTINGS", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            i.setData(uri);
                            // onActivityResult only calls super, so nothing is redone when the
                            // user comes back from settings.
                            startActivityForResult(i, 1000);
                        }
                    });

                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    // Lets the message wrap to three lines instead of the snackbar's default
                    // limit.
                    textView.setMaxLines(3);
                    snackbar.show();
                }
            }
        }
    }

    @Override
    public void itemClick(int position, String value) {
        // "details" is the action value the comment adapter reports for a tap on a commenter.
        if (value.equalsIgnoreCase("details")) {
            // A comment by someone else opens their profile with their id. One's own comment opens
            // MyProfileActivity and closes this screen.
            if (!modelArrayList.get(position).getUser_id().equalsIgnoreCase(CommonUtility.getGlobalString(activity, "user_id"))) {
                Intent intent = new Intent(activity, OtherUserProfileActivity.class);
                intent.putExtra("other_user_id", "" + modelArrayList.get(position).getUser_id());
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                startActivity(new Intent(activity, MyProfileActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    /**
     * Sends the like action for the current feed; the reply under type 26 carries the new total
     * and like state.
     */
    private void likeApiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", Constant.feedId);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "feed_like", 26, false);
    }

    /**
     * Only "Play" and "Pause" do anything; any other method type is ignored.
     */
    private void playAudio(String title, String location, String methodType) {
        if (methodType.equalsIgnoreCase("Play")) {
            playRecording(title, location);
        } else if (methodType.equalsIgnoreCase("Pause")) {
            if (player != null) {
                player.stop();
                player.release();
            }
        }
    }

    private void playRecording(String song_name, String location) {
        // A fresh player is needed for every play, because a finished or stopped player here has
        // been released and can't be prepared again.
        initializeMediaPlayer();
        try {
            player.setDataSource(location);
            // prepare() is synchronous, so it returns only once the audio at location is ready or
            // has failed.
            player.prepare();
            player.setLooping(false);
            // The seek bar's maximum is the duration in milliseconds, matching the positions
            // threadRun writes and the value seekTo reads.
            seekbar.setMax(player.getDuration());
            int duration = player.getDuration() / 100;

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the buttons and timer text go back to their idle state.
                    // playerStatus stays PLAY_MODE, so the next play tap reloads the audio from
                    // the start.
                    imgPlayRecording.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                    txtViewTimer.setText("00:00");
                    countDownTimer.cancel();
                    try {
                        if (player != null) {
                            // Released here, so a later play goes through initializeMediaPlayer
                            // and builds a new player.
                            player.release();
                        }
                        if (txtViewTimer != null) {
                            txtViewTimer.stop();
                            txtViewTimer.invalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            System.out.println("Exception of type : " + e.toString());
            e.printStackTrace();
            // Nothing was prepared, so there is nothing to start.
            showToast("Unable to play this audio.");
            stopPlayer();
            return;
        }

        // Reached only after a successful prepare; the catch above returns before this point.
        player.start();
        threadRun();
    }

    private void startUpdatingSeekBar() {
        countDownTimer = new CountDownTimer(30000000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (player != null) {
                    try {
                        Log.v("FeedsDetails", " Pro : " + (int) ((player.getCurrentPosition() / (double) player.getDuration()) * 100));
                        percentPlayed = (int) ((player.getCurrentPosition() / (double) player.getDuration()) * 100);
                        seekbar.setProgress(percentPlayed);
                    } catch (Exception e) {
                    }
                }
            }

            public void onFinish() {
                seekbar.setProgress(0);
            }
        };
        countDownTimer.start();
    }

    private void initializeMediaPlayer() {
        // The old player is released before it is replaced, so its native resources are freed and
        // not left to the garbage collector.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
    }

    @Override
    public void run() {

    }

    //=============Recording==========================================
    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    public boolean checkPermission() {
        int first = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int second = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        int third = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return first == PackageManager.PERMISSION_GRANTED && second == PackageManager.PERMISSION_GRANTED && third == PackageManager.PERMISSION_GRANTED;
    }

    private void setData() {
        // Redraws every field from the current values. It runs once from init with the seeded
        // values and again after each details reply.
        feed_title_tv.setText(title_feed);
        txtViewTimer.setText(duration_feed);
        like_tv.setText(total_like);
        comment_tv.setText(total_comment);
        date_time_tv.setText(date_feed);

        // Nothing is loaded when there is no image. Spaces in the URL are escaped as %20 before
        // the load, and the placeholder covers both loading and failure.
        if (!thumbnail_image.equalsIgnoreCase("")) {
            Picasso.with(this).load("" + thumbnail_image.replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile)
                    .placeholder(R.mipmap.pco_profile)
                    .resize(900, 900)
                    .centerCrop()
                    .into(profile_img);
        }

        // A new adapter over the shared list on each call, so the list shows whatever was just
        // parsed.
        commentsListAdapter = new CommentsListAdapter(activity, modelArrayList, this);
        recylerview.setAdapter(commentsListAdapter);
        // An empty list shows the "No Comment Yet!" message with its image in place of the
        // RecyclerView.
        if (modelArrayList == null || modelArrayList.size() == 0) {
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_message, 0, 0);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("No Comment Yet!");
            recylerview.setVisibility(View.GONE);
        } else {
            error_tv.setVisibility(View.GONE);
            recylerview.setVisibility(View.VISIBLE);
        }

        if (is_like.equalsIgnoreCase("1")) {
            like_btn.click(true, false);
        } else {
            like_btn.click(false, false);
        }
    }

    private void onItemMenuButtonClick(final View itemMenuButton) {
        final MenuBuilder menu = new MenuBuilder(this.context);

        final MenuInflater inflater = new MenuInflater(this.context);
        // feed_user_id comes from the details reply. Until that reply arrives it is empty, so the
        // common menu is shown to any logged-in user.
        if (feed_user_id.equalsIgnoreCase(CommonUtility.getGlobalString(activity, "user_id"))) {
            inflater.inflate(R.menu.menu_overflow_feeds, menu);
        } else {
            inflater.inflate(R.menu.menu_overflow_feeds_common, menu);
        }

        final MenuPopupHelper menuHelper = new MenuPopupHelper(this.context, menu, itemMenuButton);
        // Without this the popup built on MenuBuilder shows its items without their icons.
        menuHelper.setForceShowIcon(true);

        menu.setCallback(new MenuBuilder.Callback() { //listen callback menu events
            public boolean onMenuItemSelected(final MenuBuilder menu,
                                              final MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_share:
                        // Always asks for the short form, so the shared text carries buildUri.
                        generateDeepLink(true);
                        return true;
                    case R.id.action_save:
                        saveFeed();
                        return true;
                    case R.id.action_edit:
                        editFeed();
                        return true;
                    case R.id.action_delete:
                        askForDelete();
                        return true;
                }
                // Returning false for any other item leaves the selection to default handling.
                return false;
            }

            public void onMenuModeChange(final MenuBuilder menu) {
            }
        });
        menuHelper.show();
    }

    private void saveFeed() {
        // Stored in fields so onRequestPermissionsResult can start the same download if permission
        // is granted later.
        url = audioLocation + "";
        clickAction = "save_feed";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, if the check in CommonUtility fails, only the permission prompt
            // is shown here and the download waits for its result.
            if (!CommonUtility.canAccessCamera(context)) {
                requestPermissions(STORAGE_PERMS, STORAGE_REQUEST);
            } else {
                new CommonUtility.DownloadFile(activity, url, "" + clickAction, "" + Constant.feedId, this).executeNetworkCall();
            }
        } else {
            // Below API 23 permissions are granted at install time, so the download starts at
            // once.
            new CommonUtility.DownloadFile(activity, url, "" + clickAction, "" + Constant.feedId, this).executeNetworkCall();
        }
    }

    private void editFeed() {
        // Passes the current values to the edit screen through the shared Constant fields, the
        // same ones init reads. This screen stays open, so returning here reloads the details on
        // resume for the list sources.
        Constant.feedTitle = title_feed;
        Constant.audioThumbnail = thumbnail_image;
        Constant.audioLocation = audioLocation;
        Constant.audioDuration = duration_feed;
        Intent intent = new Intent(activity, AddFeedsActivity.class);
        intent.putExtra("comeFrom", "Edit");
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void askForDelete() {
        // With setCancelable(false) the dialog can only be closed with Yes or No, and only Yes
        // sends the delete request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to delete this feed?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteApiCall();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteApiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", Constant.feedId);
        vollyApiActivity = null;
        // The reply is handled under type 27: success closes the screen, any other status but "4"
        // reloads the details.
        vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "delete_feed", 27);
    }

    private void deepLink() {
        // Reads any dynamic link carried by the intent that started this screen.
        // pendingDynamicLinkData is null when the intent holds no link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Log.v("FeedsDetails", "onSuccess : ");

                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            Log.v("FeedsDetails", "deepLink : " + deepLink);
                            // "rid" is the parameter generateDeepLink puts the feed id in.
                            String feedId = deepLink.getQueryParameter("rid");
                            Log.d("FeedsDetails", "deepLink ID : " + feedId);
                            // Only a logged-in user loads the linked feed; otherwise onResume has
                            // already sent them to login.
                            if (!CommonUtility.getGlobalString(context, "user_id").equalsIgnoreCase("")) {
                                Constant.feedId = feedId;
                                apiCall();
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.v("FeedsDetails", "getDynamicLink:onFailure : ", e);
                    }
                });
    }

    public void generateDeepLink(boolean isShort) {
        String deep_link = null;
        Uri buildUri = null;

        final String FIREBASE_DYNAMIC_LINK_PREFIX = "app-links.example";

        // The inner link carries requestID and the feed id as rid, so the receiving side can read
        // rid back in deepLink.
        Uri deepLink = Uri.parse("https://" + FIREBASE_DYNAMIC_LINK_PREFIX)
                .buildUpon()
                .appendQueryParameter("requestID", "200")
                .appendQueryParameter("rid", "" + Constant.feedId)
                .build();
        try {
            // The inner link is encoded because it sits inside the outer URL's query. For example
            // "a=1&b=2" becomes "a%3D1%26b%3D2", so its & and = do not split the outer parameters.
            deep_link = URLEncoder.encode(deepLink.toString(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this catch is not expected to run; if it did,
            // deep_link would stay null.
            e.printStackTrace();
        }

        // The outer URL wraps the encoded link as "link", with the Android package as "apn".
        buildUri = Uri.parse("https://" + FIREBASE_DYNAMIC_LINK_PREFIX + "/?link=" + deep_link + "&apn=com.zaltadex");
        Uri iosDeepLink = Uri.parse("https://share-links.example/?link=" + deep_link + "&apn=com.zaltadex&isi=YOUR_APP_STORE_ID&ibi=com.zaltadex");

        Log.v("FeedsDetails", "Link 3 :: " + iosDeepLink);
        Log.v("FeedsDetails", "Link 4 :: " + buildUri);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // isShort only picks which of the two built URLs goes into the shared text.
        if (isShort) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Please find the Zaltadex here...\n" + buildUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Please find the Zaltadex here...\n" + iosDeepLink);
        }
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(shareIntent, "Share app via"));
    }

    private void getValue() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
            @Override
            public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                task.isSuccessful();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The branches below also stop
        // playback and choose what, if anything, to open next.
        super.onBackPressed();
        if (comefrom != null && (comefrom.equalsIgnoreCase("home") || comefrom.equalsIgnoreCase("profile") || comefrom.equalsIgnoreCase("notification_list") || comefrom.equalsIgnoreCase("notification"))) {
            stopPlayer();
            finish();
        } else {
            stopPlayer();
            // Entries from sources other than the four list screens, such as a dynamic link, go to
            // HomeActivity. Emptying Constant.feedId first means no later apiCall reuses this
            // feed's id until a new one is set.
            Constant.feedId = "";
            startActivity(new Intent(activity, HomeActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
