/*
 * Shows the signed-in user's profile header, counters and own feed in a four-column grid, and
 * sends taps on the header, counters and bottom bar to other screens. Each time the screen comes
 * to the front, apiCall requests "get_user_profile" as request number 9. getSuccessResponce writes
 * the returned details into the app's global string store through CommonUtility and rebuilds
 * modelArrayList from feed_list. setData then reads those stored strings back into the views and
 * binds a new adapter. A feed tap returns through itemClick, which hands the chosen feed to the
 * detail screen through static Constant fields.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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

/**
 * Implements RecyclerInterface so FeedProfileListAdapter can report feed taps back to itemClick
 * with a position and a type string.
 */
public class MyProfileActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface {

    /**
     * Both fields hold this screen itself; they are set in onCreate and passed to helpers that
     * need an Activity or a Context.
     */
    Activity activity;
    Context context;

    CardView image_card;
    CircleImageView profile_img;
    TextView name_tv, email_tv,tag_line_tv,last_live_time_tv;
    ImageView share_profile_img;
    TextView like_tv,listner_tv,suscribers_tv,subscription_tv,description_tv;

    private RecyclerView.LayoutManager layoutManager;
    RecyclerView recylerview;
    /**
     * The adapter is given this same list, and itemClick indexes into it, so adapter positions
     * match list indexes.
     */
    ArrayList<FeedHomeListModel> modelArrayList = new ArrayList<>();

    /**
     * apiCall does nothing but construct this object, so construction is what issues the request;
     * the reply comes back through this screen's getSuccessResponce.
     */
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    FeedProfileListAdapter feedProfileListAdapter;

