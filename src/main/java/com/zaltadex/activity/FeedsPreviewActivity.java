/*
 * Shows one audio feed item (title, duration, thumbnail, like and comment counts) from values set
 * in Constant, and plays the audio at Constant.audioLocation with play and pause buttons and a
 * seek bar. Play builds a fresh MediaPlayer in playRecording, starts it and launches a background
 * thread running this activity's run method, which polls the position once a second and moves the
 * seek bar. The seek bar listener turns that progress into an m:ss timer label. playerStatus
 * decides whether the play button resumes a paused player or builds a new one. stopPlayer runs on
 * completion, on a playback error and in onPause; it resets the controls and timer and releases
 * the player. Tapping the thumbnail hands its path to a full image screen through Constant.image.
 */
package com.zaltadex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.animation.like.LikeButtonView;
import com.zaltadex.network.SuperActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedsPreviewActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface, Runnable {

    /**
     * Passed as the request code when requestPermission asks for storage and record-audio access.
     */
    public static final int RequestPermissionCode = 1;
    Context context;
    Activity activity;
    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;
    TextView title_tv, feed_title_tv, date_time_tv, like_tv,comment_tv;
    ImageView back_img;
    ProgressBar progress_bar;
    SeekBar seekbar;
    CardView image_card;
    ImageView profile_img;
    LikeButtonView like_btn;

    /**
     * Empty-string defaults let setData call setText and equalsIgnoreCase without null checks for
     * fields init does not assign.
     */
    String feed_user_id = "";
    String title_feed = "";
    String duration_feed = "";
    String thumbnail_image = "";
    String total_like = "";
    String total_comment = "";
    String is_like = "";
    String date_feed = "";
    ImageView imgPlayRecording, imgPause;
    Chronometer txtViewTimer;

    //                          *****CAMERA/GALLERY PERMISSION*****
    private final String[] STORAGE_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private final int INITIAL_REQUEST = 250;
    private final int STORAGE_REQUEST = INITIAL_REQUEST + 3;

    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;
    private int SELECT_AUDIO = 2;

    public String picturePath = "";
    String audioLocation = "";
    String fileFormate = "";
    MediaPlayer player;
    private float time = 0;
    Boolean recording;
    Boolean isRecordingDone = false;
    int voiceRecordingId = 0;
    String PLAY_MODE = "PLAY_MODE";
    String PAUSE_MODE = "PAUSE_MODE";
    String COMPLETED_MODE = "COMPLETED_MODE";
    /**
     * Empty before the first play and after stopPlayer, so the play button builds a new player;
     * PAUSE_MODE makes it resume the existing one instead.
     */
    String playerStatus = "";
    /**
     * Whole percent written by run, for example 30000 ms played of 120000 ms gives 25.
     */
    int percentPlayed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_preview);
        activity = this;
        context = this;
        // A player exists from the start so that pause and stop have an object to act on before
        // the first play. playRecording releases it and replaces it with a new instance.
        player = new MediaPlayer();
        time = 0;
        audioLocation = "";
        txtViewTimer = (Chronometer) findViewById(R.id.txtViewTimer);
        imgPlayRecording = (ImageView) findViewById(R.id.imgPlay);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        init();
        imgPlayRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume seeks to the bar's progress because a drag made while paused is not
                // applied by onStopTrackingTouch. The polling thread is started again because the
                // previous one exits once playback stops.
                if (playerStatus.equalsIgnoreCase(PAUSE_MODE)) {

                    playerStatus = PLAY_MODE;
                    player.start();
                    player.seekTo(seekbar.getProgress());
                    new Thread(FeedsPreviewActivity.this).start();
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlayRecording.setVisibility(View.GONE);

                } else {
                    // With no paused player to resume, the audio is loaded again from
                    // audioLocation and plays from the start.
                    playerStatus = PLAY_MODE;
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlayRecording.setVisibility(View.GONE);
                    playRecording("", audioLocation);
                }
            }
        });
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlayer();
            }
        });
    }


    private void init() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        image_card = (CardView) findViewById(R.id.image_card);
        profile_img = (ImageView) findViewById(R.id.profile_img);
        feed_title_tv = (TextView) findViewById(R.id.feed_title_tv);
        like_btn = (LikeButtonView) findViewById(R.id.like_btn);
        like_tv = (TextView) findViewById(R.id.like_tv);
        comment_tv = (TextView) findViewById(R.id.comment_tv);

        date_time_tv = (TextView) findViewById(R.id.date_time_tv);


        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is in milliseconds and rounds up to whole seconds: 1500 gives 2 and
                // shows "0:02", 12000 shows "0:12", 75000 shows "1:15".
                int seconds = (int) Math.ceil(progress / 1000f);
                Log.v("devuser", "onProgressChanged : " + progress);

                // Seconds under 10 get a leading zero, so 65 seconds reads "1:05" rather than
                // "1:5".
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

                // Seeks only during playback; a position chosen while paused is applied later by
                // the play button's resume branch.
                if (player != null && player.isPlaying()) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });

        image_card.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        like_btn.setOnClickListener(this);
        // These values are read from Constant, so the caller must set them before starting this
        // screen. duration_feed also drives the timer reset in stopPlayer.
        title_feed = Constant.feedTitle;
        audioLocation = Constant.audioLocation;
        duration_feed = Constant.audioDuration;
        thumbnail_image = Constant.audioThumbnail;
        total_comment = "0";
        total_like = "0";

        setData();


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Both views publish the thumbnail path in Constant.image, which the full image screen
            // reads, and open it with no transition animation.
            case R.id.image_card:
            case R.id.profile_img:
                Utils.hideKeyboard(activity);
                Constant.image = thumbnail_image;
                startActivity(new Intent(activity, ViewFullImageActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.back_img:
                Utils.hideKeyboard(activity);
                onBackPressed();
                break;
        }
    }

    @Override
    public void itemClick(int position, String type) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * True only when write storage, read storage and camera are all granted, each checked through
     * hasPermission against PERMISSION_GRANTED.
     */
    private boolean canAccessCamera() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, perm));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads results 0 to 2, matching the three entries of STORAGE_PERMS; when all three are
        // granted nothing further happens.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The rationale check returns false for all three after a denial the system will
                // no longer prompt for, so the user is sent to the app's settings page instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {


                    final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Enable all permissions in settings to allow application access.", Snackbar.LENGTH_INDEFINITE).setAction("SETTINGS", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI naming this app opens its own details page in system
                            // settings.
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1000);
                        }
                    });
                    // The message is allowed three lines so it is not cut short in the snackbar.
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(3);
                    snackbar.show();


                }
            }
        }
    }


    @Override
    public void getSuccessResponce(JSONObject jsonObject, int requestCode) {
        // Only logs the response; a reply without a "data" object throws on optString, and the
        // catch below prints it.
        try {
            showLog("JSONObject : " + jsonObject);
            jsonObject.optJSONObject("data").optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int requestCode) {

    }

    @Override
    public void getErrorResponce(String msg, int requestCode) {

    }


    //    ***********************MUSIC PLAYER************************
    private void playRecording(final String audioName, String path) {
        // setDataSource is only valid on a player in the idle state, so each play releases the
        // player and builds a new MediaPlayer.
        initializeMediaPlayer();
        try {
            player.setDataSource(path);
            // prepare runs synchronously, so getDuration on the next lines already returns the
            // clip length.
            player.prepare();
            player.setLooping(false);
            // The seek bar max is the clip's length in milliseconds, the same unit
            // getCurrentPosition reports in run.
            seekbar.setMax(player.getDuration());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    Log.v("devuser", "onCompletion : ");

                    // stopPlayer releases this player, so the next tap on play goes through
                    // playRecording again.
                    stopPlayer();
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
        // Reached only when preparation succeeded. The thread starts after start so that isPlaying
        // is already true when run first checks its loop condition.
        player.start();
        new Thread(FeedsPreviewActivity.this).start();
    }
    /**
     * The previous player is released before being replaced so its resources are freed; a
     * brand-new player is in the idle state that setDataSource needs.
     */
    private void initializeMediaPlayer() {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        }, RequestPermissionCode);
    }
    /**
     * True only when write storage, record audio and read storage are all granted, the same three
     * permissions requestPermission asks for.
     */
    public boolean checkPermission() {
        int permissionWriteStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int record_audio = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);
        int read_storage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        return permissionWriteStorage == PackageManager.PERMISSION_GRANTED &&
                record_audio == PackageManager.PERMISSION_GRANTED &&
                read_storage == PackageManager.PERMISSION_GRANTED;
    }

    private void setData() {

        feed_title_tv.setText(title_feed);
        txtViewTimer.setText(duration_feed);
        like_tv.setText(total_like);
        comment_tv.setText(total_comment);
        date_time_tv.setText(date_feed);
        // An empty thumbnail leaves profile_img with its layout image.
        if (!thumbnail_image.equalsIgnoreCase("")) {
            // Values without "http" load as a local file. Others load as a URL with spaces
            // encoded, so "a b.jpg" becomes "a%20b.jpg". Both paths crop to 900 by 900 and show
            // upload_cover while loading or on error.
            if (!thumbnail_image.contains("http")) {
                Picasso.with(context)
                        .load(new File("" + thumbnail_image))
                        .error(R.mipmap.upload_cover)
                        .placeholder(R.mipmap.upload_cover)
                        .resize(900, 900)
                        .centerCrop()
                        .into(profile_img);
            } else {
                Picasso.with(context)
                        .load("" + (thumbnail_image.replaceAll(" ", "%20")))
                        .error(R.mipmap.upload_cover)
                        .placeholder(R.mipmap.upload_cover)
                        .resize(900, 900)
                        .centerCrop()
                        .into(profile_img);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void run() {
        // Position and duration are read once before the loop; after that the loop sleeps one
        // second per pass, so the bar moves in one-second steps until playback stops or reaches
        // the end.
        int currentPosition = this.player.getCurrentPosition();
        int total = this.player.getDuration();
        while (this.player != null && this.player.isPlaying() && currentPosition < total) {
            try {
                Thread.sleep(1000);
                currentPosition = this.player.getCurrentPosition();
                percentPlayed = (int) ((((double) this.player.getCurrentPosition() / (double) this.player.getDuration()) * 100.0));

            } catch (InterruptedException e) {
                // An interrupt or any other exception, such as one from querying a player that
                // stopPlayer has released, ends the thread.
                return;
            } catch (Exception e) {
                return;
            }
            // Setting progress fires onProgressChanged, which rewrites the timer label from the
            // new position.
            seekbar.setProgress(currentPosition);
        }
    }

    /**
     * The buttons swap first. PAUSE_MODE makes the next play tap resume this player, and run's
     * loop ends because isPlaying turns false.
     */
    private void pausePlayer() {
        imgPlayRecording.setVisibility(View.VISIBLE);
        imgPause.setVisibility(View.GONE);
        try {
            playerStatus = PAUSE_MODE;
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayer() {
        playerStatus = "";
        imgPlayRecording.setVisibility(View.VISIBLE);
        imgPause.setVisibility(View.GONE);
        // Progress 0 makes onProgressChanged show "0:00", so the timer is set back to
        // duration_feed afterwards to override it.
        seekbar.setProgress(0);
        txtViewTimer.setText(duration_feed);
        // stop and release sit in a try because the player may already be released, for example
        // when onPause follows a completed clip.
        try {
            player.stop();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onPause() {
        // Leaving the foreground ends playback and frees the player.
        super.onPause();
        stopPlayer();
    }
}
