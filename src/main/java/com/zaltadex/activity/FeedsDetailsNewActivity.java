/*
 * Shows one audio feed post with its title, duration, thumbnail, like count, date and comments,
 * plays its audio with a seek bar and timer, and lets the user like, comment, edit, delete, save
 * or share it. init first copies values that earlier screens left in Constant and draws them with
 * setData. onResume then, for four known values of comefrom, asks for "feed_details" through
 * VollyApiActivity. Replies come back to getSuccessResponce keyed by request id (26 like, 27
 * delete, 28 details, 29 comment), which updates the fields and redraws. One MediaPlayer field is
 * shared by the play and pause buttons, playRecording, stopPlayer and the Runnable that moves the
 * seek bar, with playerStatus telling a resume from a fresh start.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, as the RecyclerInterface for comment rows
 * (itemClick) and as the Runnable that a new thread runs during playback to update the seek bar.
 */
public class FeedsDetailsNewActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface, Runnable {
    /**
     * Request code used only by requestPermission.
     */
    public static final int RequestPermissionCode = 1;
    Activity activity;
    Context context;
    CardView image_card;
    TextView feed_title_tv, like_tv, comment_tv, date_time_tv, error_tv;
    ImageView more_option_img, profile_img;
    LikeButtonView like_btn;
    RecyclerView recylerview;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    String feed_user_id = "";
    String title_feed = "";
    String duration_feed = "";
    String thumbnail_image = "";
    String total_like = "";
    String total_comment = "";
    String is_like = "";
    String date_feed = "";
    /**
     * Asked for together by saveFeed; onRequestPermissionsResult reads the grant results in this
     * same order, indexes 0 to 2.
     */
    private final String[] STORAGE_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    private final int INITIAL_REQUEST = 250;
    /**
     * Works out to 253, the request code saveFeed passes with STORAGE_PERMS.
     */
    private final int STORAGE_REQUEST = INITIAL_REQUEST + 3;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, SELECT_AUDIO = 2;
    public String picturePath = "";
    String audioLocation = "";
    String fileFormate = "";
    private float time = 0;
    Boolean recording;
    Boolean isRecordingDone = false;
    int voiceRecordingId = 0;
    ProgressBar progress_bar;
    MediaPlayer player;
    SeekBar seekbar;
    private RecyclerView.LayoutManager layoutManager;
    ImageView back_img, send_btn;
    EditText type_comment_et;
    TextView title_tv;
    ArrayList<CommentsListModel> modelArrayList = new ArrayList<>();
    CommentsListAdapter commentsListAdapter;
    String comefrom = "";
    Handler mHandler;
    Chronometer txtViewTimer;
    ImageView imgPause, imgPlayRecording;
    Thread thread;
    String PLAY_MODE = "PLAY_MODE";
    String PAUSE_MODE = "PAUSE_MODE";
    String COMPLETED_MODE = "COMPLETED_MODE";
    /**
     * Holds PLAY_MODE, PAUSE_MODE or "" (set by stopPlayer); the play button resumes only on
     * PAUSE_MODE and otherwise starts the audio afresh.
     */
    String playerStatus = "";
    boolean isstarted = false;
    /**
     * Playback percent, written by run and startUpdatingSeekBar.
     */
    int percentPlayed = 0;
    CountDownTimer countDownTimer = null;
    /**
     * url and clickAction are stored by saveFeed so the download can still run after the
     * permission dialog returns through onRequestPermissionsResult.
     */
    String url = "";
    String clickAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_details);
        activity = this;
        context = this;
        // Creates a player up front so pausePlayer and stopPlayer have an object to act on before
        // the first play; playRecording swaps in a new one.
        player = new MediaPlayer();
        // May be null when the extra is missing; onResume and onBackPressed check for null before
        // comparing.
        comefrom = getIntent().getStringExtra("comeFrom");
        if (comefrom == null || comefrom.equalsIgnoreCase("")) {
            comefrom = getIntent().getStringExtra("comeFrom");
        }
        time = 0;
        audioLocation = "";
        // Looked up before init because init ends in setData, which writes the duration text into
        // this view.
        txtViewTimer = findViewById(R.id.txtViewTimer);
        imgPlayRecording = findViewById(R.id.imgPlay);
        imgPause = findViewById(R.id.imgPause);
        init();
        imgPlayRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path: the player is the paused one, and the seek bar progress is a
                // position in milliseconds, so seekTo applies any drag made while paused.
                if (playerStatus.equalsIgnoreCase(PAUSE_MODE)) {
                    playerStatus = PLAY_MODE;
                    player.start();
                    player.seekTo(seekbar.getProgress());
                    // A new thread is needed on every resume because the earlier run loop ends as
                    // soon as the player stops playing.
                    new Thread(FeedsDetailsNewActivity.this).start();
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlayRecording.setVisibility(View.GONE);
                } else {

                    // Fresh start, e.g. the first tap or a tap after stopPlayer reset the status
                    // to "".
                    playerStatus = PLAY_MODE;
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlayRecording.setVisibility(View.GONE);
                    playRecording("", audioLocation);

                }


            }
        });
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing ends the run loop too, since it only loops while the player is playing.
                pausePlayer();
            }
        });
    }

    /**
     * Starts a timer of 30,000,000 ms (about 8.3 hours) that ticks every second; each tick loops
     * while the player plays, sleeping a second per pass and writing the position to the seek bar.
     */
    private void threadRun() {
         countDownTimer = new CountDownTimer(30000000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.v("devlog","onTick : "+millisUntilFinished);
                if(player!=null){
                int mCurrentPosition = player.getCurrentPosition();
                int totalDuration = player.getDuration();

                while (player!=null&&player.isPlaying()&&mCurrentPosition < totalDuration) {
                    try {
                        Thread.sleep(1000);
                        mCurrentPosition = player.getCurrentPosition();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        return;
                    }
                    seekbar.setProgress(mCurrentPosition);
                }
                }

            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Binds views and listeners, then shows the values from Constant at once so the screen is
     * filled before any details reply arrives.
     */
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
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds and is rounded up to whole seconds, so 1500 shows as
                // "0:02", 12000 as "0:12" and 75000 as "1:15".
                int currentPositionSong = (int) Math.ceil(progress / 1000f);

                Log.v("devlog", "onProgressChanged : " + progress);
                if (currentPositionSong % 60 < 10)
                    txtViewTimer.setText(currentPositionSong / 60 + ":0" + currentPositionSong % 60);
                else
                    txtViewTimer.setText(currentPositionSong / 60 + ":" + currentPositionSong % 60);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only while playing; while paused, the dragged position is applied when the
            // play button resumes.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null && player.isPlaying()) {
                    player.seekTo(seekBar.getProgress());
                }


            }
        });
        image_card.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        like_btn.setOnClickListener(this);
        more_option_img.setOnClickListener(this);
        recylerview = findViewById(R.id.recylerview);
        error_tv = findViewById(R.id.error_tv);
        type_comment_et = findViewById(R.id.type_comment_et);
        send_btn = findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);
        // The list sits inside a scrolling layout, so nested scrolling is turned off and the outer
        // view does the scrolling.
        recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recylerview.setLayoutManager(layoutManager);
        recylerview.setNestedScrollingEnabled(false);

        // These four Constant values are written by other screens; editFeed writes the same four
        // before opening AddFeedsActivity.
        title_feed = Constant.feedTitle;
        audioLocation = Constant.audioLocation;
        duration_feed = Constant.audioDuration;
        thumbnail_image = Constant.audioThumbnail;
        setData();
    }

    /**
     * Installs the same progress-to-timer listener as init, with an extra log line; setting it
     * replaces whichever listener was set before.
     */
    private void setSeek() {

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("devlog", "onProgressChanged : " + progress);
                int currentPositionSong = (int) Math.ceil(progress / 1000f);

                Log.v("devlog", "onProgressChanged x : " + currentPositionSong);
                if (currentPositionSong % 60 < 10)
                    txtViewTimer.setText(currentPositionSong / 60 + ":0" + currentPositionSong % 60);
                else
                    txtViewTimer.setText(currentPositionSong / 60 + ":" + currentPositionSong % 60);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null && player.isPlaying()) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Icons are swapped before touching the player so the buttons change even if pause throws, as
     * MediaPlayer does in a state that cannot pause.
     */
    private void pausePlayer() {
        imgPlayRecording.setVisibility(View.VISIBLE);
        imgPause.setVisibility(View.GONE);
        try {
            // Set before pause so the next play tap takes the resume branch.
            playerStatus = PAUSE_MODE;
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the screen and status and releases the player; after this the player object cannot be
     * reused, so the next play tap goes through playRecording and initializeMediaPlayer.
     */
    private void stopPlayer() {
        playerStatus = "";
        imgPlayRecording.setVisibility(View.VISIBLE);
        imgPause.setVisibility(View.GONE);
        // If the progress changes, the listener writes "0:00"; setting the duration text
        // afterwards makes the full duration the text left showing.
        seekbar.setProgress(0);
        txtViewTimer.setText(duration_feed);
        try {
            player.stop();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtility.getGlobalString(context, "user_id").equalsIgnoreCase("")) {
            startActivity(new Intent(FeedsDetailsNewActivity.this, LoginActivity.class));
            overridePendingTransition(0, 0);
            finish();
        } else {
            // Only these four sources fetch details from the server; for any other or missing
            // comeFrom the screen keeps what init copied from Constant.
            if (comefrom != null && (comefrom.equalsIgnoreCase("home") || comefrom.
                    equalsIgnoreCase("profile") || comefrom.equalsIgnoreCase("notification_list") || comefrom.equalsIgnoreCase("notification"))) {
                apiCall();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayer();
    }

    /**
     * Sends the user id, token and Constant.feedId with request id 28, which case 28 of
     * getSuccessResponce handles; it is also called again after a comment, a failed like or a
     * failed delete.
     */
    private void apiCall() {
        urlParameter = new HashMap<String, String>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", "" + Constant.feedId);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(FeedsDetailsNewActivity.this, this, urlParameter
                , "feed_details", 28);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(FeedsDetailsNewActivity.this);
                onBackPressed();
                break;
            // The card and the profile image both open the same full-size thumbnail, handed over
            // through Constant.image.
            case R.id.image_card:
                Utils.hideKeyboard(FeedsDetailsNewActivity.this);
                Constant.image = thumbnail_image;
                startActivity(new Intent(activity, ViewFullImageActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.like_btn:
                Utils.hideKeyboard(FeedsDetailsNewActivity.this);
                likeApiCall();
                break;
            case R.id.more_option_img:
                Utils.hideKeyboard(FeedsDetailsNewActivity.this);
                onItemMenuButtonClick(v);
                break;
            case R.id.profile_img:
                Utils.hideKeyboard(FeedsDetailsNewActivity.this);
                Constant.image = thumbnail_image;
                startActivity(new Intent(activity, ViewFullImageActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.send_btn:
                Utils.hideKeyboard(FeedsDetailsNewActivity.this);
                // Text is trimmed first, so a comment of only spaces counts as empty and gets the
                // toast.
                if (!type_comment_et.getText().toString().trim().equalsIgnoreCase("")) {
                    sendCommentApiCall();
                } else {
                    showToast("Please enter comment.");
                }

                break;
        }
    }

    /**
     * Posts the trimmed comment with request id 29; case 29 clears the field and reloads details
     * on success.
     */
    private void sendCommentApiCall() {
        urlParameter = new HashMap<String, String>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", "" + Constant.feedId);
        urlParameter.put("comment", "" + type_comment_et.getText().toString().trim());
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(FeedsDetailsNewActivity.this, this, urlParameter
                , "add_feed_comment", 29);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only when all three permissions are granted, each checked through hasPermission.
     */
    private boolean canAccessCamera() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) && (hasPermission(Manifest.permission.CAMERA));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, perm));
    }

    /**
     * Grants are read by index in STORAGE_PERMS order, and more than two results are needed before
     * index 2 is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED) {

            // Resumes the save that saveFeed started, using the url it stored.
            if (clickAction.equalsIgnoreCase("save_feed")) {
                new CommonUtility.DownloadFile(activity, url, "" + clickAction, "" + Constant.feedId, this).executeNetworkCall();
            }
        } else {
            // An interrupted request delivers no results and shows nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                // When no rationale is to be shown for any of the three after a denial, asking
                // again gives no dialog, so the snackbar points the user to the app's settings
                // page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Enable all permissions in settings to allow application access.",
                            Snackbar.LENGTH_INDEFINITE).setAction("SETTINGS", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            // onActivityResult only calls super, so coming back from settings does
                            // not retry the save; the user has to choose save again.
                            startActivityForResult(intent, 1000);
                        }
                    });
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    // Allows three lines so the long message is not cut off.
                    textView.setMaxLines(3);
                    snackbar.show();
                }
            }
        }
    }

    @Override
    public void getErrorResponce(String message, int request_id) {

    }

    @Override
    public void getSuccessResponce(JSONObject successObj, int request_id) {
        try {
            showLog("JSONObject : " + successObj);
            JSONObject successJson = successObj.optJSONObject("data");
            String message = successJson.optString("msg");
            switch (request_id) {
                case 28:
                    if (successJson.optString("status").equalsIgnoreCase("1")) {
                        // getJSONObject and getJSONArray throw when the key is missing, so a
                        // status "1" reply without both keeps the old data.
                        JSONObject jsonObject = successJson.getJSONObject("details");
                        JSONArray jsonArray = successJson.getJSONArray("comment_list");
                        feed_user_id = CommonUtility.checkString(jsonObject.optString("user_id"));
                        title_feed = CommonUtility.checkString(jsonObject.optString("title"));
                        duration_feed = CommonUtility.checkString(jsonObject.optString("duration"));
                        // audio_file and image come back as paths that are appended to BASE_URL.
                        audioLocation = CommonUtility.checkString(Constant.BASE_URL + jsonObject.optString("audio_file"));
                        thumbnail_image = CommonUtility.checkString(Constant.BASE_URL + jsonObject.optString("image"));
                        total_like = CommonUtility.checkString(jsonObject.optString("total_like"));
                        total_comment = CommonUtility.checkString(jsonObject.optString("total_comment"));
                        is_like = CommonUtility.checkString(jsonObject.optString("is_like"));
                        date_feed = CommonUtility.checkString(jsonObject.optString("created"));
                        // Cleared before filling so repeated fetches do not duplicate comments.
                        modelArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CommentsListModel commentsListModel = new CommentsListModel();
                            commentsListModel.setId("" + jsonArray.getJSONObject(i).opt("id"));
                            commentsListModel.setUser_id("" + jsonArray.getJSONObject(i).opt("user_id"));
                            commentsListModel.setName("" + jsonArray.getJSONObject(i).opt("username"));
                            commentsListModel.setComment("" + jsonArray.getJSONObject(i).opt("comment"));
                            commentsListModel.setImage(Constant.BASE_URL + jsonArray.getJSONObject(i).opt("profile_pic"));
                            commentsListModel.setDate("" + jsonArray.getJSONObject(i).opt("created"));
                            // The "created" value is turned into local time and then passed to
                            // calculateTime with an output format of "MMM dd, yyyy"; this result
                            // replaces the raw date set just above.
                            commentsListModel.setDate(CommonUtility.calculateTime(CommonUtility.
                                            convertDateTimeIntoLocal("" + jsonArray.getJSONObject(i).opt("created"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"),
                                    "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy"));

                            modelArrayList.add(commentsListModel);
                        }
                        // Redraws every field and builds a new adapter over the refilled list.
                        setData();
                    } else if (successJson.optString("status").equalsIgnoreCase("4")) {
                        showToast(message);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("" + message);
                        // Any other status shows the message and leaves the screen.
                        onBackPressed();
                    }
                    break;
                case 29:
                    Log.v("devlog", "ADD_FEED_COMMENT_ID : " + successJson);
                    if (successJson.optString("status").equalsIgnoreCase("1")) {
                        type_comment_et.setText("");
                        // The old comments are cleared from the list at once; the apiCall that
                        // follows refills them with the new comment and the new count.
                        modelArrayList.clear();
                        commentsListAdapter.notifyDataSetChanged();
                        apiCall();
                    } else if (successJson.optString("status").equalsIgnoreCase("4")) {
                        showToast(message);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("" + message);
                    }
                    break;
                case 26:
                    if (successJson.optString("status").equalsIgnoreCase("1")) {
                        // The reply carries the new total and like state, so the count shown
                        // follows the server and not a local increment.
                        total_like = "" + successJson.opt("total_likes");
                        is_like = "" + successJson.opt("is_like");
                        like_tv.setText(total_like);
                        if (is_like.equalsIgnoreCase("1")) {
                            // Only here, after a like reply, is the second argument true; setData
                            // always passes false.
                            like_btn.click(true, true);
                        } else {
                            like_btn.click(false, false);
                        }
                    } else if (successJson.optString("status").equalsIgnoreCase("4")) {
                        showToast(message);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(message);
                        // A failed like reloads the details so the like state shown matches the
                        // server again.
                        apiCall();
                    }
                    break;
                case 27:
                    if (successJson.optString("status").equalsIgnoreCase("1")) {
                        showToast(message);
                        // After a delete the post is gone, so the screen closes.
                        finish();
                    } else if (successJson.optString("status").equalsIgnoreCase("4")) {
                        showToast(message);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(message);
                        apiCall();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFinalLogger(JSONObject responseObj, int request_id) {

    }

    @Override
    public void itemClick(int position, String msg) {
        if (msg.equalsIgnoreCase("details")) {
            if (!modelArrayList.get(position).getUser_id().equalsIgnoreCase(CommonUtility.
                    getGlobalString(activity, "user_id"))) {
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
     * Toggles the like with request id 26; case 26 of getSuccessResponce applies the returned
     * state.
     */
    private void likeApiCall() {
        urlParameter = new HashMap<String, String>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", Constant.feedId);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "feed_like",
                26, false);
    }

    private void playAudio(String audioName, String path, String playMode) {
        if (playMode.equalsIgnoreCase("Play")) {

        } else if (playMode.equalsIgnoreCase("Pause")) {
            if (player != null) {
                player.stop();
                player.release();
            }
        }
    }

    /**
     * initializeMediaPlayer runs first so each play uses a new player, since stopPlayer may have
     * released the old one; path is audioLocation, from Constant or from a details reply.
     */
    private void playRecording(String audioName, String path) {
        initializeMediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() blocks until the source at path is ready. If it fails, the catch reports it
            // and returns without starting.
            player.prepare();
            player.setLooping(false);
            // The max is the duration text in milliseconds, the same unit run writes as progress,
            // so the bar fills at the end of the audio.
            seekbar.setMax(convertTime());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.v("devlog", "onCompletion : ");
                    // At the end of the audio the screen resets to the full duration and the
                    // player is released, so the next tap starts from the beginning.
                    stopPlayer();
                }
            });

        } catch (Exception e) {
            System.out.println("Exception of type : " + e.toString());
            e.printStackTrace();
            // A duration text that convertTime cannot read leaves a prepared player that can
            // still start. Any other failure leaves nothing to start.
            if (!(e instanceof NumberFormatException)) {
                showToast("Unable to play this audio.");
                stopPlayer();
                return;
            }
        }
        player.start();  //playback starts

        // The new thread runs run(), which moves the seek bar while this player plays.
        new Thread(this).start();
    }

    /**
     * Splits the duration text on colons, allowing spaces around them, and returns milliseconds.
     * "1:02:03" gives 3600 + 120 + 3 = 3723 seconds, so 3,723,000; "4:30" gives 270,000; a single
     * number is taken as minutes, so "5" gives 300,000. Text that is empty or not numeric throws
     * NumberFormatException.
     */
    private int convertTime() {
        List<String> result = Arrays.asList(duration_feed.split("\\s*:\\s*"));
        Log.v("devlog", "result : " + result.size());
        int milliSecond = 0;
        if (result != null && result.size() > 2) {
            milliSecond = milliSecond + Integer.parseInt(result.get(0)) * 60 * 60 +
                    Integer.parseInt(result.get(1)) * 60 + Integer.parseInt(result.get(2));
        } else if (result != null && result.size() > 1) {
            milliSecond = milliSecond + Integer.parseInt(result.get(0)) * 60 +
                    Integer.parseInt(result.get(1));
        } else {
            milliSecond = milliSecond + Integer.parseInt(result.get(0)) * 60;
        }
        milliSecond = milliSecond * 1000;
        Log.v("devlog", "durationMilliseconds : " + milliSecond);
        return milliSecond;
    }

    /**
     * Moves the seek bar once a second while the player is playing and the position is below the
     * total. It returns on interruption or on any exception, for example after the player has been
     * released. percentPlayed is the percent played: 30000 of 120000 gives 25.
     */
    @Override
    public void run() {
        // Reads the position and length once before the loop; in the loop only the position is
        // read again.
        int currentPosition = player.getCurrentPosition();
        int total = player.getDuration();

        while (player != null && player.isPlaying() && currentPosition < total) {
            try {
                Thread.sleep(1000);
                currentPosition = (player.getCurrentPosition());
                // Dividing as doubles keeps integer division from giving 0 until the very end.
                percentPlayed = (int) (((double) player.getCurrentPosition() / (double) player.getDuration()) * 100);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                return;
            }
            // Progress is in milliseconds, on the same scale as the max set in playRecording.
            seekbar.setProgress(currentPosition);
        }
    }

    /**
     * Ticks each second for up to 30,000,000 ms and writes the playback percent as progress:
     * 45,000 of 90,000 ms gives 50. Errors on a tick are ignored, and when the timer ends the bar
     * goes back to 0.
     */
    private void startUpdatingSeekBar() {
        countDownTimer = new CountDownTimer(30000000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (player != null) {
                    try {
                        Log.v("devlog", " Pro : " + (int) (((double) player.getCurrentPosition() / (double) player.getDuration()) * 100));
                        percentPlayed = (int) (((double) player.getCurrentPosition() / (double) player.getDuration()) * 100);
                        seekbar.setProgress(percentPlayed);
                    } catch (Exception e) {

                    }
                }
            }

            public void onFinish() {
                seekbar.setProgress(0);
            }
        }.start();

    }

    /**
     * Releases any earlier player before making a new one, since a stopped or released MediaPlayer
     * cannot take a new data source as it is.
     */
    private void initializeMediaPlayer() {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
    }

    /**
     * Asks for storage and audio recording permissions under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    /**
     * True only when all three of storage write, audio recording and storage read are granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Draws the current field values; it is called from init and after each successful details
     * reply.
     */
    private void setData() {
        feed_title_tv.setText(title_feed);
        txtViewTimer.setText(duration_feed);
        like_tv.setText(total_like);
        comment_tv.setText(total_comment);
        date_time_tv.setText(date_feed);
        // Spaces in the URL are encoded as %20 before loading; the same image is used as
        // placeholder and on error.
        if (!thumbnail_image.equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load("" + thumbnail_image.replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile)
                    .placeholder(R.mipmap.pco_profile)
                    .resize(900, 900)
                    .centerCrop()
                    .into(profile_img);
        }

        // A new adapter is made on each call over the same list object.
        commentsListAdapter = new CommentsListAdapter(activity, modelArrayList, this);
        recylerview.setAdapter(commentsListAdapter);
        // With no comments, the list is hidden and a "No Comment Yet!" message is shown in its
        // place.
        if (modelArrayList == null || modelArrayList.size() == 0) {
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_message, 0, 0);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("No Comment Yet!");
            recylerview.setVisibility(View.GONE);
        } else {
            error_tv.setVisibility(View.GONE);
            recylerview.setVisibility(View.VISIBLE);
        }
        // is_like is "1" when the user has liked the post; any other value shows it as not liked.
        if (is_like.equalsIgnoreCase("1")) {
            like_btn.click(true, false);
        } else {
            like_btn.click(false, false);
        }
    }

    /**
     * The post's owner, whose user_id matches the stored one, gets menu_overflow_feeds; everyone
     * else gets menu_overflow_feeds_common. The click handler covers delete, edit, save and share,
     * and each is reached only if the inflated menu contains it.
     */
    private void onItemMenuButtonClick(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        if (feed_user_id.equalsIgnoreCase(CommonUtility.getGlobalString(activity, "user_id"))) {
            inflater.inflate(R.menu.menu_overflow_feeds, menuBuilder);
        } else {
            inflater.inflate(R.menu.menu_overflow_feeds_common, menuBuilder);
        }

        MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, view);
        // Makes the popup show the menu items' icons.
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_delete:
                        askForDelete();
                        return true;

                    case R.id.action_edit:
                        editFeed();
                        return true;

                    case R.id.action_save:
                        saveFeed();
                        return true;

                    case R.id.action_share:
                        // Builds a share link for this feed id with the "FEED_DETAILS" type.
                        CommonUtility.generateDeepLink(activity, Constant.feedId, "FEED_DETAILS");
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        optionsMenu.show();
    }

    /**
     * Stores the url and action before asking for permission so onRequestPermissionsResult can
     * finish the download after a grant. On Android M and later, permission is checked at run
     * time; below M it was granted at install, so the download starts right away.
     */
    private void saveFeed() {
        url = "" + audioLocation;
        clickAction = "save_feed";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!CommonUtility.canAccessCamera(activity)) {
                requestPermissions(STORAGE_PERMS, STORAGE_REQUEST);
            } else {
                new CommonUtility.DownloadFile(activity, url, "" + clickAction, "" + Constant.feedId, this).executeNetworkCall();
            }
        } else {
            new CommonUtility.DownloadFile(activity, url, "" + clickAction, "" + Constant.feedId, this).executeNetworkCall();
        }
    }

    /**
     * Puts the current values back into the same four Constant fields that init reads, then opens
     * AddFeedsActivity in "Edit" mode.
     */
    private void editFeed() {
        Constant.feedTitle = title_feed;
        Constant.audioThumbnail = thumbnail_image;
        Constant.audioLocation = audioLocation;
        Constant.audioDuration = duration_feed;
        Intent intent = new Intent(activity, AddFeedsActivity.class);
        intent.putExtra("comeFrom", "Edit");
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; "Yes" sends the delete request (id 27)
     * and "No" only closes the dialog.
     */
    public void askForDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(FeedsDetailsNewActivity.this);
        String message = "Are you sure, you want to delete this feed?";
        builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteApiCall();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteApiCall() {
        urlParameter = new HashMap<String, String>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", Constant.feedId);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "delete_feed",
                27);
    }

    private void getValue() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                        task.isSuccessful();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (comefrom != null && (comefrom.equalsIgnoreCase("home") || comefrom.
                equalsIgnoreCase("profile") || comefrom.equalsIgnoreCase("notification_list") || comefrom.equalsIgnoreCase("notification"))) {
            stopPlayer();
            finish();
        } else {
            stopPlayer();
            Constant.feedId = "";
            startActivity(new Intent(activity, HomeActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
