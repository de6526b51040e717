/*
 * Runs the home screen: a horizontal list of live sessions and a paged vertical list of subscribed
 * feeds with native ads mixed in, both filled from one "subscribed_user_list" request. Each
 * request goes out through VollyApiActivity with a numeric code, and its reply returns to
 * getSuccessResponce or getErrorResponce, which switch on that code (10 list, 18 live session
 * detail, 26 like, 27 delete). Row taps reach itemClick, which records the affected row in pos
 * before any request that needs it; screens opened afterwards read their data from static Constant
 * fields. Paging runs when the NestedScrollView reaches its bottom and is gated by
 * scrollListener.loading, while each onResume and each local broadcast reload from page 1.
 */
package com.zaltadex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.zaltadex.Adapter.FeedHomeListAdapter;
import com.zaltadex.Adapter.LiveSessionListAdapter;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.ui.BaseActivity;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.FeedHomeListModel;
import com.zaltadex.Bean.LiveSessionListModel;
import com.zaltadex.Interface.JsonResponce;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives its own click events, adapter row events through RecyclerInterface, and request replies
 * through JsonResponce, so every callback is routed back into this one activity.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, RecyclerInterface, JsonResponce {
    RelativeLayout error_layout;
    RecyclerView recylerview, suscribed_recylerview;
    TextView go_live_tv, profile_tv, home_tv, suscribed_error_tv;
    ImageView golive_img, notication_img, share_img;
    /**
     * Backs the live session adapter; it is cleared and rebuilt on every successful list reply,
     * not only on page 1.
     */
    ArrayList<LiveSessionListModel> liveSessionListModels = new ArrayList<LiveSessionListModel>();
    /**
     * Backs the feed adapter and holds feed rows plus "Ads" placeholder rows, so positions passed
     * to itemClick index into this mixed list.
     */
    ArrayList<FeedHomeListModel> feedHomeListModels = new ArrayList<FeedHomeListModel>();
    TextView search_tv;
    Activity activity;
    int width;
    int newWith;
    private LiveSessionListAdapter liveSessionListAdapter;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    private FeedHomeListAdapter feedHomeListAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The order matters: onRequestPermissionsResult checks grantResults[0] to [2], which line up
     * with these three entries.
     */
    private final String[] STORAGE_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private final int INITIAL_REQUEST = 250;
    /**
     * Evaluates to 253 (250 + 3).
     */
    private final int STORAGE_REQUEST = INITIAL_REQUEST + 3;
    /**
     * The row index of the last like, save, share, edit or delete action, read later by
     * likeApiCall, deleteApiCall and onRequestPermissionsResult.
     */
    int pos = 0;
    // The feeds a like and a delete were sent for, so that their replies reach those rows even
    // when pos has moved on or rows have shifted meanwhile.
    FeedHomeListModel likeFeed, deleteFeed;
    /**
     * Hold the audio url and the action of a pending save, so the download can start from
     * onRequestPermissionsResult after the permission prompt closes.
     */
    String url = "", clickAction = "";
    private EndlessRecyclerViewScrollListener scrollListener;
    NestedScrollView nes_scrollView;
    /**
     * page_no starts at 1 and is raised by one before each next-page request; the other three are
     * scratch values for the bottom-of-scroll check.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, page_no = 1;
    /**
     * While true, onBackPressed does nothing at all, neither the exit prompt nor the normal back
     * behaviour.
     */
    public static boolean backFromHome;
    Context context;
    /**
     * Tracks whether bReceiver is registered, so onResume registers it only when onPause has taken
     * it off, and it is never registered twice.
     */
    boolean isRegister = false;
    LocalBroadcastManager bManager;
    IntentFilter intentFilter;
    /**
     * The broadcast action that bReceiver listens for; sending it through LocalBroadcastManager
     * makes this screen reload its feed from page 1.
     */
    public static final String
            mBroadcastStringAction = "com.zaltadex.activity.HomeActivity";

    /**
     * No setup is done in this BaseActivity hook; all view wiring happens in init from onCreate.
     */
    @Override
    protected void initUIandEvent() {

    }

    /**
     * No teardown is done in this BaseActivity hook; the receiver is removed in onPause instead.
     */
    @Override
    protected void deInitUIandEvent() {

    }

    /**
     * Screen width must be read before init, because init derives newWith from it for the live
     * session cards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = HomeActivity.this;
        context = this;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        AdView mAdView = (AdView) findViewById(R.id.adView);
        CommonUtility.showingAdView(mAdView);
        init();
        bManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(mBroadcastStringAction);
        // Registering here and setting isRegister means the onResume that follows onCreate skips
        // its own registration.
        bManager.registerReceiver(bReceiver, intentFilter);
        isRegister = true;

    }

    /**
     * Finds and wires all views, sets up both lists and the paging listeners, then starts the ad
     * load and the dynamic link check.
     */
    private void init() {
        notication_img = findViewById(R.id.notication_img);
        share_img = findViewById(R.id.share_img);
        nes_scrollView = findViewById(R.id.nes_scrollView);
        nes_scrollView.scrollTo(0,0);
        golive_img = findViewById(R.id.golive_img);
        home_tv = findViewById(R.id.home_tv);
        go_live_tv = findViewById(R.id.go_live_tv);
        profile_tv = findViewById(R.id.profile_tv);
        notication_img.setOnClickListener(this);
        share_img.setOnClickListener(this);
        golive_img.setOnClickListener(this);
        home_tv.setOnClickListener(this);
        go_live_tv.setOnClickListener(this);
        profile_tv.setOnClickListener(this);
        // Marks Home as the selected bottom tab: teal text and the home icon, while the other two
        // tabs are drawn gray.
        home_tv.setTextColor(ContextCompat.getColor(this, R.color.teal));
        home_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.nav_home, 0, 0);
        go_live_tv.setTextColor(ContextCompat.getColor(this, R.color.gray));
        profile_tv.setTextColor(ContextCompat.getColor(this, R.color.gray));
        profile_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.nav_profile_black, 0, 0);
        search_tv = findViewById(R.id.search_tv);
        search_tv.setOnClickListener(this);
        recylerview = findViewById(R.id.recylerview);
        suscribed_recylerview = findViewById(R.id.suscribed_recylerview);
        error_layout = findViewById(R.id.error_layout);
        suscribed_error_tv = findViewById(R.id.suscribed_error_tv);
        recylerview.setHasFixedSize(true);
        // Live sessions scroll sideways inside the page; the feed list below uses a vertical
        // LinearLayoutManager.
        recylerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Nested scrolling is off for both lists so the outer NestedScrollView does the scrolling,
        // which is why paging is detected in its scroll listener.
        recylerview.setNestedScrollingEnabled(false);
        suscribed_recylerview.setNestedScrollingEnabled(false);
        suscribed_recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        suscribed_recylerview.setLayoutManager(layoutManager);
        nes_scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    Log.v("devlog", "SCROLL DOWN");
                }
                if (scrollY < oldScrollY) {
                    Log.i("devlog", "SCROLL UP");
                }

                if (scrollY == 0) {
                    Log.v("devlog", "TOP SCROLL");
                }

                // The bottom is reached when scrollY equals content height minus viewport height;
                // for example 3000 px of content in an 1800 px view hits bottom at scrollY 1200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    Log.v("devlog", "BOTTOM SCROLL");
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // loading works as a "more pages may exist" flag: it is cleared before the
                    // request so repeated bottom events cannot send duplicates, and
                    // getSuccessResponce sets it again only when a full page arrived.
                    if (scrollListener.loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            scrollListener.loading = false;
                            // The size counts ad placeholder rows too, so a short first page that
                            // still reaches the limit through placeholders can trigger a page 2
                            // request.
                            if (feedHomeListModels.size() >= Constant.lazyLoadingLimit) {
                                page_no = page_no + 1;
                                apiCall(true);
                            }
                        }
                    }
                }
            }
        });

        // The RecyclerView's own paging callback follows the same rule as the bottom-of-scroll
        // path; its loading field is the gate both paths share.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (feedHomeListModels.size() >= Constant.lazyLoadingLimit) {
                    page_no = page_no + 1;
                    apiCall(true);
                }
            }
        };
        suscribed_recylerview.addOnScrollListener(scrollListener);
        // Card width is the screen width divided by 1.3, truncated; a 1080 px screen gives 830
        // (830.77 cut down).
        newWith = (int) (width / 1.3);
        // The first ad request asks for NUMBER_OF_ADS ads, 2 unless a later page has changed the
        // static value.
        loadNativeAds();
        deepLink();
    }

    /**
     * Without a tagline the user is sent to EditProfileActivity and no feed is loaded; otherwise
     * the feed reloads from page 1 on every return to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtility.getGlobalString(activity, "tagline").equalsIgnoreCase("")) {
            showToast("Please complete profile first.");
            startActivity(new Intent(activity, EditProfileActivity.class));
            overridePendingTransition(0, 0);
        } else {
            page_no = 1;
            apiCall(false);
        }
        // Puts the receiver back after onPause removed it, keeping one registration per visible
        // period.
        if (isRegister == false) {
            isRegister = true;
            bManager.registerReceiver(bReceiver, intentFilter);
        }
    }

    /**
     * Removing the receiver here means refresh broadcasts sent while another screen is in front
     * are not acted on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRegister = false;
        bManager.unregisterReceiver(bReceiver);
    }


    /**
     * Builds the paged list request with the stored user id, token, current page_no and page size;
     * the reply arrives under code 10, where page_no decides between replacing and appending.
     */
    private void apiCall(boolean isLoad) {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("page", "" + page_no);
        urlParameter.put("limit", "" + Constant.lazyLoadingLimit);
        vollyApiActivity = null;
        // Creating VollyApiActivity is the only step that sends the request; isLoad is passed
        // through as given, true for next pages and false for reloads.
        vollyApiActivity = new VollyApiActivity(this, this, urlParameter, "subscribed_user_list", 10, isLoad);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notication_img:
                Utils.hideKeyboard(activity);
                startActivity(new Intent(activity, NotificationActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.share_img:
                Utils.hideKeyboard(activity);
                // The share link is built from the running package name, so it points at whichever
                // build is installed.
                String url = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
                CommonUtility.shareApp(context, url);
                break;
            case R.id.golive_img:
                Utils.hideKeyboard(activity);
                CommonUtility.openSelectAddOptionDialog(activity, "Home");
                break;
            // Home and Go Live only hide the keyboard; this screen is already Home.
            case R.id.home_tv:
                Utils.hideKeyboard(activity);
                break;
            case R.id.go_live_tv:
                Utils.hideKeyboard(activity);
                break;
            case R.id.profile_tv:
                Utils.hideKeyboard(activity);
                startActivity(new Intent(activity, MyProfileActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.search_tv:
                Utils.hideKeyboard(activity);
                startActivity(new Intent(activity, SearchListActivity.class));
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 5000 ms after it and shows the
     * prompt.
     */
    long lastPress;

    @Override
    public void onBackPressed() {
        if (!backFromHome) {
            long currentTime = System.currentTimeMillis();
            // A second press within 5000 ms exits; a later one shows the prompt again and restarts
            // the window.
            if (currentTime - lastPress > 5000) {
                Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_LONG).show();
                lastPress = currentTime;
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Any exception, such as a reply without "data" leaving responceChild null or a missing array,
     * is caught at the end, and the lists and views stay as they were.
     */
    @Override
    public void getSuccessResponce(JSONObject jsonObject, int apiRequestCode) {
        try {
            showLog("JSONObject" + jsonObject);
            JSONObject responceChild = jsonObject.optJSONObject("data");
            JSONArray groupsArray = null, feedArray = null;
            String msg = responceChild.optString("msg");
            switch (apiRequestCode) {
                case 10:
                    if (responceChild.optString("status").equalsIgnoreCase("1")) {
                        // getJSONArray throws when either array is absent, so a reply missing one
                        // leaves both lists uncleared.
                        groupsArray = responceChild.getJSONArray("genres_list");
                        feedArray = responceChild.getJSONArray("feed_list");
                        // Live sessions are replaced on every page; feeds are replaced only for
                        // page 1 and appended for later pages.
                        liveSessionListModels.clear();
                        if (page_no == 1) {
                            feedHomeListModels.clear();
                        }
                        // A short page marks the end; with a limit of 10, a reply of 7 feeds
                        // clears loading and no further page is asked for.
                        if (feedArray != null && feedArray.length() < Constant.lazyLoadingLimit) {
                            scrollListener.loading = false;
                        } else {
                            scrollListener.loading = true;
                        }
                        for (int i = 0; i < groupsArray.length(); i++) {
                            LiveSessionListModel liveSessionListModel = new LiveSessionListModel();
                            liveSessionListModel.setId(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("genre_id")));
                            liveSessionListModel.setCategoury(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("category_name")));
                            liveSessionListModel.setTitle(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("title")));
                            liveSessionListModel.setSub_title(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("subtitle")));
                            liveSessionListModel.setImage(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("image")));
                            liveSessionListModel.setRoom_id(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("unique_id")));
                            liveSessionListModel.setGenre_user_id(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("genre_user_id")));
                            liveSessionListModel.setCreatedDateTime(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("created")));
                            liveSessionListModel.setGener_user_name(CommonUtility.checkString("" + groupsArray.getJSONObject(i).opt("username")));
                            liveSessionListModels.add(liveSessionListModel);
                        }
                        // an ad placeholder follows every fifth feed of the page
                        int preNum = ADS_SHOW_AFTER_NUMBER_OF_ITEM;
                        for (int i = 0; i < feedArray.length(); i++) {
                            FeedHomeListModel feedHomeListModel = new FeedHomeListModel();
                            feedHomeListModel.setFeed_id(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("feed_id")));
                            feedHomeListModel.setTitle(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("title")));
                            feedHomeListModel.setUser_id(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("user_id")));
                            feedHomeListModel.setUsername(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("username")));
                            // Here checkString sees the joined base url plus image, while
                            // audio_file and profile_pic get the base url added after checkString
                            // runs.
                            feedHomeListModel.setImage(CommonUtility.checkString(Constant.BASE_URL + feedArray.getJSONObject(i).opt("image")));
                            feedHomeListModel.setTagline(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("tagline")));
                            feedHomeListModel.setAudio_file(Constant.BASE_URL + CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("audio_file")));
                            feedHomeListModel.setDuration(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("duration")));
                            feedHomeListModel.setProfile_pic(Constant.BASE_URL + CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("profile_pic")));
                            feedHomeListModel.setIs_like(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("is_like")));
                            feedHomeListModel.setTotal_like(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("total_like")));
                            feedHomeListModel.setTotal_comment(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("total_comment")));
                            feedHomeListModel.setCreated(CommonUtility.checkString("" + feedArray.getJSONObject(i).opt("created")));
                            // This second call overwrites the raw value set just above, so the row
                            // keeps the local date formatted as "MMM dd, yyyy".
                            feedHomeListModel.setCreated(CommonUtility.calculateTime(CommonUtility.convertDateTimeIntoLocal("" + feedArray.getJSONObject(i).opt("created"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy"));
                            feedHomeListModels.add(feedHomeListModel);
                            // preNum restarts at 5 for each page; 12 feeds add placeholders after
                            // i = 4 and i = 9, giving 14 rows.
                            if (i == preNum - 1) {
                                FeedHomeListModel adsObject = new FeedHomeListModel();
                                adsObject.setType("Ads");
                                preNum = preNum + ADS_SHOW_AFTER_NUMBER_OF_ITEM;
                                feedHomeListModels.add(adsObject);
                            }
                        }
                        // Page 1 creates fresh adapters over the same two lists and scrolls to the
                        // top; later pages only notify the existing ones.
                        if (page_no == 1) {
                            liveSessionListAdapter = new LiveSessionListAdapter(activity, liveSessionListModels, newWith, this);
                            recylerview.setAdapter(liveSessionListAdapter);
                            feedHomeListAdapter = new FeedHomeListAdapter(activity, feedHomeListModels, this);
                            suscribed_recylerview.setAdapter(feedHomeListAdapter);
                            nes_scrollView.scrollTo(0,0);
                        } else {
                            liveSessionListAdapter.notifyDataSetChanged();
                            feedHomeListAdapter.notifyDataSetChanged();
                            // One ad is wanted per 5 rows, placeholders included; after two pages
                            // of 12 rows, 24 / 5 gives 4, and with 2 ads held only the 2 missing
                            // ones are requested.
                            NUMBER_OF_ADS = feedHomeListModels.size()/ADS_SHOW_AFTER_NUMBER_OF_ITEM;
                            if(NUMBER_OF_ADS > mNativeAds.size()){
                                NUMBER_OF_ADS = NUMBER_OF_ADS - mNativeAds.size();
                                loadNativeAds();
                            }
                        }
                        // Page 1 creates new placeholder objects, so ads already held must be
                        // attached again on every list reply.
                        insertAdsInMenuItems();
                    } else if (responceChild.optString("status").equalsIgnoreCase("4")) {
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

                    // Runs for every code 10 reply, whatever its status, so the empty views
                    // reflect the lists as they stand afterwards.
                    if (liveSessionListModels == null || liveSessionListModels.size() == 0) {
                        recylerview.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                    } else {
                        recylerview.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);
                    }

                    if (feedHomeListModels == null || feedHomeListModels.size() == 0) {
                        suscribed_recylerview.setVisibility(View.GONE);
                        suscribed_error_tv.setVisibility(View.VISIBLE);
                    } else {
                        suscribed_recylerview.setVisibility(View.VISIBLE);
                        suscribed_error_tv.setVisibility(View.GONE);
                    }
                    break;
                // Code 18 answers a live session tap; only a successful reply opens
                // LiveListnerActivity, after the like and subscription values are stored in
                // Constant.
                case 18:
                    if (responceChild.optString("status").equalsIgnoreCase("1")) {
                        JSONObject detailJsonObject = responceChild.optJSONObject("detail");
                        // total_likes is parsed only when present and not empty; a non-numeric
                        // value throws, is caught below, and the screen does not open.
                        if (detailJsonObject.opt("total_likes") != null && !detailJsonObject.opt("total_likes").equals("")) {
                            Constant.total_likes = Integer.parseInt("" + detailJsonObject.opt("total_likes"));
                        }

                        Constant.poadcaster_i_subscribe = "" + detailJsonObject.opt("subscribed");
                        Constant.poadcaster_i_liked = "" + detailJsonObject.opt("liked");

                        startActivity(new Intent(activity, LiveListnerActivity.class));
                        overridePendingTransition(0, 0);
                    } else {
                        if (responceChild.optString("status").equalsIgnoreCase("4")) {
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
                            // Any other failure reloads the list from page 1, so a session that is
                            // no longer live disappears from it.
                            page_no = 1;
                            apiCall(false);
                        }
                    }
                    break;
                case 26:
                    if (responceChild.optString("status").equalsIgnoreCase("1")) {
                        // likeFeed is the row the like request was sent for.
                        likeFeed.setTotal_like("" + responceChild.opt("total_likes"));
                        likeFeed.setIs_like("" + responceChild.opt("is_like"));
                        // The flag tells the adapter to play the like animation for this row on
                        // the next redraw.
                        likeFeed.setAnimationshow(true);
                        feedHomeListAdapter.notifyDataSetChanged();
                    } else {
                        if (responceChild.optString("status").equalsIgnoreCase("4")) {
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
                    }
                    break;
                case 27:
                    if (responceChild.optString("status").equalsIgnoreCase("1")) {
                        showToast(msg);
                        // The feed is removed only after the server confirms. deleteFeed was
                        // kept when the delete dialog was confirmed.
                        feedHomeListModels.remove(deleteFeed);
                        // Removal by object rather than index, so the right row goes even if rows
                        // moved since the dialog.
                        feedHomeListAdapter.notifyDataSetChanged();
                    } else {
                        if (responceChild.optString("status").equalsIgnoreCase("4")) {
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
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getErrorResponce(String errorMessage, int apiRequestCode) {
        // A failed next page is given back, so the next scroll to the bottom asks for it again.
        // Any other failure, a like or delete included, hides the live session list.
        if (apiRequestCode == 10 && page_no > 1) {
            // For example, a failed page 3 sets page_no back to 2, and the next bottom scroll
            // raises it to 3 again.
            page_no = page_no - 1;
            scrollListener.loading = true;
        } else {
            recylerview.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on the action string from the adapters; position indexes feedHomeListModels for
     * feed actions and liveSessionListModels for live_session_clicked.
     */
    @Override
    public void itemClick(int position, String clickAction) {
        if (clickAction.equalsIgnoreCase("view_porfile")) {
            // A feed of the signed-in user opens their own profile; any other opens
            // OtherUserProfileActivity with that feed's user id.
            if (!feedHomeListModels.get(position).getUser_id().equalsIgnoreCase(CommonUtility.getGlobalString(activity, "user_id"))) {
                Intent intent = new Intent(activity, OtherUserProfileActivity.class);
                intent.putExtra("other_user_id", "" + feedHomeListModels.get(position).getUser_id());
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                startActivity(new Intent(activity, MyProfileActivity.class));
                overridePendingTransition(0, 0);
            }
        } else if (clickAction.equalsIgnoreCase("like_click")) {
            pos = position;
            likeApiCall();
        } else if (clickAction.equalsIgnoreCase("details")) {
            // The details screen receives the feed through static Constant fields, not intent
            // extras; only "comeFrom" travels in the intent.
            Constant.feedId = feedHomeListModels.get(position).getFeed_id();
            Constant.feedTitle = feedHomeListModels.get(position).getTitle();
            Constant.audioThumbnail = feedHomeListModels.get(position).getImage();
            Constant.audioLocation = feedHomeListModels.get(position).getAudio_file();
            Constant.audioDuration = feedHomeListModels.get(position).getDuration();
            Intent i = new Intent(activity, FeedsDetailsNewActivity.class);
            i.putExtra("comeFrom", "home");
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (clickAction.equalsIgnoreCase("save_feed")) {
            pos = position;
            url = "" + feedHomeListModels.get(position).getAudio_file();
            this.clickAction = "save_feed";
            // From API 23 on, the three STORAGE_PERMS are requested when canAccessCamera fails.
            // pos, url and clickAction are kept in fields so onRequestPermissionsResult can start the
            // download once all three are granted. Below API 23 the download starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!CommonUtility.canAccessCamera(context)) {
                    requestPermissions(STORAGE_PERMS, STORAGE_REQUEST);
                } else {
                    // Downloads the chosen feed's audio with action "save_feed" and the feed id,
                    // reporting back to this activity.
                    new CommonUtility.DownloadFile(activity, url, "" + this.clickAction, "" + feedHomeListModels.get(position).getFeed_id(), this).executeNetworkCall();
                }
            } else {
                new CommonUtility.DownloadFile(activity, url, "" + this.clickAction, "" + feedHomeListModels.get(position).getFeed_id(), this).executeNetworkCall();
            }
        } else if (clickAction.equalsIgnoreCase("share_feed")) {
            pos = position;
            // The link carries the feed id with type "FEED_DETAILS"; deepLink treats any type
            // other than "PROFILE" as a feed to open.
            CommonUtility.generateDeepLink(activity, feedHomeListModels.get(pos).getFeed_id(), "FEED_DETAILS");
        } else if (clickAction.equalsIgnoreCase("edit_feed")) {
            // Edit reuses the same Constant fields as details and opens AddFeedsActivity in "Edit"
            // mode.
            pos = position;
            Constant.feedId = feedHomeListModels.get(position).getFeed_id();
            Constant.feedTitle = feedHomeListModels.get(position).getTitle();
            Constant.audioThumbnail = feedHomeListModels.get(position).getImage();
            Constant.audioLocation = feedHomeListModels.get(position).getAudio_file();
            Constant.audioDuration = feedHomeListModels.get(position).getDuration();
            Intent i = new Intent(activity, AddFeedsActivity.class);
            i.putExtra("comeFrom", "Edit");
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (clickAction.equalsIgnoreCase("delete_feed")) {
            askForDelete(position);
        } else if (clickAction.equalsIgnoreCase("live_session_clicked")) {
            Constant.gener_id = "" + liveSessionListModels.get(position).getId();
            Constant.gener_user_id = "" + liveSessionListModels.get(position).getGenre_user_id();
            Constant.room_id = "" + liveSessionListModels.get(position).getRoom_id();
            Constant.title = "" + liveSessionListModels.get(position).getTitle();
            Constant.subtitle = "" + liveSessionListModels.get(position).getSub_title();
            Constant.category_name = "" + liveSessionListModels.get(position).getCategoury();
            Constant.image = "" + liveSessionListModels.get(position).getImage();
            Constant.gener_user_name = "" + liveSessionListModels.get(position).getGener_user_name();
            // An empty created time leaves Constant.createdTime holding whatever value it had
            // before.
            if (!liveSessionListModels.get(position).getCreatedDateTime().equalsIgnoreCase("")) {
                Constant.createdTime = CommonUtility.convertDateFormat("" + liveSessionListModels.get(position).getCreatedDateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            }
            urlParameter = new HashMap<>();
            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
            urlParameter.put("genre_id", Constant.gener_id);
            urlParameter.put("genre_user_id", "" + Constant.gener_user_id);
            vollyApiActivity = null;
            vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "genre_detail", 18);
        }
    }

    /**
     * Counts down 2,160,000 ms, which is 36 minutes, ticking once a second.
     */
    private void startTimer() {
        CountDownTimer countDownTimer = new CountDownTimer(2160000, 1000) {
            public void onTick(long millisUntilFinished) {
                long hours = millisUntilFinished / 36000 % 24;
                long minutes = millisUntilFinished / 60000 % 60;
                long seconds = millisUntilFinished / 1000 % 60;
            }

            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    /**
     * Sends a like toggle for the row at pos under code 26, keeping that row in likeFeed for the
     * reply.
     */
    private void likeApiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", feedHomeListModels.get(pos).getFeed_id());
        likeFeed = feedHomeListModels.get(pos);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(this, this, urlParameter, "feed_like", 26, false);
    }

    /**
     * Sends a delete for the row at pos under code 27; the row is only removed when the reply
     * succeeds.
     */
    private void deleteApiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
        urlParameter.put("feed_id", feedHomeListModels.get(pos).getFeed_id());
        deleteFeed = feedHomeListModels.get(pos);
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(this, this, urlParameter, "delete_feed", 27);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must answer; pos is set
     * only on "Yes", right before the request.
     */
    public void askForDelete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to delete this feed?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pos = position;
                        deleteApiCall();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /* This Broadcast used to refresh feed list */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        // Any broadcast with the registered action resets paging and reloads page 1, replacing the
        // current feed rows.
        @Override
        public void onReceive(Context context, Intent intent) {
            page_no = 1;
            apiCall(false);
        }
    };

    private AdLoader adLoader;

    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Every ad loaded so far, in load order; it is only ever added to, and insertAdsInMenuItems
     * pairs its entries with placeholders by order.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Static, so its value carries over to later instances of this screen; it starts at 2 and
     * later holds only the shortfall last requested.
     */
    public static int  NUMBER_OF_ADS=2;
    /**
     * Sets both the spacing of placeholders in a page and the rows-per-ad ratio used when more ads
     * are requested.
     */
    public int ADS_SHOW_AFTER_NUMBER_OF_ITEM = 5;

    /**
     * Each ad that loads is stored and attached at once; a failure still reruns the attachment so
     * ads held earlier reach the current placeholders.
     */
    private void loadNativeAds() {
        adLoader = new AdLoader.Builder(this, getString(R.string.ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mNativeAds.add(unifiedNativeAd);
                        insertAdsInMenuItems();
                        Log.v("devlog", "mNativeAds onUnifiedNativeAdLoaded.");
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("devlog", "mNativeAds onAdFailedToLoad.");
                        insertAdsInMenuItems();
                    }
                }).build();

        // Load the native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);

    }

    /**
     * Attaches the loaded native ads, in order, to the "Ads" placeholder rows added in
     * getSuccessResponce, wherever deletes have moved them. An ad with no placeholder left stays
     * unattached, and the adapter is notified only once it exists.
     */
    private void insertAdsInMenuItems() {
        // For example, with rows where placeholders sit at 5 and 11 and three ads held, ad 0 goes
        // to row 5, ad 1 to row 11, and ad 2 finds none.
        Log.v("devlog", "mNativeAds " + mNativeAds.size());
        if (mNativeAds.size() <= 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i< mNativeAds.size(); i++) {
            // The scan resumes after the previous match, so each placeholder gets at most one ad
            // per pass.
            while (feedHomeListModels.size() > index && !feedHomeListModels.get(index).getType().equalsIgnoreCase("Ads")) {
                index++;
            }
            if (feedHomeListModels.size() > index) {
                feedHomeListModels.get(index).setUnifiedNativeAd(mNativeAds.get(i));
                index = index + 1;
            }
        }
        if (feedHomeListAdapter != null) {
            feedHomeListAdapter.notifyDataSetChanged();
        }
    }



    /**
     * The download starts only when at least three results came back and the first three are all
     * granted; otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length >= 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                if (clickAction.equalsIgnoreCase("save_feed")) {
                    // Uses the pos, url and clickAction stored by itemClick, since this callback
                    // has no other link to the tapped row.
                    new CommonUtility.DownloadFile(activity, url, "" + clickAction, "" + feedHomeListModels.get(pos).getFeed_id(), this).executeNetworkCall();
                }
            }
        }
    }
    /**
     * Reads a Firebase dynamic link from the launch intent and acts on it only while a user is
     * signed in; rid and type come from the link's query.
     */
    private void deepLink(){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Log.v("devlog", "onSuccess : ");
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            Log.v("devlog", "deepLink : " + deepLink);
                            String rid = deepLink.getQueryParameter("rid");
                            String type = deepLink.getQueryParameter("type");
                            if(!CommonUtility.getGlobalString(context, "user_id").equalsIgnoreCase("")){
                                // A "PROFILE" link opens the user's own profile when rid matches
                                // the stored id, or the other user's profile otherwise.
                                if(type!=null && type.equalsIgnoreCase("PROFILE")){
                                    if(CommonUtility.getGlobalString(context, "user_id").equalsIgnoreCase(""+rid)){
                                        Intent intent=new Intent(activity, MyProfileActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(0,0);
                                    }else{
                                        Intent intent=new Intent(activity, OtherUserProfileActivity.class);
                                        intent.putExtra("other_user_id",""+rid);
                                        startActivity(intent);
                                        overridePendingTransition(0,0);
                                    }
                                }else{
                                    // Any other type, or none, treats rid as a feed id and opens
                                    // the feed details screen as if tapped from Home.
                                    Constant.feedId = rid;
                                    Intent i = new Intent(activity, FeedsDetailsNewActivity.class);
                                    i.putExtra("comeFrom", "home");
                                    startActivity(i);
                                    overridePendingTransition(0, 0);
                                }
                            }

                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed link lookup is only logged; the home screen carries on as
                        // normal.
                        Log.v("devlog", "getDynamicLink:onFailure : ",
                                e);
                    }
                });
    }
}
