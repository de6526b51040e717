/*
 * Runs a listener's seat in a live voice session. An Agora RTC worker from BaseActivity carries
 * the audio, while the Agora signalling API carries chat, likes and speaking turns to and from the
 * host. onResume logs in, the login callback joins the signalling channel, and the channel's user
 * list hands off to chatCallBack, which replaces those callbacks and from then on sends host
 * invites to inviteReceived and channel text to channelMessageReceived. agoraAPI stays null until
 * that hand-off, and every signalling send checks it, so a click before then does nothing. Like
 * and report requests go to the server through VollyApiActivity, and their answers come back in
 * getSuccessResponce.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.ListnerMessageListAdapter;
import com.zaltadex.AgoraChat.ToastUtils;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model.AGEventHandler;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.ui.BaseActivity;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.ListnerMessageListModel;
import com.zaltadex.Interface.JsonResponce;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.MyApplication;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The listener's side of a live session, the audience counterpart of LiveSpeakerActivity and
 * speaking its channel protocol. The session's details are read from Constant, where the caller
 * put them after the genre_detail request succeeded.
 */
public class LiveListnerActivity extends BaseActivity implements JsonResponce, View.OnClickListener, AGEventHandler, RecyclerInterface {

    Activity activity;
    Context context;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    ArrayList<ListnerMessageListModel> messageListModels;
    ListnerMessageListAdapter messageListAdapter;
    private AgoraAPIOnlySignal agoraAPI;
    /**
     * The name is read when the activity is built, so Constant.room_id must already be set. The
     * voice channel and the signalling channel both use this name.
     */
    private String channelName = "" + Constant.room_id;

    // This user's details, read once in onCreate. user_id is the signalling account, so channel
    // messages from it are this user's own.
    private String userId, authToken, userName, profilePic, tagline;

    // queued: a request to speak waits in the host's queue; speaking: the host let this user speak.
    private boolean queued = false;
    /**
     * queued and speaking are never both true: allow_to_speak clears queued, stopSpeaking clears
     * both, and the queue toggle runs only while not speaking.
     */
    private boolean speaking = false;

