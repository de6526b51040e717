/*
 * Lets the user compose a feed post from a title, an optional cover image and one audio clip,
 * which is either recorded from the microphone (stopped near one minute) or picked from storage as
 * an .mp3 under 10 MB. When the intent extra "comeFrom" equals "Edit", the screen is prefilled
 * from static fields on Constant, recording is disabled, and only the existing audio can be
 * replayed. The handlers share mutable state: audioLocation, picturePath, selectedTab, the
 * MediaPlayer and the MediaRecorder, plus the enabled flag and alpha of the play, delete, record
 * and stop buttons, which each handler sets again. Preview copies the current values into Constant
 * and opens FeedsPreviewActivity. Post runs validateFields, then SendDataAsyncTask uploads a
 * multipart form and acts on the JSON status in the reply. Permission requests come back through
 * onRequestPermissionsResult, which resumes whichever action asked for them.
 */
package com.zaltadex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.FileUtils;
import com.zaltadex.Utils.MultipartUtility;
import com.zaltadex.Utils.Permission;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AddFeedsActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface {
    /**
     * Requested before picking an image or an audio file, and checked again as a set by
     * canAccessCamera; onRequestPermissionsResult reads grantResults indices 0 to 2, so this array
     * must keep exactly three entries.
     */
    private final String[] STORAGE_PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final int INITIAL_REQUEST = 250;
    /**
     * STORAGE_REQUEST is 253 and AUDIO_REQUEST is 254. Both stay distinct from
     * RequestPermissionCode (1), so onRequestPermissionsResult can tell which action to resume
     * after a grant.
     */
    private final int STORAGE_REQUEST = INITIAL_REQUEST + 3;
    private final int AUDIO_REQUEST = INITIAL_REQUEST + 4;
    /**
     * Used for the microphone permission request; once all three permissions are granted, the
     * record button click is replayed.
     */
    public static final int RequestPermissionCode = 1;
    Activity activity;
    Context context;
    EditText b_title_et;
    ImageView back_img, preview_img, profile_img, imgPause;
    Button post_btn;
    /**
     * startActivityForResult codes: 0 for the camera, 1 for a gallery image and 2 for an audio
     * file. onActivityResult dispatches on these values.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private int SELECT_AUDIO = 2;
    /**
     * Empty means no cover has been chosen in this session; preview and upload both skip the image
     * in that case.
     */
    public String picturePath = "";
    HashMap<String, String> urlParameter;
    TextView title_tv, you_tv, record_audio_tab_tv, upload_audio_tab_tv, select_audio_file_tv;
    ImageView imgPlayRecording, imgDeleteRecording, imgStopRecording, imgRecord;
    /**
     * Holds one of the two tab strings and is always compared case-insensitively. validateFields
     * picks its error message from it, and the delete handler uses it to decide the record button
     * state.
     */
    String RECORD_AUDIO_TAB = "record_audio_tab", UPLOAD_AUDIO_TAB = "upload_audio_tab", selectedTab = RECORD_AUDIO_TAB;
    LinearLayout tab_layout;
    RelativeLayout player_layout;
    Chronometer txtViewTimer;
    /**
     * Path of the current audio, empty when there is none. It is set by startRecording, by picking
     * a file, or by the edit prefill. It is cleared by delete, by switching tabs, and when
     * file_validations rejects a file. fileFormate holds the suffix that matched.
     */
    String audioLocation = "", fileFormate = "";
    String category_id = "";
    VollyApiActivity vollyApiActivity;
    private float time = 0;
    Boolean isRecordingDone = false;
    int voiceRecordingId = 0;
    MediaPlayer player;
    Boolean recording;
    CardView image_card;
    String comeFrom = "";

    /**
     * Wires the recorder and player controls; every view must be found before init runs, because
     * init's edit branch changes the state of these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feeds);
        activity = AddFeedsActivity.this;
        context = AddFeedsActivity.this;
        comeFrom = CommonUtility.checkString(getIntent().getStringExtra("comeFrom"));
        // A player exists from the start, so the pause, delete and onPause handlers can call stop
        // and release before any playback has happened.
        player = new MediaPlayer();
        time = 0;
        audioLocation = "";
        txtViewTimer = (Chronometer) findViewById(R.id.txtViewTimer);
        imgPlayRecording = (ImageView) findViewById(R.id.imgPlay);
        imgStopRecording = (ImageView) findViewById(R.id.imgStop);
        imgDeleteRecording = (ImageView) findViewById(R.id.imgDelete);
        imgRecord = (ImageView) findViewById(R.id.imgRecord);
        imgPause = (ImageView) findViewById(R.id.imgPause);

        // Play and delete start disabled at half alpha until audio exists; enablePlayback or
        // stopRecording turns them on.
        imgDeleteRecording.setEnabled(false);
        imgPlayRecording.setEnabled(false);

        imgDeleteRecording.setAlpha(0.5f);
        imgPlayRecording.setAlpha(0.5f);
        init();
        // playAudio builds a fresh player for each press; the chronometer restarts from zero so it
        // shows elapsed playback time.
        imgPlayRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio("", audioLocation + "", "Play");
                imgPause.setVisibility(View.VISIBLE);
                imgPlayRecording.setVisibility(View.GONE);
                txtViewTimer.setBase(SystemClock.elapsedRealtime());
                txtViewTimer.start();
            }
        });
        // Pause stops and releases the player rather than pausing it, so the next play creates a
        // new player and starts from the beginning. The timer then shows the full length: in edit
        // mode it comes from Constant.audioDuration, otherwise it is read from the file's
        // metadata.
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player may already have been released by the completion listener; the
                // IllegalStateException that stop then throws is caught, so the UI reset below
                // still runs.
                try {
                    player.stop();
                    player.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    imgPlayRecording.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                    txtViewTimer.stop();
                    txtViewTimer.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imgDeleteRecording.setEnabled(true);

                imgDeleteRecording.setAlpha(1f);

                if (comeFrom.equalsIgnoreCase("Edit")) {
                    txtViewTimer.setText(Constant.audioDuration);
                } else {
                    txtViewTimer.setText(getFileDuration());
                }
            }
        });


        // Stops any playback, resets the timer to 00:00 and removes the current audio.
        imgDeleteRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    imgPlayRecording.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                txtViewTimer.setText("00:00");


                if (selectedTab.equalsIgnoreCase(RECORD_AUDIO_TAB)) {

                    imgRecord.setEnabled(true);
                    imgRecord.setAlpha(1f);
                } else {
                    imgRecord.setEnabled(false);
                    imgRecord.setAlpha(0.5f);
                }

                isRecordingDone = false;

                imgStopRecording.setVisibility(View.GONE);
                imgRecord.setVisibility(View.VISIBLE);
                // Deletes the file at audioLocation from disk if it exists, whether it was
                // recorded here or picked on the upload tab, and clears audioLocation either way.
                deleteRecording("", audioLocation, "from_local");


                // Whichever branch ran above, the final state is delete and play off and record
                // on.
                imgDeleteRecording.setEnabled(false);
                imgPlayRecording.setEnabled(false);
                imgRecord.setEnabled(true);

                imgDeleteRecording.setAlpha(0.5f);
                imgPlayRecording.setAlpha(0.5f);
                imgRecord.setAlpha(1f);
            }
        });

        imgStopRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });

        // Recording needs write, record-audio and read permissions; if any is missing,
        // requestPermission asks for them under code 1, and a full grant clicks this button again.
        imgRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkPermission()) {

                    imgStopRecording.setVisibility(View.VISIBLE);
                    imgRecord.setVisibility(View.GONE);

                    imgDeleteRecording.setEnabled(false);
                    // Resetting the base makes the chronometer text count up from 00:00; the tick
                    // listener set in startRecording compares that text to decide when to stop.
                    txtViewTimer.setBase(SystemClock.elapsedRealtime());
                    txtViewTimer.start();
                    voiceRecordingId = voiceRecordingId + 1;
                    imgPlayRecording.setEnabled(false);

                    imgStopRecording.setEnabled(true);
                    // Both flags are set before startRecording runs, so they are already true if
                    // prepare or start then fails.
                    isRecordingDone = true;
                    recording = true;
                    startRecording();
                } else {
                    requestPermission();
                }
            }
        });

        // Placeholder listener; startRecording replaces it with one that enforces the time limit.
        txtViewTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
            }
        });
    }

    /**
     * Binds the remaining views and click listeners, then applies either the edit prefill or the
     * reset of shared Constant fields for a new post.
     */
    private void init() {

        title_tv = findViewById(R.id.title_tv);
        you_tv = findViewById(R.id.you_tv);
        back_img = findViewById(R.id.back_img);
        preview_img = findViewById(R.id.preview_img);
        back_img.setOnClickListener(this);
        preview_img.setOnClickListener(this);
        post_btn = findViewById(R.id.post_btn);
        post_btn.setOnClickListener(this);
        image_card = findViewById(R.id.image_card);
        profile_img = findViewById(R.id.profile_img);


        b_title_et = findViewById(R.id.b_title_et);

        player_layout = findViewById(R.id.player_layout);
        record_audio_tab_tv = findViewById(R.id.record_audio_tab_tv);
        upload_audio_tab_tv = findViewById(R.id.upload_audio_tab_tv);
        select_audio_file_tv = findViewById(R.id.select_audio_file_tv);
        tab_layout = findViewById(R.id.tab_layout);
        image_card.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        record_audio_tab_tv.setOnClickListener(this);
        upload_audio_tab_tv.setOnClickListener(this);
        select_audio_file_tv.setOnClickListener(this);

        // Default layout: record tab active, file picker label hidden, player controls shown.
        selectedTab = RECORD_AUDIO_TAB;
        select_audio_file_tv.setVisibility(View.GONE);
        player_layout.setVisibility(View.VISIBLE);

        // Edit mode hides the tabs and selects the upload tab, so validateFields asks for an
        // uploaded file; audioLocation is taken from Constant, which lets play work without a
        // local pick.
        if (comeFrom.equalsIgnoreCase("Edit")) {


            you_tv.setText("You're\u00a0updating the feed");

            selectedTab = UPLOAD_AUDIO_TAB;
            tab_layout.setVisibility(View.GONE);
            select_audio_file_tv.setVisibility(View.GONE);
            imgDeleteRecording.setVisibility(View.GONE);
            title_tv.setText("Edit Feed");
            post_btn.setText("Update");
            b_title_et.setText("" + Constant.feedTitle);
            txtViewTimer.setText("" + Constant.audioDuration);
            audioLocation = Constant.audioLocation;

            imgRecord.setAlpha(0.5f);
            imgRecord.setEnabled(false);

            imgPlayRecording.setAlpha(1f);
            imgPlayRecording.setEnabled(true);
            // Spaces in the thumbnail URL are encoded as %20 before loading. The upload_cover
            // drawable shows while loading and on error, and the image is scaled to 900x900 and
            // center-cropped.
            Picasso.with(context).load("" + Constant.audioThumbnail.replaceAll(" ", "%20")).error(R.mipmap.upload_cover).placeholder(R.mipmap.upload_cover).resize(900, 900).centerCrop().into(profile_img);
        } else {

            you_tv.setText("You're\u00a0uploading a feed");


            // A new post clears the shared Constant fields, so the preview cannot show values left
            // over from an earlier edit.
            Constant.audioDuration = "";
            Constant.feedTitle = "";
            Constant.audioLocation = "";
            Constant.audioThumbnail = "";
        }

    }


    /**
     * Returns false and shows a toast at the first missing input: the trimmed title, then
     * audioLocation. Both tabs check the same field and differ only in the message.
     */
    private boolean validateFields() {
        String title = b_title_et.getText().toString().trim();
        if (title == null || title.length() == 0 || title.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter audio title.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (selectedTab.equalsIgnoreCase(RECORD_AUDIO_TAB)) {
            if (audioLocation == null || audioLocation.equalsIgnoreCase("")) {
                Toast.makeText(this, "Please record audio.", Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        if (selectedTab.equalsIgnoreCase(UPLOAD_AUDIO_TAB)) {
            if (audioLocation == null || audioLocation.equalsIgnoreCase("")) {
                Toast.makeText(this, "Please upload audio file.", Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        return true;
    }


    /**
     * Sends user_id and mobile_auth_token as a "category_list" request with request code 7; the
     * reply arrives in getSuccessResponce or getErrorResponce.
     */
    private void apiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(this, AddFeedsActivity.this, urlParameter, "category_list", 7);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
                break;

            // For a new post the duration is read from the file's metadata; in edit mode the
            // prefilled Constant.audioDuration is kept. The cover is overwritten only when a new
            // picture was chosen, so an edit keeps its existing thumbnail URL.
            case R.id.preview_img:
                Utils.hideKeyboard(this);
                if (validateFields()) {
                    if (!comeFrom.equalsIgnoreCase("Edit")) {
                        Constant.audioDuration = getFileDuration();
                    }
                    Constant.feedTitle = b_title_et.getText().toString();
                    Constant.audioLocation = audioLocation;
                    if (picturePath != null && !picturePath.equalsIgnoreCase("")) {
                        Constant.audioThumbnail = picturePath;
                    }
                    startActivity(new Intent(activity, FeedsPreviewActivity.class));
                    // Passing 0 and 0 suppresses the transition animation.
                    overridePendingTransition(0, 0);
                }
                break;

            case R.id.post_btn:
                Utils.hideKeyboard(this);
                if (validateFields()) {
                    // A new task is created for each press, because an AsyncTask instance can be
                    // executed only once; executeNetworkCall checks connectivity first.
                    new SendDataAsyncTask(context).executeNetworkCall();
                }
                break;

            case R.id.image_card:
            case R.id.profile_img:
                Utils.hideKeyboard(activity);
                // From API 23 the three STORAGE_PERMS are checked at runtime. If any is missing,
                // they are requested with STORAGE_REQUEST, and a grant reaches selectImage through
                // the final else branch of onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!canAccessCamera()) {
                        requestPermissions(STORAGE_PERMS, STORAGE_REQUEST);
                    } else {
                        selectImage();
                    }
                } else {
                    selectImage();
                }
                break;

            case R.id.record_audio_tab_tv:
                Utils.hideKeyboard(activity);
                // Tapping the tab that is already active does nothing. Switching clears
                // audioLocation without deleting the file, resets the timer, and returns the
                // controls to their initial state.
                if (!selectedTab.equalsIgnoreCase(RECORD_AUDIO_TAB)) {
                    record_audio_tab_tv.setBackgroundResource(R.drawable.rounded_left_teal);
                    record_audio_tab_tv.setTextColor(getResources().getColor(R.color.white));

                    upload_audio_tab_tv.setBackgroundResource(R.color.transparent);
                    upload_audio_tab_tv.setTextColor(getResources().getColor(R.color.teal));

                    select_audio_file_tv.setVisibility(View.GONE);
                    player_layout.setVisibility(View.VISIBLE);

                    selectedTab = RECORD_AUDIO_TAB;
                    audioLocation = "";
                    txtViewTimer.setText("00:00");


                    imgDeleteRecording.setEnabled(false);
                    imgPlayRecording.setEnabled(false);

                    imgDeleteRecording.setAlpha(0.5f);
                    imgPlayRecording.setAlpha(0.5f);
                    imgRecord.setEnabled(true);
                    imgRecord.setAlpha(1f);

                    imgStopRecording.setEnabled(false);
                    imgStopRecording.setVisibility(View.GONE);
                    select_audio_file_tv.setText("");
                }
                break;

            case R.id.upload_audio_tab_tv:
                Utils.hideKeyboard(activity);
                if (!selectedTab.equalsIgnoreCase(UPLOAD_AUDIO_TAB)) {
                    record_audio_tab_tv.setBackgroundResource(R.color.transparent);
                    record_audio_tab_tv.setTextColor(getResources().getColor(R.color.teal));

                    upload_audio_tab_tv.setBackgroundResource(R.drawable.rounded_right_teal);
                    upload_audio_tab_tv.setTextColor(getResources().getColor(R.color.white));

                    select_audio_file_tv.setVisibility(View.VISIBLE);
                    player_layout.setVisibility(View.GONE);

                    selectedTab = UPLOAD_AUDIO_TAB;
                    audioLocation = "";
                    txtViewTimer.setText("00:00");

                    imgDeleteRecording.setEnabled(false);
                    imgPlayRecording.setEnabled(false);

                    imgDeleteRecording.setAlpha(0.5f);
                    imgPlayRecording.setAlpha(0.5f);
                    imgRecord.setEnabled(true);
                    imgRecord.setAlpha(1f);

                    imgStopRecording.setEnabled(false);
                    imgStopRecording.setVisibility(View.GONE);
                    select_audio_file_tv.setText("");
                    // stopRecording re-enables play and delete and disables record, overriding the
                    // states set just above. If a recording is running, it is stopped and released
                    // first.
                    stopRecording();
                }
                break;

            case R.id.select_audio_file_tv:
                Utils.hideKeyboard(activity);
                // Same permission gate as the image path, except a grant under AUDIO_REQUEST
                // resumes with galleryAudioIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!canAccessCamera()) {
                        requestPermissions(STORAGE_PERMS, AUDIO_REQUEST);
                    } else {
                        galleryAudioIntent();
                    }
                } else {
                    galleryAudioIntent();
                }
                break;
        }
    }

    /**
     * Opens any app that can return audio content, without a chooser; the result comes back under
     * SELECT_AUDIO.
     */
    private void galleryAudioIntent() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("audio/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(galleryIntent, SELECT_AUDIO);
    }

    /**
     * Permission.checkPermission runs on every item tap, including Cancel; the camera or gallery
     * opens only when it returns true.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Permission.checkPermission(activity);
                if (items[item].equals("Take Photo")) {
                    if (result) {
                        cameraIntent();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    if (result) {
                        galleryIntent();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Without EXTRA_OUTPUT the camera app returns only a small bitmap in the "data" extra, which
     * is what onCaptureImageResult reads.
     */
    private void cameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick leaves the current image and audio unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
            else if (requestCode == SELECT_AUDIO)
                onSelectAudioResult(data);
        }

    }


    /**
     * Writes the returned bitmap as a quality-90 JPEG named by the current milliseconds in the
     * external storage root, then decodes that file back into profile_img.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        // The path is set before the write is attempted; if the write fails, picturePath still
        // names the file, and the decode below yields null, which leaves the image view empty.
        picturePath = destination + "";

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Replaces the raw path with the one CommonUtility.getPath resolves from the file Uri;
        // that resolved path is the one uploaded.
        picturePath = CommonUtility.getPath(activity, Uri.fromFile(destination));
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        bm = BitmapFactory.decodeFile(picturePath, options);
        profile_img.setImageBitmap(bm);

    }


    /**
     * Resolves the picked Uri to a file path and swaps in the path returned by compressImage when
     * it is non-empty and not the text "null". Any exception leaves bm null, which clears
     * profile_img.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                Uri selectedImageUri = data.getData();
                picturePath = FileUtils.getPath(activity, selectedImageUri);
                String getpath = CommonUtility.compressImage(picturePath);
                if (getpath != null && !getpath.equalsIgnoreCase("") && !getpath.equalsIgnoreCase("null")) {
                    picturePath = getpath;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                bm = BitmapFactory.decodeFile(picturePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        profile_img.setImageBitmap(bm);
    }

    /**
     * Resolves the picked audio to a path, shows the player, and reads its duration through
     * enablePlayback before validating it; if file_validations rejects the file, it clears
     * audioLocation, so validateFields then blocks posting.
     */
    private void onSelectAudioResult(Intent data) {
        if (data != null) {
            {
                try {
                    Uri mDocumentUri = data.getData();
                    audioLocation = FileUtils.getPath(activity, mDocumentUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("AddFeeds", "audioLocation : " + audioLocation);

                player_layout.setVisibility(View.VISIBLE);
                enablePlayback();

                // Shows only the file name: "/storage/music/song.mp3" gives lastIndexOf 14, and
                // the substring from 15 is "song.mp3". A path with no slash gives -1 + 1 = 0, so
                // the whole string is shown.
                select_audio_file_tv.setText(audioLocation.substring(audioLocation.lastIndexOf("/") + 1));
                file_validations(audioLocation);

            }
        }
    }


    /**
     * Accepts only paths ending in ".mp3", in any letter case, whose size is under 10 MB. On
     * failure it shows a dialog and clears the field audioLocation; the parameter shadows the
     * field, which is why this. is needed below.
     */
    private void file_validations(String audioLocation) {
        boolean correctFile = false;
        long fileSize = 0, kb = 0;
        double mb = 0;

        String[] validFormate = {".mp3"};

        for (String s : validFormate) {
            if (audioLocation.toLowerCase().endsWith(s)) {
                fileFormate = s;
                correctFile = true;

            }
        }


        if (!correctFile) {
            CommonUtility.showDialog("", activity, context, "File must be .mp3 file.");
            this.audioLocation = "";
        } else {

            File file = new File(audioLocation);
            fileSize = file.length();
            Log.v("AddFeeds", "Size1 : " + fileSize);
            // Integer division truncates. 10,485,760 bytes give 10240 kb and 10.0 mb, which is
            // rejected; 10,485,759 bytes give 10239 kb and about 9.999 mb, which passes.
            kb = fileSize / 1024;
            Log.v("AddFeeds", "Size2 : " + kb);

            mb = (kb / 1024.0);

            Log.v("AddFeeds", "Size3 : " + mb);
            if (!(mb < 10)) {
                CommonUtility.showDialog("", activity, context, "File size should not Exceed 10 MB !!");
                this.audioLocation = "";
            }
        }
    }


    /**
     * Reads the duration first; if the file has no readable metadata, the exception from
     * getFileDuration escapes before any button changes.
     */
    private void enablePlayback() {
        String duration = getFileDuration();
        imgDeleteRecording.setEnabled(true);
        imgPlayRecording.setEnabled(true);
        imgRecord.setEnabled(false);
        imgDeleteRecording.setAlpha(1f);
        imgPlayRecording.setAlpha(1f);
        imgRecord.setAlpha(0.5f);
        txtViewTimer.setText(duration);
    }


    /**
     * Reads the clip length in milliseconds from the file's metadata and formats it as zero-padded
     * mm:ss. Uri.getPath on a plain file path returns the path itself. If the duration key is
     * missing, extractMetadata returns null and parseLong throws NumberFormatException to the
     * caller.
     */
    private String getFileDuration() {
        String duration = "";
        Uri uri = Uri.parse(audioLocation);
        String parts[];
        String strUri = uri.getPath();
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(strUri);

        String durationStr;

        durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long millisecond = Long.parseLong(durationStr);

        try { metaRetriever.release(); } catch (Exception e) { e.printStackTrace(); } // release() declares IOException from SDK 33 on

        // Minutes are the total minutes; seconds are the remainder. For 75,300 ms: 1 minute and 75
        // - 60 = 15 seconds give "1:15". For 5,000 ms: "0:5".
        duration = String.format("%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(millisecond),
                TimeUnit.MILLISECONDS.toSeconds(millisecond) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecond))
        );
        parts = duration.split(":");


        // Pads single digits, so "0:5" becomes "00:05". A minute count of 100 or more keeps all
        // its digits.
        if (parts[0].length() == 1) {
            parts[0] = "0" + parts[0];
        }

        if (parts[1].length() == 1) {
            parts[1] = "0" + parts[1];
        }

        duration = parts[0] + ":" + parts[1];

        return duration;
    }

    /**
     * True only when all three STORAGE_PERMS are granted.
     */
    private boolean canAccessCamera() {
        return hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA);
    }

    private boolean hasPermission(String perm) {
        return ContextCompat.checkSelfPermission(this.activity, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A grant requires at least three results, all granted; both the STORAGE_PERMS requests and
     * requestPermission ask for exactly three. After a grant, code 1 replays the record click,
     * AUDIO_REQUEST opens the audio picker, and any other code opens the image dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RequestPermissionCode) {
                imgRecord.performClick();
            } else if (requestCode == AUDIO_REQUEST) {
                galleryAudioIntent();
            } else {
                selectImage();
            }
        } else {
            // Permissions were permanently denied: point the user to the app settings. A cancelled
            // request delivers no results and shows nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // The indefinite Snackbar stays until dismissed; its SETTINGS action opens this
                // app's details page under request code 1000, which the dispatch in
                // onActivityResult does not match.
                Snackbar snackbar = Snackbar.make(this.activity.findViewById(android.R.id.content), "Enable all permissions in settings to allow application access.", Snackbar.LENGTH_INDEFINITE).setAction("SETTINGS", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        startActivityForResult(intent, 1000);
                    }
                });
                View snackBarView = snackbar.getView();
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                // Three lines let the long message show without being cut off at the default two.
                textView.setMaxLines(3);
                snackbar.show();
            }
        }
    }


    // Uploads the feed as multipart data to the add or edit endpoint
    class SendDataAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * reply stays empty if the upload throws; onPostExecute then fails to parse it as JSON and
         * shows the generic failure toast.
         */
        String reply = "";
        private ProgressDialog progressDialog;

        /**
         * The argument is ignored; the task uses the outer activity's context field.
         */
        public SendDataAsyncTask(Context context) {

        }

        /**
         * Callers go through this method rather than execute, so there is a connectivity check and
         * a toast when offline.
         */
        public void executeNetworkCall() {
            if (Constant.isNetworkAvailable(context)) {
                execute();
            } else {
                Toast.makeText(context, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which keeps the screen blocked until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                MultipartUtility multipart;
                if (!comeFrom.equalsIgnoreCase("Edit")) {
                    multipart = new MultipartUtility(Constant.BASE_URL + "App/add_feed", "UTF-8", context);
                } else {
                    multipart = new MultipartUtility(Constant.BASE_URL + "App/edit_feed", "UTF-8", context);
                }


                multipart.addFormField("user_id", CommonUtility.getGlobalString(context, "user_id"));
                multipart.addFormField("mobile_auth_token", CommonUtility.getGlobalString(context, "mobile_auth_token"));
                multipart.addFormField("title", "" + b_title_et.getText().toString().trim());


                if (!comeFrom.equalsIgnoreCase("Edit")) {
                    multipart.addFormField("duration", "" + getFileDuration());

                    if (audioLocation != null && !audioLocation.equalsIgnoreCase("")) {
                        multipart.addFilePart("audio_file", audioLocation);
                    }
                } else {
                    multipart.addFormField("feed_id", Constant.feedId);
                }

                if (picturePath != null && !picturePath.equalsIgnoreCase("")) {
                    multipart.addFilePart("image", picturePath);
                }
                // finish sends the request and returns the response body; any exception leaves
                // reply as "".
                reply = multipart.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (reply != null) {
                showLog("reply : " + reply);
                try {
                    JSONObject jsonObject1 = (new JSONObject(reply)).optJSONObject("data");
                    String msg = "" + jsonObject1.optString("msg");
                    if (jsonObject1.optString("status").equalsIgnoreCase("1")) {
                        showToast(msg);
                        finish();

                    } else if (jsonObject1.optString("status").equalsIgnoreCase("4")) {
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
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Your feed could not be posted.");
                }

            }
        }
    }

    /**
     * Only logs the response and reads its message; nothing is shown to the user.
     */
    @Override
    public void getSuccessResponce(JSONObject jsonObject, int requestCode) {
        try {
            showLog("JSONObject : " + jsonObject);
            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
            String msg = jsonObject1.optString("msg");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getErrorResponce(String msg, int requestCode) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int requestCode) {

    }

    @Override
    public void itemClick(int position, String type) {
        // Only "cat_click" is matched, and it takes no action.
        switch (type.toLowerCase()) {
            case "cat_click":
                break;
        }
    }


    // ==============================Audio Play Functions===================================//


    private void playAudio(String audioName, String audioLocation, String action) {

        // Only "Play" and "Pause" are acted on. "Pause" stops and releases the player but leaves
        // the buttons and timer as they are.
        if (action.equalsIgnoreCase("Play")) {
            playRecording(audioName, audioLocation);
        } else if (action.equalsIgnoreCase("Pause")) {
            if (player != null) {
                player.stop();
                player.release();
            }
        }
    }

    private void playRecording(String audioName, String audioLocation) {

        // Releases the previous player and creates a new one, because a released MediaPlayer
        // cannot be prepared again.
        initializeMediaPlayer();
        // Delete is disabled while audio plays; it is re-enabled on completion or by the pause
        // handler.
        imgDeleteRecording.setEnabled(false);
        imgDeleteRecording.setAlpha(0.5f);
        try {
            player.setDataSource(audioLocation);
            // prepare is synchronous and runs on the main thread; it throws here for a missing or
            // unreadable source, which the catch below handles.
            player.prepare();
            player.setLooping(false);
            // On completion the UI resets and the player is released, but the field still holds
            // it; a later stop in the pause, delete or onPause handlers then throws, and their
            // catch blocks absorb it.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imgPlayRecording.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                    txtViewTimer.setText("00:00");
                    imgDeleteRecording.setEnabled(true);
                    imgDeleteRecording.setAlpha(1f);
                    try {

                        if (player != null) {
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
            return;
        }

        // Reached only after setDataSource and prepare succeeded.
        player.start();


    }


    /**
     * Deletes the file at audioLocation if it exists and toasts the outcome. audioLocation is
     * cleared in every case, including when the path is empty or the file is missing.
     */
    private void deleteRecording(String audioName, String audioLocation, String fromServer) {

        if (audioLocation != null && !audioLocation.equalsIgnoreCase("")) {

            File file = new File(audioLocation);

            if (file.exists()) {

                if (file.delete()) {


                    imgRecord.setEnabled(true);
                    imgRecord.setAlpha(1f);

                    imgDeleteRecording.setEnabled(false);
                    imgPlayRecording.setEnabled(false);

                    imgDeleteRecording.setAlpha(0.5f);
                    imgPlayRecording.setAlpha(0.5f);
                    Toast.makeText(context, "Recording has been deleted", Toast.LENGTH_SHORT).show();
                } else {


                    Toast.makeText(context, "Unable to delete recording", Toast.LENGTH_SHORT).show();
                }

            }
            this.audioLocation = "";

        }
        this.audioLocation = "";
    }


    /**
     * Holds the chronometer text from the most recent tick.
     */
    static String recordingTime;
    private String outputFile = null;
    private MediaRecorder myAudioRecorder;

    /**
     * Records from the microphone as AAC in an ADTS stream into a millisecond-named file in the
     * external storage root. audioLocation is set before prepare, so a failed start can delete the
     * file. MediaRecorder needs the source, format, encoder and output file set in this order
     * before prepare and start.
     */
    private void startRecording() {
        Log.e("REsult ", "" + true);

        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zaltadex_" + System.currentTimeMillis() + ".mp3";

        audioLocation = outputFile;
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.reset();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myAudioRecorder.setOutputFile(outputFile);
        // Stops the recording once the timer reaches about one minute
        txtViewTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                recordingTime = cArg.getText().toString();

                // Any of these texts stops the recording. The listener stays on the chronometer
                // after recording ends, so it also fires during playback; stopRecording then only
                // changes the buttons, because myAudioRecorder is null.
                if (cArg.getText().toString().equalsIgnoreCase("01:00") ||
                        cArg.getText().toString().equalsIgnoreCase("00:60") ||
                        cArg.getText().toString().equalsIgnoreCase("01:01") ||
                        cArg.getText().toString().equalsIgnoreCase("00:62") ||
                        cArg.getText().toString().equalsIgnoreCase("00:63") ||
                        cArg.getText().toString().equalsIgnoreCase("00:64") ||
                        cArg.getText().toString().equalsIgnoreCase("00:65")

                ) {
                    stopRecording();
                }

            }
        });


        try {
            myAudioRecorder.prepare();
            myAudioRecorder.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            // Nothing records: undo the recording state and the location set above.
            stopRecording();
            // stopRecording has already released the recorder; this click removes the file at
            // audioLocation, clears the path, and resets the buttons.
            imgDeleteRecording.performClick();
            showToast("Unable to record audio.");
        }
    }

    /**
     * Can run when nothing is recording: the recorder block is skipped when myAudioRecorder is
     * null, and only the buttons and chronometer are updated.
     */
    private void stopRecording() {
        recording = false;
        imgStopRecording.setVisibility(View.GONE);
        imgRecord.setVisibility(View.VISIBLE);

        imgDeleteRecording.setEnabled(true);
        imgPlayRecording.setEnabled(true);
        imgRecord.setEnabled(false);

        imgDeleteRecording.setAlpha(1f);
        imgPlayRecording.setAlpha(1f);
        imgRecord.setAlpha(0.5f);

        try {
            txtViewTimer.stop();
            txtViewTimer.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            txtViewTimer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (myAudioRecorder != null) {
                // MediaRecorder.stop throws a RuntimeException when no audio was captured, for
                // example when stop comes right after start. The finally block still releases the
                // recorder, and the outer catch absorbs the exception.
                try { myAudioRecorder.stop(); } finally { myAudioRecorder.release(); }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nulling the recorder lets later calls and onDestroy see that no recording is active.
        myAudioRecorder = null;
    }


    private void initializeMediaPlayer() {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
    }

    /**
     * Asks for write, record-audio and read under code 1. The order differs from STORAGE_PERMS,
     * but onRequestPermissionsResult only needs all three to be granted.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]
                {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }

    /**
     * True only when write, record-audio and read permissions are all granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Acts only while playback is running, which the visible pause button signals. It stops and
     * releases the player and restores the idle play UI, as the pause handler does, so audio does
     * not continue after the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && imgPause.getVisibility() == View.VISIBLE) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                imgPlayRecording.setVisibility(View.VISIBLE);
                imgPause.setVisibility(View.GONE);
                txtViewTimer.stop();
                txtViewTimer.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgDeleteRecording.setEnabled(true);

            imgDeleteRecording.setAlpha(1f);
            if (comeFrom.equalsIgnoreCase("Edit")) {
                txtViewTimer.setText(Constant.audioDuration);
            } else {
                txtViewTimer.setText(getFileDuration());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while recording ends the recording and frees the microphone.
        if (myAudioRecorder != null) {
            stopRecording();
        }
    }
}
