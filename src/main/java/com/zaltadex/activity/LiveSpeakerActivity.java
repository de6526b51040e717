/*
 * Runs the host's side of a live audio podcast. It broadcasts into a voice channel, joins a chat
 * channel with the same room id through the app-wide signalling client, records the microphone to
 * a file, and ends the session after thirty minutes or on request. Signalling login in onResume
 * passes through addCallback, joinCallback and chatCallBack, and agoraAPI stays null until that
 * chain reaches the channel user list, so most channel actions check it first. Incoming invites
 * and channel messages fill three static lists that the tab fragments redraw, while the current
 * speaker is kept in the Constant.allowed_user fields. Server requests carry request codes that
 * getSuccessResponce answers.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaltadex.AgoraChat.ToastUtils;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model.AGEventHandler;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.ui.BaseActivity;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.ui.LiveRoomActivity;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.MessageListModel;
import com.zaltadex.Bean.QueueListModel;
import com.zaltadex.Bean.SquablersListModel;
import com.zaltadex.Fragment.MessageFragment;
import com.zaltadex.Fragment.QueueFragment;
import com.zaltadex.Fragment.SquablersFragment;
import com.zaltadex.Interface.JsonResponce;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.MyApplication;
import com.zaltadex.PulsatorLayout;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.NetworkConsumer;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveSpeakerActivity extends BaseActivity implements JsonResponce, View.OnClickListener, AGEventHandler, RecyclerInterface {

    private static final Logger log = LoggerFactory.getLogger(LiveRoomActivity.class);
    Activity activity;
    Context context;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    /**
     * Keys for selectedTab. Only MESSAGE_LIST is ever tested, to decide whether a message sent
     * from this screen redraws the message fragment at once.
     */
    String ZALTADEX_LIST = "zaltadex_list";
    String QUEUE_LIST = "queue_list";
    String MESSAGE_LIST = "message_list";
    String selectedTab = ZALTADEX_LIST;
    /**
     * Lists behind the three tabs, public and static so other classes can reach them. onCreate
     * swaps in fresh empty lists, so each session starts without the previous session's rows.
     * Changes here are followed by the matching fragment's updateList to redraw.
     */
    public static ArrayList<MessageListModel> messageListModels;
    public static ArrayList<SquablersListModel> squablersListModels;
    public static ArrayList<QueueListModel> queueListModels;
    MessageFragment messageFragment;
    SquablersFragment squablersFragment;
    QueueFragment queueFragment;
    RelativeLayout speacker_layout;
    CircleImageView speacker_pic_iv;
    TextView speacker_name_tv;
    ImageView send_btn;
    /**
     * Set only once the joined chat channel reports its user list (see joinCallback). Until then
     * it is null, which blocks sending, speaker changes and blocking, and makes each onResume log
     * in again.
     */
    private AgoraAPIOnlySignal agoraAPI;
    private String appId;

    // button
    TextView squablers_tv;
    TextView queue_tv;
    TextView message_tv;

    // layout
    RelativeLayout send_message_layout;
    EditText msg_input_et;

    // bottom sheet
    BottomSheetDialog dialog;
    /**
     * Popup views, rebound each time openViewProfilePopup builds a new sheet.
     * profile_subscribed_tv is also repainted by the request 13 reply.
     */
    ImageView profile_exit_iv;
    ImageView view_profile_img;
    TextView profile_name_tv;
    TextView profile_tag_line_tv;
    TextView profile_details_tv;
    TextView like_tv;
    TextView profile_listner_tv;
    TextView subscribers_tv;
    TextView subscriptions_tv;
    TextView profile_subscribed_tv;
    /**
     * Id of the user whose profile is being viewed, subscribed to or reported. itemClick sets it
     * before each such request.
     */
    String other_user_id;

    // Profile details
    String email = "";
    /**
     * Filled from the request 12 reply and read by openViewProfilePopup. They keep the last
     * profile until the next reply overwrites them.
     */
    String mobile = "";
    String fullname = "";
    String tagline = "";
    String profile_pic = "";
    String description = "";
    String total_subscribed = "";
    String total_subscribers = "";
    String total_likes = "";
    String total_listners = "";
    String last_online = "";
    String other_user_profile_subscribed = "";

    // AGORA
    private PulsatorLayout mPulsator;
    private boolean stateSingleMode = false;
    /**
     * Whether the local microphone stream is muted. onVoiceMuteClicked flips it, and it is
     * volatile so a write on one thread is seen on another.
     */
    private volatile boolean mAudioMuted = false;
    /**
     * Last audio route reported by the engine, or -1 until the first route-change event.
     * onSwitchSpeakerClicked compares it with the speakerphone route.
     */
    private volatile int mAudioRouting = -1;
    private boolean enableLoginBtnClick = true;
    /**
     * The room id serves as the chat channel name for every send, invite and leave here, and
     * initUIandEvent joins the voice channel under the same value.
     */
    private String channelName = "" + Constant.room_id;
    /**
     * Listeners counted from join and leave events seen since chatCallBack was installed. Users
     * already in the channel when the list arrived are not added, and a leave without a matching
     * join is clamped at zero.
     */
    private int channelUserCount = 0;
    private String selfId = "";

    // ui component
    ImageView back_img;
    ImageView share_img;
    ImageView play_img;
    ImageView pause_img;
    TextView p_title_tv;
    TextView catagoury_name_tv;
    TextView sub_title_tv;
    ImageView profile_img;
    TextView fav_tv;
    TextView listner_tv;
    static String recordingTime;
    Chronometer main_timer_tv;
    /**
     * Thirty-minute countdown, kept so onDestroy can cancel it.
     */
    CountDownTimer timer;
    TextView title_tv;
    String SQUABLERS_TAB = "squablers_tab";
    String QUEUE_TAB = "queue_tab";
    String MESSAGE_TAB = "message_tab";
    /**
     * Tab whose fragment changeFragment placed last. New list items raise a local notification
     * only when their tab is not this one.
     */
    String activeTab = "";
    String suscribed_btn_clicked = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_speaker);
        activity = this;
        context = this;

        // Fresh lists and fragments must exist before init, because init shows the squablers
        // fragment and the signalling callbacks later write into these lists.
        messageListModels = new ArrayList<>();
        squablersListModels = new ArrayList<>();
        queueListModels = new ArrayList<>();

        // One instance of each tab fragment is kept for the screen's life, so changeFragment can
        // recognise them by identity.
        messageFragment = new MessageFragment();
        squablersFragment = new SquablersFragment();
        queueFragment = new QueueFragment();

        init();
    }

    /**
     * Binds views and click handlers and fills the header from the static Constant fields of the
     * hosted session. It then starts the thirty-minute limit, the elapsed-time display, the pulse
     * animation, the delayed recording and the ongoing notification.
     */
    private void init() {
        back_img = findViewById(R.id.back_img);
        share_img = findViewById(R.id.share_img);
        title_tv = findViewById(R.id.title_tv);

        mPulsator = findViewById(R.id.pulsator);
        profile_img = findViewById(R.id.profile_img);
        p_title_tv = findViewById(R.id.p_title_tv);
        catagoury_name_tv = findViewById(R.id.catagoury_name_tv);
        sub_title_tv = findViewById(R.id.sub_title_tv);
        play_img = findViewById(R.id.play_img);
        pause_img = findViewById(R.id.pause_img);
        speacker_name_tv = findViewById(R.id.speacker_name_tv);
        speacker_pic_iv = findViewById(R.id.speacker_pic_iv);
        speacker_layout = findViewById(R.id.speacker_layout);
        speacker_layout.setVisibility(View.GONE);
        fav_tv = findViewById(R.id.fav_tv);
        listner_tv = findViewById(R.id.listner_tv);
        main_timer_tv = findViewById(R.id.main_timer_tv);

        squablers_tv = findViewById(R.id.squablers_tv);
        queue_tv = findViewById(R.id.queue_tv);
        message_tv = findViewById(R.id.message_tv);

        send_message_layout = findViewById(R.id.send_message_layout);
        msg_input_et = findViewById(R.id.msg_input_et);
        send_btn = findViewById(R.id.send_btn);

        back_img.setOnClickListener(this);
        share_img.setOnClickListener(this);
        play_img.setOnClickListener(this);
        pause_img.setOnClickListener(this);
        fav_tv.setOnClickListener(this);

        squablers_tv.setOnClickListener(this);
        queue_tv.setOnClickListener(this);
        message_tv.setOnClickListener(this);
        send_btn.setOnClickListener(this);

        // Squablers is the first visible tab. This call also sets activeTab, matching the initial
        // selectedTab.
        changeFragment(squablersFragment);

        // Spaces in the stored path become %20 so the URL built from BASE_URL loads. With no
        // image, the layout's own picture stays.
        if (Constant.image != null && !Constant.image.equalsIgnoreCase("")) {
            Picasso.with(context).load(Constant.BASE_URL + Constant.image.replaceAll(" ", "%20")).error(R.mipmap.defalt_banner_img_square).placeholder(R.mipmap.defalt_banner_img_square).resize(800, 800).centerCrop().into(profile_img);
        }

        title_tv.setText("" + Constant.title);
        p_title_tv.setText("" + Constant.title);
        catagoury_name_tv.setText("" + Constant.category_name);
        sub_title_tv.setText("" + Constant.subtitle);
        fav_tv.setText("" + Constant.total_likes);

        startTimer();
        mPulsator.start();
        // Recording starts 3 seconds after the screen is set up, unless the screen is closing by
        // then. Before then myAudioRecorder is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    startRecording();
                }
            }
        }, 3000);

        // The ongoing notification under id 1 stays for the whole session, and onDestroy cancels
        // it.
        showLocalNotificationNEw("Zaltadex", "Podcast streaming...");

    }

    /**
     * Shows the banner for the listener who is currently allowed to speak. It reads the
     * Constant.allowed_user fields, which itemClick sets before calling this.
     */
    private void speackerLayout() {
        speacker_layout.setVisibility(View.VISIBLE);
        if (!Constant.allowed_user_image.equalsIgnoreCase("")) {
            Picasso.with(context).load(Constant.BASE_URL + Constant.allowed_user_image.replaceAll(" ", "%20")).error(R.mipmap.defalt_banner_img).placeholder(R.mipmap.defalt_banner_img).resize(800, 800).centerCrop().into(speacker_pic_iv);
        } else {
            // Any pending load into this view is cancelled first, so an image still arriving for
            // an earlier speaker cannot replace the default picture.
            Picasso.with(context).cancelRequest(speacker_pic_iv);
            speacker_pic_iv.setImageResource(R.mipmap.defalt_banner_img);
        }
        speacker_name_tv.setText(Constant.allowed_user_name + " is speaking...");

    }

    @Override
    public void onClick(View v) {

        // One handler serves every click target of the screen, and each branch hides the soft
        // keyboard first.
        switch (v.getId()) {

            case R.id.back_img: {
                Utils.hideKeyboard(LiveSpeakerActivity.this);
                onBackPressed();
            }
            break;

            case R.id.share_img: {
                Utils.hideKeyboard(activity);
                // The share text names the podcast title and the host's stored username, followed
                // by a store link built from this package name.
                String shareText = "Hey listen to my live podcast " + Constant.title + " by " + (CommonUtility.getGlobalString(activity, "username")) + ". join my live podcast by downloading Zaltadex on http://play.google.com/store/apps/details?id=" + context.getPackageName();
                CommonUtility.shareApp(context, shareText);
            }
            break;

            case R.id.play_img: {
                Utils.hideKeyboard(activity);
                // The icon is chosen from the state before the toggle. While muted, a tap unmutes
                // and shows the pause icon; while live, a tap mutes and shows the play icon.
                if (mAudioMuted) {
                    play_img.setImageResource(R.mipmap.ic_pause_white);
                } else {
                    play_img.setImageResource(R.mipmap.ic_play_white);
                }
                onVoiceMuteClicked();
            }
            break;

            case R.id.pause_img: {
                Utils.hideKeyboard(activity);
                // This button ends the session after asking first, the same as the back key.
                askForCloseSession();
            }
            break;

            case R.id.fav_tv: {
                Utils.hideKeyboard(activity);
                // Only the icon changes. The like count shown here is refreshed from the server
                // when a listener's like message arrives.
                fav_tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_like, 0, 0, 0);

            }
            break;

            case R.id.squablers_tv: {
                Utils.hideKeyboard(activity);
                // Each tab branch paints the chosen tab teal with white text and the other two
                // transparent with teal text. It then records selectedTab and shows the message
                // input only on the message tab.
                squablers_tv.setBackgroundResource(R.drawable.rounded_left_teal);
                squablers_tv.setTextColor(getResources().getColor(R.color.white));

                queue_tv.setBackgroundResource(R.color.transparent);
                queue_tv.setTextColor(getResources().getColor(R.color.teal));

                message_tv.setBackgroundResource(R.color.transparent);
                message_tv.setTextColor(getResources().getColor(R.color.teal));

                selectedTab = ZALTADEX_LIST;
                send_message_layout.setVisibility(View.GONE);
                changeFragment(squablersFragment);
            }
            break;

            case R.id.queue_tv: {
                Utils.hideKeyboard(activity);
                squablers_tv.setBackgroundResource(R.color.transparent);
                squablers_tv.setTextColor(getResources().getColor(R.color.teal));

                queue_tv.setBackgroundResource(R.color.teal);
                queue_tv.setTextColor(getResources().getColor(R.color.white));

                message_tv.setBackgroundResource(R.color.transparent);
                message_tv.setTextColor(getResources().getColor(R.color.teal));

                selectedTab = QUEUE_LIST;
                send_message_layout.setVisibility(View.GONE);
                changeFragment(queueFragment);
            }
            break;

            case R.id.message_tv: {
                Utils.hideKeyboard(activity);
                squablers_tv.setBackgroundResource(R.color.transparent);
                squablers_tv.setTextColor(getResources().getColor(R.color.teal));

                queue_tv.setBackgroundResource(R.color.transparent);
                queue_tv.setTextColor(getResources().getColor(R.color.teal));

                message_tv.setBackgroundResource(R.drawable.rounded_right_teal);
                message_tv.setTextColor(getResources().getColor(R.color.white));

                selectedTab = MESSAGE_LIST;
                send_message_layout.setVisibility(View.VISIBLE);
                changeFragment(messageFragment);
            }
            break;

            case R.id.send_btn: {
                Utils.hideKeyboard(activity);
                // Blank text is not sent, and the input is cleared in every case, even when the
                // chat channel is not ready yet.
                String text = "" + msg_input_et.getText().toString().trim();
                if (!text.equalsIgnoreCase("")) {
                    if (agoraAPI != null) {
                        // The wire format is the text, the username and the picture joined by the
                        // _1uname1_ marker, and the receiver in chatCallBack splits on the same
                        // marker. For example, text hi from user ann with picture p.jpg goes out
                        // as hi_1uname1_ann_1uname1_p.jpg. Text that itself contains the marker
                        // splits into extra parts on arrival.
                        String channelText = text + "_1uname1_" + CommonUtility.getGlobalString(context, "username") + "_1uname1_" + CommonUtility.getGlobalString(context, "profile_pic");
                        agoraAPI.messageChannelSend(channelName, "" + channelText, "");

                        MessageListModel messageListModel = new MessageListModel();
                        messageListModel.setId("" + CommonUtility.getGlobalString(context, "user_id"));
                        messageListModel.setMy_profile_pic("" + CommonUtility.getGlobalString(context, "profile_pic"));
                        messageListModel.setMy_name("" + CommonUtility.getGlobalString(context, "username"));
                        messageListModel.setMy_msg("" + text);
                        messageListModel.setMy_time("");
                        messageListModel.setIsMyMessage(true);
                        // The sender adds its own row locally, because chatCallBack drops channel
                        // messages whose account equals this user's stored id.
                        messageListModels.add(messageListModel);

                        // The message list is redrawn here only while the message tab is the
                        // selected one.
                        if (selectedTab.equalsIgnoreCase("" + MESSAGE_LIST)) {
                            messageFragment.updateList();
                        }
                    }
                }
                msg_input_et.setText("");
            }
            break;

            case R.id.go_live_btn: {
                Utils.hideKeyboard(LiveSpeakerActivity.this);
            }
            break;

            case R.id.go_live_tv: {
                Utils.hideKeyboard(activity);
            }
            break;

            case R.id.golive_img: {
                Utils.hideKeyboard(activity);
            }
            break;

            case R.id.home_tv: {
                Utils.hideKeyboard(activity);
                finish();
            }
            break;

            case R.id.profile_tv: {
                Utils.hideKeyboard(activity);
            }
            break;

        }
    }

    public void changeFragment(Fragment targetFragment) {

        // activeTab is matched by identity against the three fragments built in onCreate, so any
        // other fragment leaves it unchanged. A null target changes nothing at all.
        if (targetFragment == squablersFragment) {
            activeTab = SQUABLERS_TAB;
        } else if (targetFragment == queueFragment) {
            activeTab = QUEUE_TAB;
        } else if (targetFragment == messageFragment) {
            activeTab = MESSAGE_TAB;
        }

        if (targetFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // replace drops whatever fragment held container_body, so only one tab's fragment is
            // attached at a time.
            fragmentTransaction.replace(R.id.container_body, targetFragment);
            fragmentTransaction.commit();
        }
    }

    private JSONObject makeJson(String type) {
        // Builds the invite payload sent with channelInviteUser2. It carries the host's own name,
        // tagline, id and picture from stored settings, plus the channel and the given type, such
        // as allow_to_speak, dis_allow_to_speak or user_blocked. The value field is always empty,
        // and a failed put is only printed, so a partly filled object can still be returned.
        JSONObject json = new JSONObject();
        try {
            json.put("channel", "" + channelName);
            json.put("type", "" + type);
            json.put("username", "" + (CommonUtility.getGlobalString(activity, "username")));
            json.put("value", "");
            json.put("tagline", "" + (CommonUtility.getGlobalString(activity, "tagline")));
            json.put("user_id", "" + (CommonUtility.getGlobalString(activity, "user_id")));
            json.put("image", "" + (CommonUtility.getGlobalString(activity, "profile_pic")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject makeJsonWhenOtherUserIsSpeacking(String type, String s_id, String s_name, String s_image, String s_tagline) {
        // Same payload shape as makeJson, but filled with the given person's details. It is used
        // to tell a newly joined listener who is speaking right now.
        JSONObject json = new JSONObject();
        try {
            json.put("channel", "" + channelName);
            json.put("type", "" + type);
            json.put("username", "" + s_name);
            json.put("value", "");
            json.put("tagline", "" + s_tagline);
            json.put("user_id", "" + s_id);
            json.put("image", "" + s_image);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void getSuccessResponce(JSONObject object, int requestCode) {
        // Every server reply lands here, and the request code chosen when the call was made picks
        // the branch: 12 for profile, 13 for the subscribe toggle, 18 for the like count and 15
        // for a report. Status 1 means success and any status other than 1 or 4 shows the server's
        // msg. Codes 14 and 16 have no branch, and a reply without a data object throws and is
        // only printed.
        try {
            JSONObject json = null;
            JSONObject jsonOBJ = null;
            Log.v("jdoe", "JSONObject" + object);
            String message = "";
            json = object.optJSONObject("data");
            message = json.optString("msg");

            switch (requestCode) {

                case 12:
                    if (json.optString("status").equalsIgnoreCase("1")) {
                        jsonOBJ = json.optJSONObject("details");
                        email = CommonUtility.checkString("" + jsonOBJ.optString("email"));
                        mobile = CommonUtility.checkString("" + jsonOBJ.optString("mobile"));
                        fullname = CommonUtility.checkString("" + jsonOBJ.optString("first_name")) + " " + CommonUtility.checkString("" + jsonOBJ.optString("last_name"));
                        tagline = CommonUtility.checkString("" + jsonOBJ.optString("tagline"));
                        profile_pic = Constant.BASE_URL + CommonUtility.checkString("" + jsonOBJ.optString("profile_pic"));
                        description = CommonUtility.checkString("" + jsonOBJ.optString("description"));
                        total_subscribed = CommonUtility.checkString("" + jsonOBJ.optString("total_subscribed"));
                        total_subscribers = CommonUtility.checkString("" + jsonOBJ.optString("total_subscribers"));
                        total_likes = CommonUtility.checkString("" + jsonOBJ.optString("total_likes"));
                        total_listners = CommonUtility.checkString("" + jsonOBJ.optString("total_listners"));
                        last_online = CommonUtility.checkString("" + jsonOBJ.optString("last_online"));
                        // Reformats the server's yyyy-MM-dd HH:mm:ss timestamp into day, short
                        // month name, year and 12-hour time with an am/pm marker.
                        last_online = CommonUtility.convertDateFormat(last_online, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");
                        // subscribed is read as an int and kept as text, so the popup and the
                        // request 13 branch compare it against the strings 1 and 0.
                        other_user_profile_subscribed = CommonUtility.checkString("" + jsonOBJ.optInt("subscribed"));
                        // The popup opens only after every field above is set, because it reads
                        // them.
                        openViewProfilePopup();

                    } else if (json.optString("status").equalsIgnoreCase("4")) {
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
                    }
                    break;

                case 13:

                    if (json.optString("status").equalsIgnoreCase("1")) {
                        jsonOBJ = json.optJSONObject("details");
                        // The reply only confirms the toggle. The new state is worked out locally
                        // by flipping the flag (0 becomes 1, anything else becomes 0) and
                        // repainting the popup button, which exists because that popup is the only
                        // sender of request 13.
                        if (other_user_profile_subscribed.equalsIgnoreCase("0")) {
                            other_user_profile_subscribed = "1";
                            profile_subscribed_tv.setText("Subscribed");
                            profile_subscribed_tv.setTextColor(getResources().getColor(R.color.white));
                            profile_subscribed_tv.setBackgroundResource(R.drawable.button_red);
                            profile_subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_subscribe, 0, 0, 0);
                        } else {
                            other_user_profile_subscribed = "0";
                            profile_subscribed_tv.setText("Subscribe");
                            profile_subscribed_tv.setTextColor(getResources().getColor(R.color.teal));
                            profile_subscribed_tv.setBackgroundResource(R.drawable.boarder_teal_button);
                            profile_subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        }

                    } else if (json.optString("status").equalsIgnoreCase("4")) {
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
                    }
                    break;

                case 18:

                    if (json.optString("status").equalsIgnoreCase("1")) {
                        jsonOBJ = json.optJSONObject("detail");
                        // The genre's total_likes is shown as returned. Request 18 is sent when a
                        // listener's like message arrives on the channel.
                        fav_tv.setText("" + jsonOBJ.opt("total_likes"));
                    } else if (json.optString("status").equalsIgnoreCase("4")) {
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
                    }
                    break;


                case 15:
                    if (json.optString("status").equalsIgnoreCase("1")) {
                        // A report reply only shows the server's message. Status 4 here logs out
                        // without showing one first.
                        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (json.optString("status").equalsIgnoreCase("4")) {

                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
                    }
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getErrorResponce(String errorMessage, int requestCode) {

    }

    @Override
    protected void initUIandEvent() {
        // This overrides the BaseActivity hook. It registers this screen for engine events,
        // configures the host as a broadcaster, joins the voice channel with the configured uid
        // and then applies the audio profile.
        event().addEventHandler(this);

        // local configuration
        String channelName = "" + Constant.room_id;

        // Broadcaster/Audience
        doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);

        worker().joinChannel(channelName, config().mUid);
        worker().setAudioProfile();

        optional();
    }

    private void optional() {
        // Hardware volume keys on this screen then adjust the voice-call stream rather than the
        // default stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    public void onSwitchSpeakerClicked(View view) {
        log.info("onSwitchSpeakerClicked " + view + " " + mAudioMuted + " " + mAudioRouting);

        // Toggles the route: if the last reported route is the speakerphone, it is turned off,
        // otherwise it is turned on. Before any route event mAudioRouting is -1, so the first tap
        // turns the speakerphone on.
        rtcEngine().setEnableSpeakerphone(mAudioRouting != io.agora.rtc.Constants.AUDIO_ROUTE_SPEAKERPHONE);

    }

    private void doConfigEngine(int cRole) {
        // Every role change in this screen goes through here.
        worker().configEngine(cRole);
    }

    private void broadcasterUI(ImageView iv_mute, ImageView iv_speaker) {

    }

    private void audienceUI(ImageView iv_mute, ImageView iv_speaker) {

    }

    private boolean isBroadcaster(int cRole) {
        return cRole == io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER;
    }

    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    @Override
    protected void deInitUIandEvent() {
        // Counterpart of initUIandEvent. It leaves the voice channel named in the engine config
        // and then unregisters this screen from engine events.
        optionalDestroy();

        doLeaveChannel();
        event().removeEventHandler(this);
    }

    private void optionalDestroy() {

    }

    private void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same two-step close dialog as the stop button.
        askForCloseSession();
    }

    private void quitCall() {
        finish();
    }

    private void doSwitchToBroadcaster(boolean broadcaster) {
        final int uid = config().mUid;
        // Masking with 0xFFFFFFFFL logs the int uid as unsigned, so a uid of -1 shows as
        // 4294967295.
        log.debug("doSwitchToBroadcaster " + (uid & 0xFFFFFFFFL) + " " + broadcaster);

        if (broadcaster) {
            // Broadcaster mode ready for start streaming
            doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 1000L);

        } else {
            // Audience mode ready for stop streaming
            stopInteraction("" + uid);
        }
    }

    private void stopInteraction(String s) {
        // Drops the engine to the audience role.
        doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000L);

    }

    /*
     * Toggles the local microphone mute state
     */
    public void onVoiceMuteClicked() {
        // The flag is flipped first and then passed on, so play_img's icon choice in onClick stays
        // in step with the engine's mute state.
        mAudioMuted = !mAudioMuted;
        rtcEngine().muteLocalAudioStream(mAudioMuted);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Join and offline events are only logged; the listener count comes from the signalling
        // callbacks instead.
        String msg = "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed;
        log.debug(msg);


    }

    @Override
    public void onUserOffline(int uid, int reason) {
        String msg = "onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason;
        log.debug(msg);

    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        // Engine callbacks can arrive off the UI thread, so handling is posted to it and dropped
        // once the screen is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                doHandleExtraCallback(type, data);
            }
        });
    }

    private void doHandleExtraCallback(int type, Object... data) {

        // The event type decides how data is cast. Types 7, 9 and 10 are unpacked and ignored, 8
        // carries volume info, 13 carries a connection state and the route-change type carries an
        // audio route.
        switch (type) {
            case 7: {
                int peerUid = (Integer) data[0];
                boolean muted = (Boolean) data[1];
                break;
            }
            case 8: {
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (infos.length == 1 && infos[0].uid == 0) { // local guy, ignore it
                    break;
                }

                StringBuilder volume = new StringBuilder();
                for (IRtcEngineEventHandler.AudioVolumeInfo each : infos) {
                    int peerUid = each.uid;
                    int peerVolume = each.volume;

                    // Entries with uid 0 are the local user and are also skipped when mixed in
                    // with others.
                    if (peerUid == 0) {
                        continue;
                    }

                    volume.append("volume: ").append(peerUid & 0xFFFFFFFFL).append(" ").append(peerVolume).append("\n");
                }

                if (volume.length() > 0) {
                    // Drops the trailing newline. The log is written only when the current whole
                    // second is a multiple of ten (at second 120 but not 121), which thins out the
                    // frequent volume reports.
                    String msg = volume.substring(0, volume.length() - 1);

                    if (System.currentTimeMillis() / 1000 % 10 == 0) {
                        log.debug(msg);
                    }
                }

                break;
            }
            case 9: {
                int peerUid = (Integer) data[0];
                String message = (String) data[1];
                break;
            }
            case 10: {
                int peerUid = (Integer) data[0];
                int state = (Integer) data[1];
                short firstValue = (Short) data[2];
                short secondValue = (Short) data[3];
                break;
            }
            case 13: {
                int state = (Integer) data[0];
                // Only state 3 gets a toast; other states pass silently.
                if (state == 3) {
                    showLongToast("There Is No Internet Connection Present.");
                }
                break;
            }
            case AGEventHandler.EVENT_TYPE_ON_AUDIO_ROUTE_CHANGED: {
                // Carries the new audio routing, which is kept for onSwitchSpeakerClicked.
                notifyHeadsetPlugged((Integer) data[0]);
                break;
            }
        }
    }

    public void notifyHeadsetPlugged(final int routing) {
        // Called from the route-change event; it stores the route for the speaker toggle.
        log.info("notifyHeadsetPlugged " + routing);
        mAudioRouting = routing;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login runs only while agoraAPI is still null, so returning to the screen after the chat
        // channel is ready does not log in again. The login callback is set before login2 so that
        // the result reaches it.
        if (agoraAPI == null) {
            appId = getString(R.string.private_app_id);
            addCallback();
            enableLoginBtnClick = true;
            String userId = CommonUtility.getGlobalString(context, "user_id");
            // Logs in with the stored user id as the account name. chatCallBack relies on this
            // when it drops channel messages whose account equals that id.
            MyApplication.the().getmAgoraAPI().login2(appId, "" + userId, "_no_need_token", 0, "", 5, 1);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void addCallback() {
        // Login stage of the callback chain. Success moves on to joinCallback and the channel
        // join, failure code 201 re-enables login and shows the bad-network text, and any other
        // failure is only logged.
        MyApplication.the().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onLoginSuccess(int uid, int fd) {
                Log.v("jdoe", "onLoginSuccess " + uid + "  " + fd);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The join-stage callback is set before channelJoin so the join result and
                        // the user list reach it.
                        joinCallback();
                        MyApplication.the().getmAgoraAPI().channelJoin("" + Constant.room_id);
                    }
                });
            }

            @Override
            public void onLoginFailed(final int ecode) {
                Log.v("jdoe", "onLoginFailed " + ecode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 201 gets a message, reusing the bad-network text.
                        if (ecode == 201) {
                            enableLoginBtnClick = true;
                            ToastUtils.show(new WeakReference<Activity>(LiveSpeakerActivity.this), getString(R.string.str_msg_net_bad));
                        }
                    }
                });
            }

            @Override
            public void onError(String s, int i, String s1) {
                Log.i("jdoe", "onError s:" + s + " s1:" + s1);
            }
        });
    }

    private void joinCallback() {
        // Join stage of the chain. A failed join shows a toast, and the channel user list marks
        // the channel as ready and installs chatCallBack. A logout closes the screen, and instant
        // messages go to the app-wide chat store.
        MyApplication.the().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onChannelJoined(String channelName) {
                super.onChannelJoined(channelName);
            }

            @Override
            public void onChannelJoinFailed(String channelName, int ecode) {
                super.onChannelJoinFailed(channelName, ecode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(new WeakReference<Activity>(LiveSpeakerActivity.this), getString(R.string.str_join_channe_failed));
                    }
                });
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {
                super.onChannelUserList(accounts, uids);
                Log.v("jdoe", "onChannelUserList : accounts : " + accounts);
                Log.v("jdoe", "onChannelUserList : uids : " + uids);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting agoraAPI here enables sending, invites and speaker control
                        // elsewhere in this class, and stops onResume from logging in again.
                        agoraAPI = MyApplication.the().getmAgoraAPI();
                        chatCallBack();
                    }
                });

            }


            @Override
            public void onLogout(final int i) {
                // Any logout during the join stage closes the screen, after a toast for the two
                // listed codes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 103: logged in elsewhere, 102: network failure
                        if (i == 103) {
                            ToastUtils.show(new WeakReference<Activity>(LiveSpeakerActivity.this), "Other login account ,you are logout.");
                        } else if (i == 102) {
                            ToastUtils.show(new WeakReference<Activity>(LiveSpeakerActivity.this), "Logout for Network can not be.");
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onError(String s, int i, String s1) {
                Log.v("jdoe", "onError s:" + s + " s1:" + s1);
            }

            @Override
            public void onMessageInstantReceive(final String account, int uid, final String msg) {
                // Instant messages received during the join stage go straight to the app-wide chat
                // store.
                Log.v("jdoe", "onMessageInstantReceive  account = " + account + " uid = " + uid + " msg = " + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.zaltadex.AgoraChat.Constant.addMessageBean(account, msg);
                    }
                });

            }
        });
    }

    private void chatCallBack() {
        // Session stage, installed once the channel user list arrives. It counts listeners, prunes
        // the lists when someone leaves and handles logout. It also turns invites and channel
        // messages into list rows, speaker changes and like refreshes.
        if (agoraAPI == null) {
            return;
        }
        agoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onChannelUserJoined(String account, int uid) {
                super.onChannelUserJoined(account, uid);
                // The count is changed on the callback thread, and the label is set on the UI
                // thread.
                channelUserCount++;
                if (channelUserCount < 0) {
                    channelUserCount = 0;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listner_tv.setText("" + channelUserCount);
                    }
                });

            }

            @Override
            public void onChannelUserLeaved(final String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                channelUserCount--;
                if (channelUserCount < 0) {
                    channelUserCount = 0;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listner_tv.setText("" + channelUserCount);

                        // The leaving account loses only its first row in the squablers list and
                        // in the queue list, and then both fragments are told to redraw.
                        for (int i = 0; i < squablersListModels.size(); i++) {
                            if ((squablersListModels.get(i).getId()).equalsIgnoreCase("" + account)) {
                                squablersListModels.remove(i);
                                break;
                            }
                        }

                        for (int i = 0; i < queueListModels.size(); i++) {
                            if ((queueListModels.get(i).getId()).equalsIgnoreCase("" + account)) {
                                queueListModels.remove(i);
                                break;
                            }
                        }
                        squablersFragment.updateList();
                        queueFragment.updateList();

                    }
                });
            }

            @Override
            public void onLogout(final int i) {
                Log.v("jdoe", "onLogout  i = " + i);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Codes 103 and 102 show their reason. For every code, the screen sets
                        // RESULT_OK with result=finish for its caller and then closes.
                        String msg = "";
                        if (i == 103) {
                            msg = "Other login account ,you are logout.";
                            ToastUtils.show(new WeakReference<Activity>(LiveSpeakerActivity.this), msg);
                        } else if (i == 102) {
                            msg = "Logout for Network can not be.";
                            ToastUtils.show(new WeakReference<Activity>(LiveSpeakerActivity.this), msg);
                            finish();
                        }

                        Intent intent = new Intent();
                        intent.putExtra("result", "finish");
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }
                });
            }

            @Override
            public void onQueryUserStatusResult(String name, final String status) {
                Log.v("jdoe", "onQueryUserStatusResult  name = " + name + "  status = " + status);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status.equals("1")) {
                            boolean singleMode = stateSingleMode;
                        } else if (status.equals("0")) {
                            boolean singleMode = stateSingleMode;
                        }
                    }
                });
            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
                super.onChannelQueryUserNumResult(channelID, ecode, num);
                // The reported num is only logged; the label keeps the locally counted value.
                listner_tv.setText("" + channelUserCount);
                Log.v("jdoe", "onChannelQueryUserNumResult : channelID : " + channelID + " \n ecode : " + ecode + " \n num : " + num);
            }

            @Override
            public void onUserAttrAllResult(String account, String value) {
                super.onUserAttrAllResult(account, value);
                Log.v("jdoe", "onUserAttrAllResult : account : " + account + " \n value : " + value);


            }

            @Override
            public void onChannelAttrUpdated(String name, String attrName, String attrValue, String action) {
                super.onChannelAttrUpdated(name, attrName, attrValue, action);
                Log.v("jdoe", "onChannelAttrUpdated : name : " + attrName + " \n value : " + attrValue + " \n type : " + action);

            }

            @Override
            public void onInvokeRet(String callID, String err, String resp) {
                super.onInvokeRet(callID, err, resp);
                Log.v("jdoe", "onInvokeRet : callID : " + callID + " \n err : " + err + " \n resp : " + resp);

            }

            @Override
            public void onInviteReceivedByPeer(String channelID, String account, int uid) {
                super.onInviteReceivedByPeer(channelID, account, uid);
                Log.v("jdoe", "onInviteReceivedByPeer : channelID : " + channelID + " \n account : " + account + " \n uid : " + uid);

            }

            @Override
            public void onMsg(String name, String msgID, String attrs) {
                super.onMsg(name, msgID, attrs);
                Log.v("jdoe", "onMsg : from - " + name + "\n t - " + msgID + "\n msg - " + attrs);
            }

            @Override
            public void onMessageInstantReceive(final String account, int uid, final String msg) {

                Log.i("jdoe", "onMessageInstantReceive  account = " + account + " uid = " + uid + " msg = " + msg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Instant messages from the channel's own name are only logged; other
                        // accounts' messages go to the app-wide chat store.
                        if (account.equals(channelName)) {
                            Log.v("jdoe", "onMessageInstantReceive account : " + account + "\n  msg : " + msg);
                        } else {
                            com.zaltadex.AgoraChat.Constant.addMessageBean(account, msg);
                        }
                    }
                });

            }

            @Override
            public void onInviteReceived(String channelID, String account, int uid, final String extra) {
                // The invite's extra text carries a JSON payload, which updateZaltadexList handles
                // on the UI thread.
                super.onInviteReceived(channelID, account, uid, extra);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateZaltadexList(extra);
                    }
                });

                Log.v("jdoe", "onInviteReceived : channelID : " + channelID + " \n account : " + account + " \n extra : " + extra);
            }

            @Override
            public void onError(String name, int ecode, String desc) {
                Log.v("jdoe", "onError  name = " + name + " ecode = " + ecode + " desc = " + desc);
            }

            @Override
            public void onLog(String txt) {
                super.onLog(txt);
            }

            @Override
            public void onMessageSendError(String messageID, int ecode) {

            }

            @Override
            public void onMessageSendSuccess(String messageID) {

            }

            @Override
            public void onMessageChannelReceive(String channelID, final String account, int uid, final String msg) {
                Log.v("jdoe", "onMessageChannelReceive  account = " + account + " uid = " + uid + " msg = " + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The own id is read again on each message. Messages from this user are
                        // dropped, because the send handler already added them locally.
                        selfId = CommonUtility.getGlobalString(activity, "user_id");
                        if (!account.equals(selfId)) {
                            // An exact _1uname1_like message makes the host fetch the genre
                            // details as request 18, and the reply updates the like count.
                            if (msg.equalsIgnoreCase("_1uname1_like")) {
                                urlParameter = new HashMap<>();
                                urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
                                urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
                                urlParameter.put("genre_id", Constant.gener_id);
                                urlParameter.put("genre_user_id", "" + CommonUtility.getGlobalString(activity, "user_id"));
                                vollyApiActivity = null;
                                vollyApiActivity = new VollyApiActivity(activity, LiveSpeakerActivity.this, urlParameter, "genre_detail", 18, true);

                            } else if (msg.contains("_2uname2_speaker")) {
                                // speaker announcements are ignored here
                            } else if (msg.contains("_3uname3_speaker")) {
                                // A message containing _3uname3_speaker ends the current turn on
                                // this screen. Play options come back on every queued row, the
                                // engine role is set to broadcaster again, and the player and
                                // banner are hidden.
                                for (int i = 0; i < queueListModels.size(); i++) {
                                    queueListModels.get(i).setIsPlayOptionHide("false");
                                }
                                doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
                                queueFragment.hidePlayer();
                                speacker_layout.setVisibility(View.GONE);
                            } else {
                                // Anything else is a chat line of text, name and picture split on
                                // the _1uname1_ marker. With fewer than three parts, the failing
                                // get leaves the remaining parts null, and they are stored as the
                                // text null; for example, plain hello fills only the message.
                                List<String> items = Arrays.asList(msg.split("_1uname1_"));
                                String s1 = null, s2 = null, s3 = null;
                                try {
                                    s1 = "" + items.get(0);
                                    s2 = "" + items.get(1);
                                    s3 = "" + items.get(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                MessageListModel messageListModel = new MessageListModel();
                                messageListModel.setId("" + account);
                                messageListModel.setOther_user_profile_pic("" + s3);
                                messageListModel.setOther_user_name("" + s2);
                                messageListModel.setOther_user_msg("" + s1);
                                messageListModel.setOther_user_time("");
                                messageListModel.setIsMyMessage(false);
                                messageListModels.add(messageListModel);
                                messageFragment.updateList();

                                // A local notification is raised only when another tab is showing.
                                if (!activeTab.equalsIgnoreCase("" + MESSAGE_TAB)) {
                                    showLocalNotification("Message", "New message has received.");
                                }

                            }
                        }
                    }
                });

            }


        });
    }

    private void updateZaltadexList(String extra) {

        try {
            JSONObject object = new JSONObject(extra);
            Log.v("jdoe", "updateZaltadexList : " + object);

            // Only three invite types are handled: zaltadex_user, queue_user and
            // cancle_queue_request. A missing "type" throws and ends in the catch below, as does
            // extra that is not JSON.
            if (object.opt("type").equals("zaltadex_user")) {
                // A duplicate user_id means the joiner is already listed, so nothing is added and
                // no notification is raised.
                for (int i = 0; i < squablersListModels.size(); i++) {
                    if ((squablersListModels.get(i).getId()).equalsIgnoreCase("" + object.opt("user_id"))) {
                        return;
                    }
                }
                SquablersListModel squablersListModel = new SquablersListModel();
                squablersListModel.setId("" + object.opt("user_id"));
                squablersListModel.setImage("" + object.opt("image"));
                squablersListModel.setName("" + object.opt("username"));
                squablersListModel.setTitle("" + object.opt("tagline"));
                squablersListModels.add(squablersListModel);
                squablersFragment.updateList();

                if (!activeTab.equalsIgnoreCase("" + SQUABLERS_TAB)) {
                    showLocalNotification("Squablers", "New squabler has joined");
                }

                // While someone is speaking, the new squabler gets an other_speaker invite with
                // the current speaker's details. agoraAPI needs no null check here, because this
                // runs only from chatCallBack, which is installed only after agoraAPI is set.
                if (speacker_layout.getVisibility() == View.VISIBLE) {
                    JSONObject json = makeJsonWhenOtherUserIsSpeacking("other_speaker", "" + Constant.allowed_user_id, "" + Constant.allowed_user_name, "" + Constant.allowed_user_image, "" + Constant.allowed_user_tagline);
                    agoraAPI.channelInviteUser2("" + channelName, "" + object.opt("user_id"), "" + json);
                }


            } else if (object.opt("type").equals("queue_user")) {
                for (int i = 0; i < queueListModels.size(); i++) {
                    if ((queueListModels.get(i).getId()).equalsIgnoreCase("" + object.opt("user_id"))) {
                        return;
                    }
                }
                QueueListModel queueListModel = new QueueListModel();
                queueListModel.setId("" + object.opt("user_id"));
                queueListModel.setImage("" + object.opt("image"));
                queueListModel.setName("" + object.opt("username"));
                queueListModel.setTitle("" + object.opt("tagline"));
                queueListModels.add(queueListModel);
                queueFragment.updateList();

                if (!activeTab.equalsIgnoreCase("" + QUEUE_TAB)) {
                    showLocalNotification("Queue", "New request has added in queue");
                }

            } else if (object.opt("type").equals("cancle_queue_request")) {
                for (int i = 0; i < queueListModels.size(); i++) {
                    if ((queueListModels.get(i).getId()).equalsIgnoreCase("" + object.opt("user_id"))) {
                        queueListModels.remove(i);
                        break;
                    }
                }
                queueFragment.updateList();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startTimer() {

        // Counts down thirty minutes (1800000 ms) in one-second ticks. onFinish is empty, so the
        // session is closed from onTick when less than two seconds remain.
        timer = new CountDownTimer(1800000, 1000) {
            public void onTick(long millisUntilFinished) {

                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                String min = "" + TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Zero whole minutes means under 60000 ms are left, so whole seconds then runs
                // from 0 to 59. Both 1 and 0 trigger closing because ticks do not land exactly on
                // whole seconds: a tick at 1400 ms gives 1 second and closes, while one at 2400 ms
                // gives 2 and waits.
                if (("" + min).equalsIgnoreCase("0")) {
                    if (("" + seconds).equalsIgnoreCase("0")) {
                        Toast.makeText(activity, "Your podcast time has over.", Toast.LENGTH_SHORT).show();
                        closeSession();
                    } else if (("" + seconds).equalsIgnoreCase("1")) {
                        Toast.makeText(activity, "Your podcast time has over.", Toast.LENGTH_SHORT).show();
                        closeSession();
                    }
                }


            }

            public void onFinish() {

            }
        }.start();

        // The elapsed display starts at zero from now and runs separately from the countdown.
        main_timer_tv.setBase(SystemClock.elapsedRealtime());
        main_timer_tv.start();

        main_timer_tv.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer chronometer) {
                long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                // Splits elapsed time into zero-padded hours, minutes and seconds. For 3725000 ms
                // that is 1 hour, leaving 125000 ms for 2 minutes, then 5000 ms for 5 seconds,
                // shown as 01:02:05.
                int hours = (int) (elapsedMillis / 3600000);
                int minut = (int) (elapsedMillis - hours * 3600000) / 60000;
                int second = (int) (elapsedMillis - hours * 3600000 - minut * 60000) / 1000;
                chronometer.setText((hours < 10 ? "0" + hours : hours) + ":" + (minut < 10 ? "0" + minut : minut) + ":" + (second < 10 ? "0" + second : second));
            }
        });
    }

    // Zaltadex Listener
    @Override
    public void itemClick(int position, String action) {

        // Row actions from the three fragments arrive with a position, which indexes the list the
        // action belongs to. play, report and queue_view_profile use the queue list,
        // squablers_view_profile uses the squablers list, and the message actions use the message
        // list. listner_pause, block_user and the queue_player actions work on the current speaker
        // instead.
        if (action.equalsIgnoreCase("play")) {

            if (agoraAPI != null) {
                // The chosen row's details become the current speaker, and they are all read
                // before the row is removed below. The allow_to_speak invite goes to that listener
                // and carries the host's details.
                Constant.allowed_user_id = "" + queueListModels.get(position).getId();
                Constant.allowed_user_image = "" + queueListModels.get(position).getImage();
                Constant.allowed_user_name = "" + queueListModels.get(position).getName();
                Constant.allowed_user_tagline = "" + queueListModels.get(position).getTitle();
                JSONObject json = makeJson("allow_to_speak");
                agoraAPI.channelInviteUser2("" + channelName, "" + queueListModels.get(position).getId(), "" + json);
                // Channel announcement of the speaker's name, picture and id, joined by the
                // _2uname2_speaker marker. chatCallBack on this screen ignores the marker when it
                // arrives from others.
                String text = queueListModels.get(position).getName() + "_2uname2_speaker" + queueListModels.get(position).getImage() + "_2uname2_speaker" + queueListModels.get(position).getId();
                agoraAPI.messageChannelSend(channelName, "" + text, "");


                // The remaining rows are flagged to hide their play option while a turn runs.
                // disAllowedUserToSpeak and the _3uname3_speaker message flag them back.
                queueListModels.remove(position);
                for (int i = 0; i < queueListModels.size(); i++) {
                    queueListModels.get(i).setIsPlayOptionHide("true");
                }
                queueFragment.updateList();
                queueFragment.updateDetails();
                // The banner reads the speaker fields set above.
                speackerLayout();
            }

        } else if (action.equalsIgnoreCase("listner_pause")) {
            disAllowedUserToSpeak();

        } else if (action.equalsIgnoreCase("squablers_view_profile")) {
            other_user_id = "" + squablersListModels.get(position).getId();
            apiCall();

        } else if (action.equalsIgnoreCase("block_user")) {
            // The block must run before disAllowedUserToSpeak, which clears the
            // Constant.allowed_user_id that the block reads.
            blockedUserAtTheTimeOfSpeaking(position);
            disAllowedUserToSpeak();

        } else if (action.equalsIgnoreCase("report")) {
            reportUserDialog("" + queueListModels.get(position).getId());

        } else if (action.equalsIgnoreCase("message_view_profile")) {
            other_user_id = "" + messageListModels.get(position).getId();
            apiCall();

        } else if (action.equalsIgnoreCase("message_block_user")) {
            blockedUserFromMessage(position);

        } else if (action.equalsIgnoreCase("message_report")) {
            reportUserDialog("" + messageListModels.get(position).getId());

        } else if (action.equalsIgnoreCase("queue_view_profile")) {
            other_user_id = "" + queueListModels.get(position).getId();
            apiCall();
        } else if (action.equalsIgnoreCase("queue_player_view_profile")) {
            other_user_id = "" + Constant.allowed_user_id;
            apiCall();
        } else if (action.equalsIgnoreCase("queue_player_block_user")) {
            // The block acts on the current speaker taken from Constant.allowed_user_id.
            other_user_id = "" + Constant.allowed_user_id;
            blockedUserAtTheTimeOfSpeaking(0);
            disAllowedUserToSpeak();
        } else if (action.equalsIgnoreCase("queue_player_report")) {
            other_user_id = "" + Constant.allowed_user_id;
            reportUserDialog("" + other_user_id);
        }
    }

    private void disAllowedUserToSpeak() {
        // Ends the current speaker's turn. A dis_allow_to_speak invite goes to that listener and a
        // channel message of their id plus _3uname3_speaker goes to everyone. The speaker fields
        // are then cleared, the host is set as broadcaster again, play options return on every
        // queued row, and the banner and player hide. Both sends use the id before it is cleared,
        // and nothing happens while the channel is not ready.
        if (agoraAPI != null) {
            JSONObject json = makeJson("dis_allow_to_speak");
            agoraAPI.channelInviteUser2("" + channelName, "" + Constant.allowed_user_id, "" + json);
            String text = Constant.allowed_user_id + "_3uname3_speaker";
            agoraAPI.messageChannelSend(channelName, "" + text, "");
            Constant.allowed_user_id = "";
            Constant.allowed_user_image = "";
            Constant.allowed_user_name = "";
            Constant.allowed_user_tagline = "";
            doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
            for (int i = 0; i < queueListModels.size(); i++) {
                queueListModels.get(i).setIsPlayOptionHide("false");
            }
            speacker_layout.setVisibility(View.GONE);
            queueFragment.updateList();
            queueFragment.hidePlayer();
        }
    }

    private void blockedUserAtTheTimeOfSpeaking(int position) {
        // Blocks the current speaker. It sends them a user_blocked invite, makes the server block
        // request (14) and removes their first row from the squablers list and the queue. The
        // callers end the turn itself afterwards.
        if (agoraAPI != null) {
            JSONObject json = makeJson("user_blocked");
            agoraAPI.channelInviteUser2("" + channelName, "" + Constant.allowed_user_id, "" + json);
            bloackUser("" + Constant.allowed_user_id);

            for (int i = 0; i < squablersListModels.size(); i++) {
                if ((squablersListModels.get(i).getId()).equalsIgnoreCase("" + Constant.allowed_user_id)) {
                    squablersListModels.remove(i);
                    break;
                }
            }

            for (int i = 0; i < queueListModels.size(); i++) {
                if (queueListModels.size() >= i) {
                    if ((queueListModels.get(i).getId()).equalsIgnoreCase("" + Constant.allowed_user_id)) {
                        queueListModels.remove(i);
                        break;
                    }
                }
            }
        }
    }

    protected void blockedUserFromMessage(int position) {
        // Blocks the author of a message row in the same way, using that row's id. If that author
        // is the current speaker, it also ends the turn with the channel message and local reset,
        // but without the dis_allow_to_speak invite. The message row itself stays in the list.
        if (agoraAPI != null) {
            JSONObject json = makeJson("user_blocked");
            agoraAPI.channelInviteUser2("" + channelName, "" + messageListModels.get(position).getId(), "" + json);
            bloackUser("" + messageListModels.get(position).getId());

            for (int i = 0; i < squablersListModels.size(); i++) {
                if ((squablersListModels.get(i).getId()).equalsIgnoreCase("" + messageListModels.get(position).getId())) {
                    squablersListModels.remove(i);
                    break;
                }
            }

            for (int i = 0; i < queueListModels.size(); i++) {
                if (queueListModels.size() >= i) {
                    if ((queueListModels.get(i).getId()).equalsIgnoreCase("" + messageListModels.get(position).getId())) {
                        queueListModels.remove(i);
                        break;
                    }
                }
            }
            if ((messageListModels.get(position).getId()).equalsIgnoreCase("" + Constant.allowed_user_id)) {
                String text = Constant.allowed_user_id + "_3uname3_speaker";
                agoraAPI.messageChannelSend(channelName, "" + text, "");
                doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
                for (int i = 0; i < queueListModels.size(); i++) {
                    queueListModels.get(i).setIsPlayOptionHide("false");
                }
                Constant.allowed_user_id = "";
                Constant.allowed_user_image = "";
                Constant.allowed_user_name = "";
                Constant.allowed_user_tagline = "";
                speacker_layout.setVisibility(View.GONE);
                queueFragment.updateList();
                queueFragment.hidePlayer();
            }

        }
    }


    @Override
    protected void onDestroy() {
        // The end marker is sent to the channel before leaving and logging out, and only if the
        // chat channel was reached.
        if (agoraAPI != null) {
            agoraAPI.messageChannelSend(channelName, "" + "_1uname1_end_channel", "");
            agoraAPI.channelLeave(channelName);
            agoraAPI.logout();
        }
        // The speaker fields outlive this screen, so a turn still running when the session ends
        // (for example at the half-hour limit) must not carry into the next session.
        Constant.allowed_user_id = "";
        Constant.allowed_user_image = "";
        Constant.allowed_user_name = "";
        Constant.allowed_user_tagline = "";

        // Removes the ongoing session notification posted with id 1 from init.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        // The app-wide signalling client outlives this screen, so its callbacks are cleared.
        MyApplication.the().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack());
        // If recording never started or was already released, the null recorder's error is caught
        // inside stopRecording.
        stopRecording();
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    private void bloackUser(String block_id) {

        // Server block request with code 14. getSuccessResponce has no branch for 14, so the reply
        // is not acted on.
        Utils.hideKeyboard(activity);
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("blocked_user_id", "" + block_id);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "add_remove_block", 14);

    }

    public void reportUserDialog(String reported_user_id) {
        // Dialog for reporting a user id. The id is captured when the dialog opens and sent as
        // request 15 together with the typed reason.
        AlertDialog.Builder builder = new AlertDialog.Builder(LiveSpeakerActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_report_user, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        final EditText reason_et = dialogView.findViewById(R.id.reason_et);
        Button submit_btn = dialogView.findViewById(R.id.submit_btn);
        ImageView exit_iv = dialogView.findViewById(R.id.exit_iv);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "" + reason_et.getText().toString().trim();
                // An empty trimmed reason keeps the dialog open and shows a prompt.
                if (!msg.isEmpty()) {
                    Utils.hideKeyboard(activity);
                    urlParameter = new HashMap<>();
                    urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
                    urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
                    urlParameter.put("reason", "" + msg);
                    urlParameter.put("reported_user_id", "" + reported_user_id);
                    vollyApiActivity = null;
                    vollyApiActivity = new VollyApiActivity(activity, LiveSpeakerActivity.this, urlParameter, "report_user", 15);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(activity);
                dialog.dismiss();
            }
        });

        // The dialog is not cancelable, so only submit or the close icon dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void askForCloseSession() {
        // First step of closing: Yes leads to the save question, and No keeps streaming.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to close this podcast?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        askForSaveSession();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public void askForSaveSession() {
        // Second step of closing. Both answers clear the speaker fields and close the session, and
        // No also releases the recorder and deletes the file. On Yes the recorder keeps running
        // until onDestroy releases it.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Do you want to save this podcast?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constant.allowed_user_id = "";
                        Constant.allowed_user_image = "";
                        Constant.allowed_user_name = "";
                        Constant.allowed_user_tagline = "";
                        closeSession();
                        // outputFile is null when recording never started or failed to start, so
                        // the message reports that instead of a path.
                        if (outputFile != null) {
                            Toast.makeText(context, "You can check your podcast at this location : " + "\n" + outputFile, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Your podcast could not be recorded.", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constant.allowed_user_id = "";
                        Constant.allowed_user_image = "";
                        Constant.allowed_user_name = "";
                        Constant.allowed_user_tagline = "";

                        // The recorder is released before the delete, so the file is no longer
                        // being written. The later stopRecording in onDestroy then finds no
                        // recorder, and its error is caught.
                        stopRecording();
                        if (outputFile != null && !outputFile.equalsIgnoreCase("")) {
                            File file = new File(outputFile);
                            if (file.exists()) {
                                if (file.delete()) {
                                    Log.v("jdoe", "file Deleted : " + outputFile);
                                } else {
                                    Log.v("jdoe", "file not Deleted : " + outputFile);
                                }
                            }
                        }
                        closeSession();
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void closeSession() {
        // Reports the session as complete to the server (request 16) when a network is present,
        // and shows a toast otherwise. In both cases the screen finishes right after, without
        // waiting for the reply.
        NetworkConsumer networkConsumer = new NetworkConsumer(context);
        if (networkConsumer.isNetworkAvailable()) {

            urlParameter = new HashMap<>();
            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
            urlParameter.put("genre_id", "" + Constant.gener_id);
            vollyApiActivity = null;
            vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "complete_genre", 16, true);
        } else {
            Toast.makeText(context, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
        }
        quitCall();
    }

    public void openViewProfilePopup() {
        // Builds a new bottom sheet on each call from the profile fields filled by the request 12
        // reply. It rebinds the popup view fields, which the request 13 reply later repaints.
        dialog = new BottomSheetDialog(LiveSpeakerActivity.this);
        dialog.setContentView(R.layout.popup_view_profile);
        profile_exit_iv = (ImageView) dialog.findViewById(R.id.profile_exit_iv);
        view_profile_img = (ImageView) dialog.findViewById(R.id.view_profile_img);
        profile_name_tv = (TextView) dialog.findViewById(R.id.profile_name_tv);
        profile_tag_line_tv = (TextView) dialog.findViewById(R.id.profile_tag_line_tv);
        profile_subscribed_tv = (TextView) dialog.findViewById(R.id.profile_subscribed_tv);
        profile_details_tv = (TextView) dialog.findViewById(R.id.profile_details_tv);
        like_tv = (TextView) dialog.findViewById(R.id.like_tv);
        profile_listner_tv = (TextView) dialog.findViewById(R.id.profile_listner_tv);
        subscribers_tv = (TextView) dialog.findViewById(R.id.subscribers_tv);
        subscriptions_tv = (TextView) dialog.findViewById(R.id.subscriptions_tv);

        profile_name_tv.setText(fullname);
        profile_tag_line_tv.setText(tagline);
        like_tv.setText(total_likes);
        profile_listner_tv.setText(total_listners);
        subscribers_tv.setText(total_subscribers);
        subscriptions_tv.setText(total_subscribed);
        profile_details_tv.setText(description);
        if (!profile_pic.equalsIgnoreCase("")) {
            Picasso.with(context).load("" + profile_pic.replaceAll(" ", "%20")).error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(800, 800).centerCrop().into(view_profile_img);
        }

        // Subscribed shows red with the icon, otherwise a teal outline; the request 13 branch
        // repaints with the same two styles.
        if (other_user_profile_subscribed.equalsIgnoreCase("1")) {
            profile_subscribed_tv.setText("Subscribed");
            profile_subscribed_tv.setTextColor(getResources().getColor(R.color.white));
            profile_subscribed_tv.setBackgroundResource(R.drawable.button_red);
            profile_subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_subscribe, 0, 0, 0);
        } else {
            profile_subscribed_tv.setText("Subscribe");
            profile_subscribed_tv.setTextColor(getResources().getColor(R.color.teal));
            profile_subscribed_tv.setBackgroundResource(R.drawable.boarder_teal_button);
            profile_subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        // Each tap sends a subscribe toggle for other_user_id, and the button changes only when
        // the reply arrives.
        profile_subscribed_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlParameter = new HashMap<>();
                urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
                urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
                urlParameter.put("subscribed_user_id", "" + other_user_id);
                vollyApiActivity = null;
                vollyApiActivity = new VollyApiActivity(activity, LiveSpeakerActivity.this, urlParameter, "add_remove_subscribe", 13);
            }
        });

        profile_exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();


        // Clearing these flags lets the sheet take focus and interact with the input method. The
        // width is then widened to the full screen, and the height is left to the content.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void apiCall() {
        // Fetches the profile of other_user_id as request 12, and the reply fills the profile
        // fields and opens the popup. Each caller in itemClick sets other_user_id before calling
        // this.
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("podcaster_user_id", "" + other_user_id);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "get_podcaster_profile", 12);
    }

    private void showLocalNotification(String title, String msg) {
        // Short-lived alert for new list items, posted under id 0 and cancelled 5 seconds later.
        // Tapping it fires an empty intent on top of a back stack built with HomeActivity's parent
        // activities.
        Intent i = new Intent();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(i);
        int requestID = 0;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestID, flags);

        Notification notification = null;
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notification = notificationBuilder.setContentTitle(title + "")
                .setContentText(msg + "")
                .setAutoCancel(true)
                .setTicker("")
                .setSmallIcon(R.drawable.status_icon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent).build();

        String channelId = "com.zaltadex.alarmReceiver.notificationDemo.channelId";
        String channelName = "NotificationDemo";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // The channel is part of what build() reads, so the notification is built again with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same channel id is used here and by the ongoing session notification.
            notification = notificationBuilder.setChannelId(channelId).build();
        }

        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Id 0 is shared, so each alert replaces the one before it.
        mNotificationManager.notify(0, notification);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(0);
            }
        }, 5000);

    }


    private void showLocalNotificationNEw(String title, String msg) {
        // Session-long notification under id 1: it is ongoing and not auto-cancelled, with sound
        // and vibration set to null. onDestroy removes it.
        Intent i = new Intent();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(i);
        int requestID = 0;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestID, flags);

        Notification notification = null;
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notification = notificationBuilder.setContentTitle(title + "")
                .setContentText(msg + "")
                .setAutoCancel(false)
                .setTicker("")
                .setSmallIcon(R.drawable.status_icon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .build();


        String channelId = "com.zaltadex.alarmReceiver.notificationDemo.channelId";
        String channelName = "NotificationDemo";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // As in showLocalNotification, the notification is built again with its channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = notificationBuilder.setChannelId(channelId).build();
        }

        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(1, notification);

    }


    /**
     * Copy of the last recording path.
     */
    String audioLocation = "";
    /**
     * Path of the current recording, set by startRecording. askForSaveSession reports it or
     * deletes the file.
     */
    private String outputFile = null;
    private MediaRecorder myAudioRecorder;

    private void startRecording() {
        // The file goes in external storage, named from a prefix, the podcast title with each path
        // separator replaced by an underscore, and the current milliseconds. A title like a/b
        // therefore stays one file name, and repeated sessions get distinct names.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zaltadex_" + Constant.title.replace(File.separatorChar, '_') + "_" + (System.currentTimeMillis()) + ".mp3";
        audioLocation = "" + outputFile;
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.reset();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Uses the AMR narrowband format and encoder for microphone audio. The calls follow
        // MediaRecorder's required order: source, format, encoder, then output file, all before
        // prepare.
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        myAudioRecorder.setOutputFile(outputFile);

        // A failure in prepare or start clears outputFile, so no saved podcast is reported.
        try {
            myAudioRecorder.prepare();
            myAudioRecorder.start();
        } catch (Exception e) {
            Log.v("jdoe", "Record Error : " + e);
            e.printStackTrace();
            outputFile = null;
        }
    }

    private void stopRecording() {
        try {
            // Works whether or not recording started: with no recorder the call throws and is
            // caught, so a second call after release also does nothing.
            myAudioRecorder.release();
            myAudioRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getFinalLogger(JSONObject json, int requestCode) {
    }
}