    // ui component
    ImageView back_img, profile_img, send_btn;
    TextView title_tv, catagoury_name_tv, sub_title_tv, host_name_tv, fav_tv, queue_btn, speacker_name_tv;
    RelativeLayout speacker_layout;
    CircleImageView speacker_pic_iv;
    RecyclerView message_recyclerview;
    EditText msg_input_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_listner);
        activity = this;
        context = this;

        userId = CommonUtility.getGlobalString(context, "user_id");
        authToken = CommonUtility.getGlobalString(context, "mobile_auth_token");
        userName = CommonUtility.getGlobalString(context, "username");
        profilePic = CommonUtility.getGlobalString(context, "profile_pic");
        tagline = CommonUtility.getGlobalString(context, "tagline");

        back_img = findViewById(R.id.back_img);
        profile_img = findViewById(R.id.profile_img);
        title_tv = findViewById(R.id.title_tv);
        catagoury_name_tv = findViewById(R.id.catagoury_name_tv);
        sub_title_tv = findViewById(R.id.sub_title_tv);
        host_name_tv = findViewById(R.id.host_name_tv);
        fav_tv = findViewById(R.id.fav_tv);
        queue_btn = findViewById(R.id.queue_btn);
        speacker_layout = findViewById(R.id.speacker_layout);
        speacker_pic_iv = findViewById(R.id.speacker_pic_iv);
        speacker_name_tv = findViewById(R.id.speacker_name_tv);
        message_recyclerview = findViewById(R.id.message_recyclerview);
        msg_input_et = findViewById(R.id.msg_input_et);
        send_btn = findViewById(R.id.send_btn);

        back_img.setOnClickListener(this);
        fav_tv.setOnClickListener(this);
        queue_btn.setOnClickListener(this);
        send_btn.setOnClickListener(this);

        // The adapter shares this list; addMessage appends to it, so a position from itemClick
        // indexes straight into it.
        messageListModels = new ArrayList<>();
        messageListAdapter = new ListnerMessageListAdapter(context, messageListModels, this);
        message_recyclerview.setLayoutManager(new LinearLayoutManager(context));
        message_recyclerview.setAdapter(messageListAdapter);

        // The session image is the server's relative path.
        if (Constant.image != null && !Constant.image.equalsIgnoreCase("")) {
            // The relative path is appended to BASE_URL as it is, so spaces are escaped first,
            // e.g. "uploads/my pic.jpg" becomes "uploads/my%20pic.jpg".
            Picasso.with(this).load(Constant.BASE_URL + Constant.image.replaceAll(" ", "%20"))
                    .error(R.mipmap.defalt_banner_img_square).placeholder(R.mipmap.defalt_banner_img_square)
                    .resize(800, 800).centerCrop().into(profile_img);
        }
        title_tv.setText("" + Constant.title);
        catagoury_name_tv.setText("" + Constant.category_name);
        sub_title_tv.setText("" + Constant.subtitle);
        host_name_tv.setText("" + Constant.gener_user_name);
        showLikes();
    }

    /** The heart and count as Constant holds them ("1" in poadcaster_i_liked: liked). */
    private void showLikes() {
        fav_tv.setText("" + Constant.total_likes);
        // Only exactly "1" shows the filled heart; "", "0" or any other value shows the empty one.
        fav_tv.setCompoundDrawablesWithIntrinsicBounds(Constant.poadcaster_i_liked.equals("1") ? R.drawable.like_btn_on : R.drawable.like_btn_off, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img: {
                Utils.hideKeyboard(activity);
                finish();
            }
            break;

            case R.id.fav_tv: {
                // A session is liked once; the host hears of it through "_1uname1_like" once the
                // server has counted it.
                if (!Constant.poadcaster_i_liked.equals("1")) {
                    // Once liked, no request is sent, so a second tap does nothing; the count and
                    // heart change only when the server answers request 19.
                    urlParameter = new HashMap<>();
                    urlParameter.put("user_id", userId);
                    urlParameter.put("mobile_auth_token", authToken);
                    urlParameter.put("genre_id", "" + Constant.gener_id);
                    vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "genre_like", 19, true);
                }
            }
            break;

            case R.id.queue_btn: {
                if (agoraAPI != null) {
                    if (speaking) {
                        // Ending the turn: the host and the other listeners hide the speaker.
                        agoraAPI.messageChannelSend(channelName, userId + "_3uname3_speaker", "");
                        stopSpeaking();
                    } else {
                        // One button cycles through three states: a first tap flips queued from
                        // false to true, sends queue_user and shows "Cancel request"; a second tap
                        // sends cancle_queue_request; while speaking, a tap ends the turn instead.
                        queued = !queued;
                        // The invite goes to the host's signalling account,
                        // Constant.gener_user_id, with makeJson's payload.
                        agoraAPI.channelInviteUser2(channelName, "" + Constant.gener_user_id, "" + makeJson(queued ? "queue_user" : "cancle_queue_request"));
                        queue_btn.setText(queued ? "Cancel request" : "Ask to speak");
                    }
                }
            }
            break;

            case R.id.send_btn: {
                Utils.hideKeyboard(activity);
                // The text is trimmed; blank input or no signalling session yet sends nothing, but
                // the field is cleared all the same.
                String text = "" + msg_input_et.getText().toString().trim();
                if (!text.equalsIgnoreCase("") && agoraAPI != null) {
                    // The host's chat format: text, username and profile picture joined by
                    // "_1uname1_". Own messages come back from the channel and are skipped there.
                    agoraAPI.messageChannelSend(channelName, text + "_1uname1_" + userName + "_1uname1_" + profilePic, "");
                    // The row is added here because onMessageChannelReceive drops the echo of
                    // anything sent from userId.
                    ListnerMessageListModel model = new ListnerMessageListModel();
                    model.setId(userId);
                    model.setMy_name(userName);
                    model.setMy_profile_pic(profilePic);
                    model.setMy_msg(text);
                    model.setIsMyMessage(true);
                    addMessage(model);
                }
                msg_input_et.setText("");
            }
            break;
        }
    }

    private void addMessage(ListnerMessageListModel model) {
        messageListModels.add(model);
        // Only the new row is notified, not the whole list; then the list scrolls so the newest
        // message shows.
        messageListAdapter.notifyItemInserted(messageListModels.size() - 1);
        message_recyclerview.scrollToPosition(messageListModels.size() - 1);
    }

    /** Invite payload with this user's identity, in the keys the host reads. */
    private JSONObject makeJson(String type) {
        // Each value gets a "" prefix so that a null field goes out as the text "null";
        // JSONObject.put with a null value would drop the key. "value" is always empty here.
        JSONObject json = new JSONObject();
        try {
            json.put("channel", "" + channelName);
            json.put("type", "" + type);
            json.put("username", "" + userName);
            json.put("value", "");
            json.put("tagline", "" + tagline);
            json.put("user_id", "" + userId);
            json.put("image", "" + profilePic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private void speackerLayout(String name, String image) {
        speacker_layout.setVisibility(View.VISIBLE);
        // An empty image leaves whatever picture the view already shows; image must not be null.
        if (!image.equalsIgnoreCase("")) {
            Picasso.with(context).load(Constant.BASE_URL + image.replaceAll(" ", "%20")).error(R.mipmap.defalt_banner_img).placeholder(R.mipmap.defalt_banner_img).resize(800, 800).centerCrop().into(speacker_pic_iv);
        }
        speacker_name_tv.setText(name + " is speaking...");
    }

    private void stopSpeaking() {
        speaking = false;
        queued = false;
        // Going back to the audience role stops this user's audio from reaching the channel.
        doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
        queue_btn.setText("Ask to speak");
        speacker_layout.setVisibility(View.GONE);
    }

    @Override
    public void getSuccessResponce(JSONObject object, int requestCode) {
        try {
            // An answer without "data" leaves json null; the exception that follows is caught and
            // nothing is shown.
            JSONObject json = object.optJSONObject("data");
            String message = json.optString("msg");
            // Status "4" is checked before the request code, so any request can end the session:
            // stored values are cleared and LoginActivity starts in a fresh task, so back cannot
            // return here.
            if (json.optString("status").equalsIgnoreCase("4")) {
                showToast(message);
                CommonUtility.setGlobalString(context, "user_id", "");
                CommonUtility.clear(context);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (requestCode == 19 && json.optString("status").equalsIgnoreCase("1")) {
                // A missing total_likes makes parseInt("null") throw, and the catch then skips
                // both the update and the broadcast.
                Constant.total_likes = Integer.parseInt("" + json.opt("total_likes"));
                Constant.poadcaster_i_liked = "" + json.opt("is_like");
                showLikes();
                if (agoraAPI != null) {
                    // This bare "_1uname1_like" tells the host that the count changed; listeners
                    // ignore it (see channelMessageReceived).
                    agoraAPI.messageChannelSend(channelName, "_1uname1_like", "");
                }
            } else {
                // Report answers (request 15) and failed likes end here, showing the server's msg.
                showToast(message);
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
        // The handler is registered before the join, so the join callbacks reach this activity.
        event().addEventHandler(this);
        // A listener joins the voice channel as audience until the host lets them speak.
        doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
        worker().joinChannel(channelName, config().mUid);
        worker().setAudioProfile();
        // The volume keys then control the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    private void doConfigEngine(int cRole) {
        worker().configEngine(cRole);
    }

    @Override
    protected void deInitUIandEvent() {
        // This leaves only the voice channel; the signalling channel is left in onDestroy.
        worker().leaveChannel(config().mChannel);
        event().removeEventHandler(this);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // The uid is masked to print as an unsigned 32-bit value, e.g. -1 logs as 4294967295.
        Log.v("jdoe", "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Log.v("jdoe", "onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason);
    }

    @Override
    public void onExtraCallback(int type, Object... data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login runs only while agoraAPI is null, that is, until the channel's user list has
        // arrived. The callbacks are set before login2 so that onLoginSuccess can't be missed.
        if (agoraAPI == null) {
            addCallback();
            // userId is the signalling account, which is why channel messages from userId count as
            // this user's own.
            MyApplication.the().getmAgoraAPI().login2(getString(R.string.private_app_id), "" + userId, "_no_need_token", 0, "", 5, 1);
        }
    }

    /** Login and channel join; once the channel's user list arrives, the chat handlers take over. */
    private void addCallback() {
        MyApplication.the().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onLoginSuccess(int uid, int fd) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The join's user list comes back in onChannelUserList, which completes
                        // the hand-off.
                        MyApplication.the().getmAgoraAPI().channelJoin(channelName);
                    }
                });
            }

            @Override
            public void onLoginFailed(final int ecode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 201 gets a toast; other login failures pass silently, and
                        // agoraAPI stays null.
                        if (ecode == 201) {
                            ToastUtils.show(new WeakReference<Activity>(LiveListnerActivity.this), getString(R.string.str_msg_net_bad));
                        }
                    }
                });
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(new WeakReference<Activity>(LiveListnerActivity.this), getString(R.string.str_join_channe_failed));
                    }
                });
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // From here on agoraAPI is set, which turns on the guarded sends in
                        // onClick, getSuccessResponce and onDestroy.
                        agoraAPI = MyApplication.the().getmAgoraAPI();
                        // chatCallBack replaces this whole callback set, so the login and join
                        // handlers stop firing after this call.
                        chatCallBack();
                        // The host lists this user among the squablers.
                        agoraAPI.channelInviteUser2(channelName, "" + Constant.gener_user_id, "" + makeJson("zaltadex_user"));
                    }
                });
            }
        });
    }

    private void chatCallBack() {
        agoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onLogout(final int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 103: logged in elsewhere, 102: network failure
                        if (i == 103) {
                            ToastUtils.show(new WeakReference<Activity>(LiveListnerActivity.this), "Other login account ,you are logout.");
                        } else if (i == 102) {
                            ToastUtils.show(new WeakReference<Activity>(LiveListnerActivity.this), "Logout for Network can not be.");
                        }
                        // Every logout code closes the screen; only 102 and 103 show a reason
                        // first.
                        finish();
                    }
                });
            }

            @Override
            public void onInviteReceived(String channelID, String account, int uid, final String extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inviteReceived(extra);
                    }
                });
            }

            @Override
            public void onMessageChannelReceive(String channelID, final String account, int uid, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dropping this user's own echoes keeps each sent chat line from showing
                        // twice.
                        if (!account.equals(userId)) {
                            channelMessageReceived(account, msg);
                        }
                    }
                });
            }
        });
    }

    /** The host's invites: allow_to_speak, dis_allow_to_speak, user_blocked and other_speaker. */
    private void inviteReceived(String extra) {
        try {
            // Malformed extra throws and is ignored by the catch; an unknown type falls through
            // all the branches and is ignored too.
            JSONObject object = new JSONObject(extra);
            String type = "" + object.opt("type");
            if (type.equals("allow_to_speak")) {
                speaking = true;
                queued = false;
                // The broadcaster role lets this user's audio go out to the channel.
                doConfigEngine(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
                queue_btn.setText("Stop speaking");
                showToast("You can speak now.");
            } else if (type.equals("dis_allow_to_speak")) {
                stopSpeaking();
            } else if (type.equals("user_blocked")) {
                showToast("You have been blocked from this live session.");
                // finish leads to onDestroy, which leaves the signalling channel and logs out.
                finish();
            } else if (type.equals("other_speaker")) {
                // other_speaker only shows the banner; this user's own queued and speaking state
                // stays as it is.
                speackerLayout("" + object.opt("username"), "" + object.opt("image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void channelMessageReceived(String account, String msg) {
        // Exact control messages are checked first, then the speaker markers, so anything that
        // matches none of them is treated as chat.
        if (msg.equalsIgnoreCase("_1uname1_end_channel")) {
            showToast("This live session has ended.");
            finish();
        } else if (msg.equalsIgnoreCase("_1uname1_like")) {
            // another listener's like, for the host
        } else if (msg.contains("_2uname2_speaker")) {
            // name_2uname2_speaker image_2uname2_speaker user_id
            String[] items = msg.split("_2uname2_speaker", -1);
            // The -1 limit keeps empty pieces: "Ann_2uname2_speakerpics/a.jpg_2uname2_speaker42"
            // gives ["Ann", "pics/a.jpg", "42"], and an empty image keeps the current picture.
            speackerLayout(items[0], items.length > 1 ? items[1] : "");
        } else if (msg.contains("_3uname3_speaker")) {
            speacker_layout.setVisibility(View.GONE);
        } else {
            // text_1uname1_name_1uname1_picture, split as the host does.
            List<String> items = Arrays.asList(msg.split("_1uname1_"));
            // split without a limit drops trailing empty pieces, so "hi_1uname1_Bob_1uname1_"
            // gives two items and the picture defaults to ""; text with no separator shows with an
            // empty sender name.
            ListnerMessageListModel model = new ListnerMessageListModel();
            model.setId("" + account);
            model.setOther_user_msg(items.get(0));
            model.setOther_user_name(items.size() > 1 ? items.get(1) : "");
            model.setOther_user_profile_pic(items.size() > 2 ? items.get(2) : "");
            model.setIsMyMessage(false);
            addMessage(model);
        }
    }

    // Chat row menu
    @Override
    public void itemClick(int position, String action) {
        if (action.equalsIgnoreCase("message_view_profile")) {
            Intent intent = new Intent(activity, OtherUserProfileActivity.class);
            // Own rows carry userId as their id, so viewing the profile from one opens this user's
            // own id.
            intent.putExtra("other_user_id", "" + messageListModels.get(position).getId());
            startActivity(intent);
        } else if (action.equalsIgnoreCase("message_report")) {
            reportUserDialog("" + messageListModels.get(position).getId());
        }
    }

    public void reportUserDialog(final String reported_user_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
                // An empty reason keeps the dialog open with a toast; a non-empty one sends
                // report_user as request 15, whose answer shows the server's msg.
                if (!msg.isEmpty()) {
                    Utils.hideKeyboard(activity);
                    urlParameter = new HashMap<>();
                    urlParameter.put("user_id", userId);
                    urlParameter.put("mobile_auth_token", authToken);
                    urlParameter.put("reason", msg);
                    urlParameter.put("reported_user_id", reported_user_id);
                    vollyApiActivity = new VollyApiActivity(activity, LiveListnerActivity.this, urlParameter, "report_user", 15);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Back presses and taps outside are ignored, so only exit_iv or a valid submit closes the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Signalling is left only if the onChannelUserList hand-off happened; a screen closed
        // before then skips leaving and logging out here.
        if (agoraAPI != null) {
            // Leaving while speaking ends the turn, as the stop button does.
            if (speaking) {
                agoraAPI.messageChannelSend(channelName, userId + "_3uname3_speaker", "");
            }
            agoraAPI.channelLeave(channelName);
            agoraAPI.logout();
        }
        super.onDestroy();
    }
}