    ImageView notication_img,setting_img;
    ImageView golive_img;
    TextView home_tv,go_live_tv,profile_tv;
    TextView error_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs, because init looks up every view by id, and
        // activity must be assigned first because init passes it to GridLayoutManager.
        setContentView(R.layout.activity_my_profile);
        activity=this;
        context=this;
        init();
    }

    private void init(){
        notication_img=(ImageView)findViewById(R.id.notication_img);
        setting_img=(ImageView)findViewById(R.id.setting_img);

        golive_img=(ImageView)findViewById(R.id.golive_img);
        home_tv=(TextView)findViewById(R.id.home_tv);
        go_live_tv=(TextView)findViewById(R.id.go_live_tv);
        profile_tv=(TextView)findViewById(R.id.profile_tv);

        golive_img.setOnClickListener(this);
        home_tv.setOnClickListener(this);
        go_live_tv.setOnClickListener(this);
        profile_tv.setOnClickListener(this);

        // Home and Go Live are greyed and Profile is teal with its own icon, which marks this
        // screen as the current bottom-bar tab.
        home_tv.setTextColor(ContextCompat.getColor(MyProfileActivity.this, R.color.gray));
        home_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.nav_home_black, 0, 0);

        go_live_tv.setTextColor(ContextCompat.getColor(MyProfileActivity.this, R.color.gray));

        profile_tv.setTextColor(ContextCompat.getColor(MyProfileActivity.this, R.color.teal));
        profile_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.nav_profile, 0, 0);

        image_card=(CardView)findViewById(R.id.image_card);
        profile_img=(CircleImageView) findViewById(R.id.profile_img);

        name_tv=(TextView) findViewById(R.id.name_tv);
        email_tv=(TextView) findViewById(R.id.email_tv);
        tag_line_tv=(TextView) findViewById(R.id.tag_line_tv);
        last_live_time_tv=(TextView) findViewById(R.id.last_live_time_tv);
        share_profile_img=(ImageView) findViewById(R.id.share_profile_img);

        like_tv=(TextView) findViewById(R.id.like_tv);
        listner_tv=(TextView) findViewById(R.id.listner_tv);
        suscribers_tv=(TextView) findViewById(R.id.suscribers_tv);
        subscription_tv=(TextView) findViewById(R.id.subscription_tv);
        description_tv=(TextView)findViewById(R.id.description_tv);

        recylerview=(RecyclerView)findViewById(R.id.recylerview);
        error_tv=(TextView)findViewById(R.id.error_tv);
        // Nested scrolling is turned off so the grid does not take scroll gestures of its own.
        recylerview.setHasFixedSize(true);
        // Four feed tiles per row.
        layoutManager = new GridLayoutManager(activity,4);
        recylerview.setLayoutManager(layoutManager);
        recylerview.setNestedScrollingEnabled(false);


        notication_img.setOnClickListener(this);
        setting_img.setOnClickListener(this);
        share_profile_img.setOnClickListener(this);

        // The card and profile_img are both registered, but only profile_img opens a screen; the
        // card's case only hides the keyboard.
        image_card.setOnClickListener(this);
        profile_img.setOnClickListener(this);

        suscribers_tv.setOnClickListener(this);
        subscription_tv.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the request is made here and not in onCreate, every return to this screen,
        // including from the screens it opens, loads the profile again.
        apiCall();
    }

    private void apiCall(){

        urlParameter = new HashMap<String, String>();
        // The user id and auth token come from the global store; if they were cleared, the request
        // goes out with whatever values the store then returns.
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity,"user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity,"mobile_auth_token"));

        vollyApiActivity=null;
        // The number 9 tags this request; getSuccessResponce handles only responses carrying that
        // number.
        vollyApiActivity=new VollyApiActivity(MyProfileActivity.this,MyProfileActivity.this,urlParameter,"get_user_profile",9);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.notication_img:

                Utils.hideKeyboard(activity);
                startActivity(new Intent(activity,NotificationActivity.class));
                overridePendingTransition(0,0);

                break;

            case R.id.setting_img:

                Utils.hideKeyboard(activity);
                startActivity(new Intent(activity,SettingActivity.class));
                overridePendingTransition(0,0);

                break;

            // Home finishes this screen instead of starting one, so the user lands on whatever
            // screen is below it in the back stack.
            case R.id.home_tv:

                Utils.hideKeyboard(activity);
                overridePendingTransition(0,0);
                finish();

                break;

            case R.id.golive_img:

                Utils.hideKeyboard(activity);
                CommonUtility.openSelectAddOptionDialog(activity, "profile");

                break;

            // Go Live text and Profile only hide the keyboard; Profile is the tab already shown.
            case R.id.go_live_tv:
                Utils.hideKeyboard(activity);
                break;

            case R.id.profile_tv:
                Utils.hideKeyboard(activity);
                break;

            case R.id.image_card:
                Utils.hideKeyboard(activity);
                break;

            case R.id.profile_img:

                Utils.hideKeyboard(activity);
                // The picture path is read from the store, so the full-image screen shows the
                // picture from the last successful profile load, made absolute with BASE_URL and
                // passed through the static Constant.image.
                Constant.image=Constant.BASE_URL + CommonUtility.getGlobalString(activity,"profile_pic");
                startActivity(new Intent(activity,ViewFullImageActivity.class));
                overridePendingTransition(0,0);

                break;
            case R.id.suscribers_tv:

                Utils.hideKeyboard(activity);
                startActivity(new Intent(activity,SubscribersListActivity.class));
                overridePendingTransition(0,0);

                break;

            case R.id.subscription_tv:

                Utils.hideKeyboard(activity);
                startActivity(new Intent(activity,SubscriptionsListActivity.class));
                overridePendingTransition(0,0);

                break;

            case R.id.share_profile_img:

                Utils.hideKeyboard(activity);
                // The deep link is built from this user's own stored id with the "PROFILE" type.
                CommonUtility.generateDeepLink(activity,CommonUtility.getGlobalString(activity,"user_id"),"PROFILE");

                break;

        }

    }

    @Override
    public void getSuccessResponce(JSONObject jsonObject, int responceNumber) {
        try{

            // A response with no "data" object makes jsonObject_data null, so the next line
            // throws; the catch below only prints it and the screen keeps what it showed.
            JSONObject jsonObject_data = jsonObject.optJSONObject("data");
            String status = jsonObject_data.optString("status");
            String msg = jsonObject_data.optString("msg");

            if (responceNumber == 9) {
                if (status.equalsIgnoreCase("1")) {
                    // Status "1" carries both the profile in "details" and the user's feeds in
                    // "feed_list".
                    JSONObject details = jsonObject_data.optJSONObject("details");
                    JSONArray array = jsonObject_data.optJSONArray("feed_list");

                    // optString gives "" for a missing key; each value goes through checkString
                    // before being stored under its own key.
                    CommonUtility.setGlobalString(activity,"email",CommonUtility.checkString(details.optString("email")+""));
                    CommonUtility.setGlobalString(activity,"username",CommonUtility.checkString(details.optString("username")+""));
                    CommonUtility.setGlobalString(activity,"mobile",CommonUtility.checkString(details.optString("mobile")+""));

                    // The stored full name is first name, one space, last name, so "Ann" and "Lee"
                    // become "Ann Lee".
                    CommonUtility.setGlobalString(activity,"fullname", CommonUtility.checkString(details.optString("first_name")+"")+" "+CommonUtility.checkString(details.optString("last_name")+""));
                    CommonUtility.setGlobalString(activity,"tagline", CommonUtility.checkString(details.optString("tagline")+""));
                    CommonUtility.setGlobalString(activity,"profile_pic",""+CommonUtility.checkString(details.optString("profile_pic")+""));

                    CommonUtility.setGlobalString(activity,"description", CommonUtility.checkString(details.optString("description")+""));
                    CommonUtility.setGlobalString(activity,"total_subscribed", CommonUtility.checkString(details.optString("total_subscribed")+""));
                    CommonUtility.setGlobalString(activity,"total_subscribers", CommonUtility.checkString(details.optString("total_subscribers")+""));
                    CommonUtility.setGlobalString(activity,"total_likes", CommonUtility.checkString(details.optString("total_likes")+""));
                    CommonUtility.setGlobalString(activity,"total_listners", CommonUtility.checkString(details.optString("total_listners")+""));

                    // last_online is stored already converted from yyyy-MM-dd HH:mm:ss to dd MMM
                    // yyyy hh:mm a, so setData only adds the "Last live " prefix.
                    CommonUtility.setGlobalString(activity,"last_online",CommonUtility.convertDateFormat(CommonUtility.checkString(details.optString("last_online")+""),"yyyy-MM-dd HH:mm:ss","dd MMM yyyy hh:mm a"));
                    CommonUtility.setGlobalString(activity,"mobile", CommonUtility.checkString(details.optString("mobile")+""));

                    // Cleared before refilling so each onResume reload replaces the feeds instead
                    // of appending duplicates.
                    modelArrayList.clear();
                    for (int i = 0; i <array.length() ; i++) {

                        FeedHomeListModel feedHomeListModel=new FeedHomeListModel();
                        // opt returns null for a missing key, and null + "" is the text "null",
                        // which is what checkString then receives.
                        feedHomeListModel.setFeed_id(CommonUtility.checkString(array.getJSONObject(i).opt("id")+""));
                        feedHomeListModel.setTitle(CommonUtility.checkString(array.getJSONObject(i).opt("title")+""));
                        feedHomeListModel.setUser_id(CommonUtility.checkString(array.getJSONObject(i).opt("user_id")+""));
                        feedHomeListModel.setUsername(CommonUtility.checkString(array.getJSONObject(i).opt("username")+""));
                        // Image and audio paths are made absolute by prefixing BASE_URL.
                        feedHomeListModel.setImage(CommonUtility.checkString(Constant.BASE_URL + array.getJSONObject(i).opt("image")+""));
                        feedHomeListModel.setAudio_file(Constant.BASE_URL + CommonUtility.checkString(array.getJSONObject(i).opt("audio_file")+""));
                        feedHomeListModel.setDuration(CommonUtility.checkString(array.getJSONObject(i).opt("duration")+""));
                        feedHomeListModel.setIs_like(CommonUtility.checkString(array.getJSONObject(i).opt("is_like")+""));
                        feedHomeListModel.setTotal_like(CommonUtility.checkString(array.getJSONObject(i).opt("total_like")+""));
                        feedHomeListModel.setTotal_comment(CommonUtility.checkString(array.getJSONObject(i).opt("total_comment")+""));
                        feedHomeListModel.setCreated(CommonUtility.checkString(array.getJSONObject(i).opt("created")+""));
                        // This replaces the raw created value set just above with calculateTime's
                        // result for the given input pattern and MMM dd, yyyy output pattern.
                        feedHomeListModel.setCreated(CommonUtility.calculateTime(array.getJSONObject(i).opt("created")+"",  "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy"));
                        modelArrayList.add(feedHomeListModel);

                    }

                    // setData runs only after every detail is stored and the list is rebuilt,
                    // because it reads both.
                    setData();

                }
                else {

                    // Status "4" clears the stored user id and data, then opens login with
                    // NEW_TASK and CLEAR_TASK so the old back stack is removed, and finishes this
                    // screen.
                    if (status.equalsIgnoreCase("4")){
                        showToast(msg);
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent_logout = new Intent(context, LoginActivity.class);
                        intent_logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent_logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent_logout);
                        finish();
                    }
                    else {
                        // Any other status only shows the server message; the views keep their
                        // previous content.
                        showToast(msg);
                    }

                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Failed requests are ignored here, so the screen keeps whatever it last showed.
     */
    @Override
    public void getErrorResponce(String jsonObject, int responceNumber) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int responceNumber) {

    }

    /**
     * Every text comes from the global store, not from the JSON directly, so the views match what
     * getSuccessResponce has just saved.
     */
    private void setData(){

        name_tv.setText(CommonUtility.getGlobalString(activity,"fullname"));
        email_tv.setText(CommonUtility.getGlobalString(activity,"username"));
        tag_line_tv.setText(CommonUtility.getGlobalString(activity,"tagline"));

        // An empty stored last_online means no live session has been recorded, and a fixed message
        // is shown instead of a time.
        if (CommonUtility.getGlobalString(activity,"last_online").equalsIgnoreCase("")){
            last_live_time_tv.setText("You haven't gone live yet!");
        }
        else {
            last_live_time_tv.setText("Last live "+CommonUtility.getGlobalString(activity,"last_online"));
        }
        like_tv.setText(CommonUtility.getGlobalString(activity,"total_likes"));
        listner_tv.setText(CommonUtility.getGlobalString(activity,"total_listners"));
        suscribers_tv.setText(CommonUtility.getGlobalString(activity,"total_subscribers"));
        subscription_tv.setText(CommonUtility.getGlobalString(activity,"total_subscribed"));
        description_tv.setText(CommonUtility.getGlobalString(activity,"description"));

        // The picture loads only when a path is stored; spaces become %20 for the URL, and the
        // image is resized to 800x800 and center-cropped, with the default profile image shown
        // while loading and on failure.
        if (!CommonUtility.getGlobalString(activity,"profile_pic").equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(Constant.BASE_URL + CommonUtility.getGlobalString(activity, "profile_pic").replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile)
                    .placeholder(R.mipmap.pco_profile)
                    .resize(800, 800)
                    .centerCrop()
                    .into(profile_img);
        }

        // A new adapter is made on every successful load, bound to the list just rebuilt.
        feedProfileListAdapter =new FeedProfileListAdapter(activity,modelArrayList,MyProfileActivity.this);
        recylerview.setAdapter(feedProfileListAdapter);


        // With no feeds, the grid is hidden and error_tv shows the no-feed image and text.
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

    /**
     * Only the "details" type acts; position must be a valid index into modelArrayList.
     */
    @Override
    public void itemClick(int position, String type) {

        if (type.equalsIgnoreCase("details")){

            // The detail screen gets the feed's id, title, thumbnail, audio path and duration
            // through static Constant fields, not intent extras, so these must be set before
            // startActivity.
            Constant.feedId=modelArrayList.get(position).getFeed_id();
            Constant.feedTitle=modelArrayList.get(position).getTitle();
            Constant.audioThumbnail=modelArrayList.get(position).getImage();
            Constant.audioLocation=modelArrayList.get(position).getAudio_file();
            Constant.audioDuration=modelArrayList.get(position).getDuration();

            Intent intent=new Intent(activity,FeedsDetailsNewActivity.class);
            intent.putExtra("comeFrom","profile");
            startActivity(intent);
            overridePendingTransition(0,0);

        }

    }
}
