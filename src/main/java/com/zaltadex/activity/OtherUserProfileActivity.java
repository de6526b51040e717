/*
 * Shows another user's podcaster profile with a four-column grid of their feed items, and lets the
 * viewer subscribe or unsubscribe. onCreate reads the target user id from the intent, init wires
 * the views, and apiCall sends "get_podcaster_profile" with request code 12. The reply arrives in
 * getSuccessResponce, which copies profile fields into the String fields and feed items into
 * modelArrayList, then calls setData to render them. Tapping subscribed_tv sends
 * "add_remove_subscribe" with code 13, and a success reply flips the button from the cached
 * subscribed value. A status of "4" in either reply wipes the stored session and restarts at
 * LoginActivity.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.FeedProfileListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.FeedHomeListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherUserProfileActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface {
    Activity activity;
    Context context;
    ImageView notication_img,back_img,share_profile_img;
    RecyclerView recylerview;
    private RecyclerView.LayoutManager layoutManager;
    CardView image_card;
    CircleImageView profile_img;
    TextView name_tv,email_tv,tag_line_tv,last_live_time_tv,like_tv,listner_tv,suscribers_tv,subscription_tv,description_tv,
             error_tv,subscribed_tv;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    FeedProfileListAdapter feedProfileListAdapter;
    /**
     * Id of the profile being viewed; it is sent as podcaster_user_id, subscribed_user_id and the
     * deep-link target.
     */
    String other_user_id = "";
    /**
     * Profile values parsed by the code 12 reply and read by setData; they stay empty strings
     * until that reply succeeds.
     */
    String email="",mobile="",fullname="",tagline="",profile_pic="",description="";
    /**
     * subscribed holds "1" when the viewer follows this user and anything else otherwise; the code
     * 13 reply overwrites it locally on each successful toggle.
     */
    String total_subscribed="",total_subscribers="",total_likes="",total_listners="",last_online="",subscribed="";

    /**
     * Backs the feed grid; itemClick indexes into this same list, so positions match the adapter
     * built over it in setData.
     */
    ArrayList<FeedHomeListModel> modelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);

        activity= OtherUserProfileActivity.this;
        context=OtherUserProfileActivity.this;

        // Concatenating with "" turns a missing extra into the four-character string "null" rather
        // than a Java null, so later string use does not throw.
        other_user_id = ""+getIntent().getStringExtra("other_user_id");

        // init must run before apiCall because the response handler writes into views that init
        // looks up.
        init();
        apiCall();
    }

    private void init() {

        notication_img = findViewById(R.id.notication_img);
        back_img = findViewById(R.id.back_img);

        // Profile image
        image_card = findViewById(R.id.image_card);
        profile_img = findViewById(R.id.profile_img);

        name_tv = findViewById(R.id.name_tv);
        email_tv = findViewById(R.id.email_tv);
        tag_line_tv = findViewById(R.id.tag_line_tv);
        last_live_time_tv = findViewById(R.id.last_live_time_tv);

        subscribed_tv = findViewById(R.id.subscribed_tv);
        like_tv = findViewById(R.id.like_tv);
        listner_tv = findViewById(R.id.listner_tv);
        suscribers_tv = findViewById(R.id.suscribers_tv);
        subscription_tv = findViewById(R.id.subscription_tv);
        description_tv = findViewById(R.id.description_tv);
        share_profile_img = findViewById(R.id.share_profile_img);

        recylerview = findViewById(R.id.recylerview);
        error_tv = findViewById(R.id.error_tv);

        // Tells the RecyclerView that adapter content changes do not resize the view itself, so it
        // can skip a full relayout.
        recylerview.setHasFixedSize(true);
        // Four items per row in the feed grid.
        layoutManager = new GridLayoutManager(activity, 4);
        recylerview.setLayoutManager(layoutManager);
        recylerview.setNestedScrollingEnabled(false);

        //click event
        notication_img.setOnClickListener(this);
        back_img.setOnClickListener(this);
        share_profile_img.setOnClickListener(this);
        image_card.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        subscribed_tv.setOnClickListener(this);
    }

    private void apiCall() {

        // A fresh map each time, because urlParameter is shared with the subscribe request in
        // onClick.
        urlParameter = new HashMap<>();
        // Session credentials come from global storage; they are cleared again by the status "4"
        // branches.
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("podcaster_user_id", "" +other_user_id);
        vollyApiActivity = null;
        // Request code 12 is the key getSuccessResponce switches on to pick the profile branch.
        vollyApiActivity = new VollyApiActivity(OtherUserProfileActivity.this, OtherUserProfileActivity.this, urlParameter, "get_podcaster_profile", 12);

    }

    @Override
    public void onClick(View v) {
      switch (v.getId()){

          case R.id.notication_img:
              Utils.hideKeyboard(activity);
              break;

          case R.id.back_img:
              Utils.hideKeyboard(activity);
              finish();
              break;

          case R.id.share_profile_img:
              Utils.hideKeyboard(activity);
              // Builds a shareable link that targets this user's profile, tagged with the
              // "PROFILE" type.
              CommonUtility.generateDeepLink(activity, other_user_id,"PROFILE");
              break;

          case R.id.image_card:
              Utils.hideKeyboard(activity);
              break;

          case R.id.profile_img:
              Utils.hideKeyboard(activity);
              // The image URL is handed over through the static Constant.image instead of an
              // intent extra; before the profile reply arrives profile_pic is still empty.
              Constant.image=""+profile_pic;
              startActivity(new Intent(activity, ViewFullImageActivity.class));
              // Zero resource ids turn off the enter and exit animations.
              overridePendingTransition(0,0);
              break;

          case R.id.subscribed_tv:
              Utils.hideKeyboard(activity);
              // Replaces the shared parameter map so keys from the profile request are not sent
              // with the subscribe request.
              urlParameter = new HashMap<>();
              urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
              urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
              urlParameter.put("subscribed_user_id", ""+other_user_id );
              vollyApiActivity = null;
              // Code 13 routes the reply to the subscribe branch, which toggles the button from
              // the cached state.
              vollyApiActivity = new VollyApiActivity(OtherUserProfileActivity.this, OtherUserProfileActivity.this, urlParameter, "add_remove_subscribe", 13);
              break;
      }
    }

    @Override
    public void getSuccessResponce(JSONObject response, int request_code) {
        try {
            Log.v("AppLog", "JSONObject" + response);
            // If "data" is absent, optJSONObject returns null and the next line throws; the catch
            // at the end swallows it, so nothing on screen changes.
            JSONObject jsonObject_data = response.optJSONObject("data");
            String msg = "" + jsonObject_data.optString("msg");
            switch (request_code) {

                // podcaster profile
                case 12:
                    // Status is compared as a string: "1" is success, "4" means the session is no
                    // longer valid, and any other value only shows the server message.
                    if (jsonObject_data.optString("status").equalsIgnoreCase("1")) {
                        JSONObject details = jsonObject_data.optJSONObject("details");
                        // A missing feed_list gives null here, so the loop below throws, the catch
                        // stops it, and setData is never reached.
                        JSONArray feed_list = jsonObject_data.optJSONArray("feed_list");

                        email= CommonUtility.checkString(""+details.optString("username"));
                        mobile= CommonUtility.checkString(""+details.optString("mobile"));
                        fullname= CommonUtility.checkString(""+details.optString("first_name"))+" "+CommonUtility.checkString(""+details.optString("last_name"));
                        tagline= CommonUtility.checkString(""+details.optString("tagline"));
                        profile_pic= Constant.BASE_URL + CommonUtility.checkString(""+details.optString("profile_pic"));
                        description= CommonUtility.checkString(""+details.optString("description"));
                        total_subscribed= CommonUtility.checkString(""+details.optString("total_subscribed"));
                        total_subscribers= CommonUtility.checkString(""+details.optString("total_subscribers"));
                        total_likes= CommonUtility.checkString(""+details.optString("total_likes"));
                        total_listners= CommonUtility.checkString(""+details.optString("total_listners"));
                        // Reformats the server timestamp from "yyyy-MM-dd HH:mm:ss" into a day,
                        // short month, year and 12-hour time with AM/PM for the "Last live" label.
                        last_online= CommonUtility.convertDateFormat(CommonUtility.checkString(""+details.optString("last_online")),"yyyy-MM-dd HH:mm:ss","dd MMM yyyy hh:mm a");
                        subscribed= CommonUtility.checkString(""+details.optString("subscribed"));

                        // Each array entry becomes one FeedHomeListModel appended to
                        // modelArrayList; fields are read with opt, so absent keys give the string
                        // "null" before checkString.
                        for(int i=0;i<feed_list.length();i++){
                            FeedHomeListModel feedHomeListModel=new FeedHomeListModel();
                            feedHomeListModel.setFeed_id(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("id")));
                            feedHomeListModel.setTitle(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("title")));
                            feedHomeListModel.setUser_id(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("user_id")));

                            feedHomeListModel.setUsername(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("username")));
                            feedHomeListModel.setImage(CommonUtility.checkString(Constant.BASE_URL + feed_list.getJSONObject(i).opt("image")));
                            // Stored paths are relative, so the base URL is prefixed to form a
                            // full address for playback.
                            feedHomeListModel.setAudio_file(Constant.BASE_URL + CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("audio_file")));
                            feedHomeListModel.setDuration(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("duration")));
                            feedHomeListModel.setIs_like(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("is_like")));
                            feedHomeListModel.setTotal_like(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("total_like")));
                            feedHomeListModel.setTotal_comment(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("total_comment")));
                            feedHomeListModel.setCreated(CommonUtility.checkString(""+feed_list.getJSONObject(i).opt("created")));

                            // This replaces the raw created value set just above, so the model
                            // keeps the "MMM dd, yyyy" form produced by calculateTime.
                            feedHomeListModel.setCreated(CommonUtility.calculateTime(""+feed_list.getJSONObject(i).opt("created"),"yyyy-MM-dd HH:mm:ss","MMM dd, yyyy"));

                            modelArrayList.add(feedHomeListModel);

                        }
                        // Rendering happens only after every field and feed item is parsed, so
                        // setData sees a complete set of values.
                        setData();
                    } else if (jsonObject_data.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        // Clearing user_id and the rest of the stored data ends the session before
                        // the redirect.
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every existing screen, so Back
                        // cannot return to this profile.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(msg);
                    }
                    break;

                // subscribe / unsubscribe
                case 13:
                    if (jsonObject_data.optString("status").equalsIgnoreCase("1")) {
                        JSONObject details = jsonObject_data.optJSONObject("details");

                        // As in setData, only "1" counts as subscribed, so any other value,
                        // including empty, flips to subscribed.
                        if(!subscribed.equalsIgnoreCase("1")){
                            // The cached value is updated here so the next tap flips in the other
                            // direction.
                            subscribed = "1";
                            subscribed_tv.setText("Subscribed");
                            subscribed_tv.setTextColor(getResources().getColor(R.color.white));
                            subscribed_tv.setBackgroundResource(R.drawable.button_red);
                            subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_subscribe,0,0,0);
                        }else{
                            subscribed = "0";
                            subscribed_tv.setText("Subscribe");
                            subscribed_tv.setTextColor(getResources().getColor(R.color.white));
                            subscribed_tv.setBackgroundResource(R.drawable.boarder_white_button);
                            subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        }

                    } else if (jsonObject_data.optString("status").equalsIgnoreCase("4")) {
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
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the parsed String fields and modelArrayList into the views; it runs once per
     * successful profile reply.
     */
    private void setData() {
        name_tv.setText(fullname);
        email_tv.setText(email);
        tag_line_tv.setText(tagline);

        // An empty last_online, which means the reformat gave nothing, shows a fixed message
        // instead of the "Last live" prefix.
        if(last_online.equalsIgnoreCase("")){
            last_live_time_tv.setText("This user hasn't gone live yet!");
        }else{
            last_live_time_tv.setText("Last live "+last_online);
        }

        like_tv.setText(total_likes);
        listner_tv.setText(total_listners);
        suscribers_tv.setText(total_subscribers);
        subscription_tv.setText(total_subscribed);
        description_tv.setText(description);

        if(!profile_pic.equalsIgnoreCase("")){
            // Spaces are encoded as %20 so the URL loads; the default avatar shows while loading
            // and on failure, and the image is scaled to 800x800 with a center crop.
            Picasso.with(context).load("" + profile_pic.replaceAll(" ","%20")).error(R.mipmap.pco_profile)
                    .placeholder(R.mipmap.pco_profile).resize(800, 800).
                    centerCrop().into(profile_img);
        }

        // Same two visual states as the code 13 branch; both places must change together or the
        // button will look different after a toggle.
        if(subscribed.equalsIgnoreCase("1")){
            subscribed_tv.setText("Subscribed");
            subscribed_tv.setTextColor(getResources().getColor(R.color.white));
            subscribed_tv.setBackgroundResource(R.drawable.button_red);
            subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_subscribe,0,0,0);
        }else{
            subscribed_tv.setText("Subscribe");
            subscribed_tv.setTextColor(getResources().getColor(R.color.white));
            subscribed_tv.setBackgroundResource(R.drawable.boarder_white_button);
            subscribed_tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        // Passing this as the RecyclerInterface sends item taps back to itemClick with the tapped
        // position.
        feedProfileListAdapter = new FeedProfileListAdapter(activity, modelArrayList, this);
        recylerview.setAdapter(feedProfileListAdapter);
        // An empty list hides the grid and shows the "No Feed Yet!" placeholder with its image
        // instead.
        if (modelArrayList != null && modelArrayList.size() != 0) {
            error_tv.setVisibility(View.GONE);
            recylerview.setVisibility(View.VISIBLE);
        } else {
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_message, 0, 0);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("No Feed Yet!");
            recylerview.setVisibility(View.GONE);
        }
    }

    @Override
    public void getErrorResponce(String msg, int request_code) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int request_code) {

    }

    @Override
    public void itemClick(int position, String type) {
        // Only the "details" action is handled; any other type string from the adapter is ignored.
        if(type.equalsIgnoreCase("details")){
            // The selected item's id, title, thumbnail, audio URL and duration are handed over
            // through static Constant fields, not through the intent.
            Constant.feedId=modelArrayList.get(position).getFeed_id();
            Constant.feedTitle=modelArrayList.get(position).getTitle();
            Constant.audioThumbnail=modelArrayList.get(position).getImage();
            Constant.audioLocation=modelArrayList.get(position).getAudio_file();
            Constant.audioDuration=modelArrayList.get(position).getDuration();
            Intent intent = new Intent(activity, FeedsDetailsNewActivity.class);
            // The "comeFrom" extra tells the details screen it was opened from a profile.
            intent.putExtra("comeFrom","profile");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

}
