/*
 * Runs a search screen that sends the typed keyword to the server and lists matching podcasts in a
 * horizontal list and matching users in a vertical list. Pressing the keyboard's search key with
 * non-blank text calls apiCall. Its response comes back through getSuccessResponce under request
 * code 23, which refills both lists and switches each list with its empty-state view. Tapping a
 * user opens that user's profile. Tapping a podcast copies its fields into static Constant fields
 * and sends a genre detail request (code 18); on success that stores like and subscribe state and
 * replaces this screen with LiveListnerActivity. A server status of 4 on either request clears
 * stored login data and restarts at LoginActivity.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.SearchListAdapter;
import com.zaltadex.Adapter.SubscribedListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.SearchListModel;
import com.zaltadex.Bean.SuscribedListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the response listener for its own requests and as the click callback for both
 * adapters, which pass this activity in and are told apart by the from string in itemClick.
 */
public class SearchListActivity extends SuperActivity implements View.OnClickListener , RecyclerInterface{

    ImageView back_img;
    RecyclerView recylerview, suscribed_recylerview;

    Activity activity;
    RelativeLayout error_layout;
    TextView error_tv;

    private ImageView remove_search_iv;
    private EditText search_et;


    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;

    private SubscribedListAdapter subscribedListAdapter;
    private SearchListAdapter adapter;


    /**
     * Backs the podcast list. It is cleared and refilled on each search response, and itemClick
     * indexes it by adapter position, so it must hold exactly what the adapter shows.
     */
    ArrayList<SearchListModel> modelArrayList = new ArrayList<SearchListModel>();
    /**
     * Backs the user list in the same way. The "view_porfile" click looks up its position here.
     */
    ArrayList<SuscribedListModel> suscribedListModels = new ArrayList<SuscribedListModel>();

    private RecyclerView.LayoutManager layoutManager;
    Context context;
    TextView suscribed_error_tv;
    int unsub_position = -1;
    /**
     * newWith is the width handed to SearchListAdapter, derived from the screen width in onCreate.
     */
    int newWith,width;


    /**
     * Activity Life cycle methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        activity = SearchListActivity.this;
        context = SearchListActivity.this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        width = metrics.widthPixels;

        // Example: a 1080 px wide screen gives 1080 / 1.3 = 830.77, which the int cast cuts to
        // 830.
        newWith = (int) (width / 1.3);

        init();
    }



    private void init() {


        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);


        recylerview = (RecyclerView) findViewById(R.id.recylerview);
        suscribed_recylerview = (RecyclerView)findViewById(R.id.suscribed_recylerview);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        suscribed_error_tv = (TextView) findViewById(R.id.suscribed_error_tv);
        error_tv = (TextView) findViewById(R.id.error_tv);


        remove_search_iv = (ImageView) findViewById(R.id.remove_search_iv);
        search_et = (EditText) findViewById(R.id.search_et);

        remove_search_iv.setOnClickListener(this);


        recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        // Podcast results scroll sideways, while the user results below use a vertical layout
        // manager.
        recylerview.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        recylerview.setNestedScrollingEnabled(false);
        suscribed_recylerview.setNestedScrollingEnabled(false);
        suscribed_recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        suscribed_recylerview.setLayoutManager(layoutManager);


        // Both lists start hidden behind their empty-state views and only appear once a search
        // response contains items for them.
        recylerview.setVisibility(View.GONE);
        error_layout.setVisibility(View.VISIBLE);

        suscribed_recylerview.setVisibility(View.GONE);
        suscribed_error_tv.setVisibility(View.VISIBLE);



        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for other actions
                // lets the default editor handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Blank or whitespace-only text sends no request, yet the action is still
                    // consumed by returning true below.
                    if (!search_et.getText().toString().trim().equalsIgnoreCase("")) {

                        try {
                            View view = search_et;
                            if (view != null) {
                                // Hides the keyboard so the results are not covered. If this
                                // throws, the error is printed and the search is still sent.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        apiCall();
                    }



                    return true;
                }
                return false;
            }
        });




        search_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button shows only while the text has non-space content, so typing only
                // spaces leaves it hidden.
                String filterString = search_et.getText().toString().trim().toLowerCase(Locale.getDefault());
                int textlength = search_et.getText().length();


                if (filterString.equalsIgnoreCase("")) {
                    remove_search_iv.setVisibility(View.GONE);
                } else {
                    remove_search_iv.setVisibility(View.VISIBLE);
                }



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // Asks the input method to show the keyboard as the screen opens, so the user can type
        // straight away.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(search_et.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

    }

    private void apiCall() {
        // Without a connection no request is made and the podcast area shows a no-internet message
        // with a wifi icon instead.
        if (Constant.isNetworkAvailable(context)) {
            urlParameter = new HashMap<>();
            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
            // Sends the trimmed text, matching the non-blank check done before apiCall is reached.
            urlParameter.put("keyword", "" + search_et.getText().toString().trim());
            vollyApiActivity = null;
            // Request code 23 is the value getSuccessResponce treats as a search result. A new
            // VollyApiActivity is created for each request, and the field keeps only the latest
            // one.
            vollyApiActivity = new VollyApiActivity(activity, SearchListActivity.this, urlParameter, "search_api", 23);
        } else {
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pco_wifi, 0, 0);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("Internet is not connected");
            recylerview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(activity);
                onBackPressed();
                break;
            case R.id.remove_search_iv:
                // Emptying the text also hides the clear button, through the text watcher.
                search_et.setText("");
                Utils.hideKeyboard(activity);
                break;

        }
    }
    @Override
    public void getSuccessResponce(JSONObject jsonObject, int mRequestCode) {
        try {
            showLog("SEARCH_API_ID JSONObject : "+jsonObject);

            // A response without a data object leaves DataObject null, so the next call throws and
            // the catch at the end swallows it, leaving the screen unchanged.
            JSONObject DataObject = jsonObject.optJSONObject("data");
            String message = DataObject.optString("msg");


            switch (mRequestCode) {

                // search request
                case 23:
                    // Both lists are emptied before the status is checked, so any status other
                    // than 1 ends with both empty-state views showing.
                    modelArrayList.clear();
                    suscribedListModels.clear();
                    if (DataObject.optString("status").equalsIgnoreCase("1")) {


                        // getJSONArray throws if either array is missing. The lists are already
                        // cleared at that point, but the visibility block below is skipped because
                        // the exception jumps to the catch.
                        JSONArray podcastArray = DataObject.getJSONArray("podcast_list");
                        JSONArray userArray = DataObject.getJSONArray("user_list");


                        for (int i = 0; i < podcastArray.length(); i++) {
                            SearchListModel model = new SearchListModel();

                            // Each field is built as "" + opt(...), so a missing key arrives at
                            // checkString as the text "null" rather than as a Java null.
                            model.setId(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("genre_id")));
                            model.setCategoury(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("category_name")));
                            model.setTitle(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("title")));
                            model.setSub_title(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("subtitle")));
                            model.setImage(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("image")));
                            model.setRoom_id(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("unique_id")));

                            model.setGenre_user_id(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("genre_user_id")));
                            model.setCreatedDateTime(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("created")));
                            model.setGener_user_name(CommonUtility.checkString("" + podcastArray.getJSONObject(i).opt("username")));

                            modelArrayList.add(model);
                        }

                        for (int j = 0; j < userArray.length(); j++) {
                            SuscribedListModel suscribedListModel = new SuscribedListModel();
                            suscribedListModel.setId(CommonUtility.checkString(""+userArray.getJSONObject(j).opt("user_id")));
                            suscribedListModel.setName(CommonUtility.checkString(""+userArray.getJSONObject(j).opt("username")));
                            suscribedListModel.setTitle(CommonUtility.checkString(""+userArray.getJSONObject(j).opt("tagline")));
                            // The profile picture path from the server is prefixed with
                            // Constant.BASE_URL to form the image address.
                            suscribedListModel.setImage(Constant.BASE_URL + CommonUtility.checkString(""+userArray.getJSONObject(j).opt("profile_pic")));

                            suscribedListModels.add(suscribedListModel);
                        }
                        // Fresh adapters are attached on every search over the same list objects,
                        // passing this activity as the click callback.
                        adapter = new SearchListAdapter(activity, modelArrayList, newWith , this );
                        recylerview.setAdapter(adapter);

                         subscribedListAdapter = new SubscribedListAdapter(activity,suscribedListModels,this);
                         suscribed_recylerview.setAdapter(subscribedListAdapter);

                    } else if (DataObject.optString("status").equalsIgnoreCase("4")) {
                        showToast(message+"");

                        // Status 4 makes the app clear the stored user id and the stored data,
                        // then open LoginActivity.
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK discards the whole back stack, so Back
                        // from the login screen cannot return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(this, message+"", Toast.LENGTH_SHORT).show();
                    }


                    // Each list is shown only when it has items. Otherwise its empty-state view
                    // takes its place, and the two lists are decided independently.
                    if(modelArrayList != null && modelArrayList.size()!=0){
                        error_layout.setVisibility(View.GONE);
                        recylerview.setVisibility(View.VISIBLE);
                    }else {
                        error_layout.setVisibility(View.VISIBLE);
                        recylerview.setVisibility(View.GONE);
                    }


                    if(suscribedListModels != null && suscribedListModels.size()!=0){
                        suscribed_recylerview.setVisibility(View.VISIBLE);
                        suscribed_error_tv.setVisibility(View.GONE);
                    }else {
                        suscribed_recylerview.setVisibility(View.GONE);
                        suscribed_error_tv.setVisibility(View.VISIBLE);
                    }


                    break;
                // genre detail request
                case 18:
                    if (DataObject.optString("status").equalsIgnoreCase("1")) {

                        // If detail is missing, the next line throws, the catch swallows it and no
                        // navigation happens.
                        JSONObject detailJsonObject = DataObject.optJSONObject("detail");

                        // total_likes is parsed only when present and non-empty. A non-numeric
                        // value throws NumberFormatException, which the outer catch swallows, so
                        // the screen change below is skipped.
                        if (detailJsonObject.opt("total_likes") != null && !detailJsonObject.opt("total_likes").equals("")) {
                            Constant.total_likes = Integer.parseInt("" + detailJsonObject.opt("total_likes")+"");
                        }

                        // These stay strings built by concatenation; a missing "subscribed" key is
                        // stored as "null".
                        Constant.poadcaster_i_subscribe = "" + detailJsonObject.opt("subscribed") + "";
                        Constant.poadcaster_i_liked = "" + detailJsonObject.opt("liked") + "";


                        Utils.hideKeyboard(activity);

                        // Opens the live screen and closes this one, so Back from the live screen
                        // does not return to the search results.
                        startActivity(new Intent(activity, LiveListnerActivity.class));
                        overridePendingTransition(0, 0);
                        finish();

                    } else if (DataObject.optString("status").equalsIgnoreCase("4")) {
                        showToast(message+"");

                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        showToast(message+"");
                    }

                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getErrorResponce(String message, int mRequestCode) {
        // A failed request hides only the podcast list. The user list and its empty-state view
        // keep whatever state they had.
        recylerview.setVisibility(View.GONE);
        error_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int mRequestCode) {

    }

    @Override
    public void itemClick(int position, String from) {


        // The "view_porfile" tag indexes the user list, while "live_session_clicked" indexes the
        // podcast list, so each adapter must send its own tag.
        if (from.equalsIgnoreCase("view_porfile")) {

            Utils.hideKeyboard(activity);
            Intent intent = new Intent(activity, OtherUserProfileActivity.class);
            intent.putExtra("other_user_id",""+suscribedListModels.get(position).getId());
            startActivity(intent);
            overridePendingTransition(0, 0);


        } else if (from.equalsIgnoreCase("live_session_clicked")) {

            // The chosen podcast is copied into static Constant fields. These outlive this
            // activity and are what remains once it finishes after the detail response.
            Constant.gener_id = "" + modelArrayList.get(position).getId();
            Constant.gener_user_id = "" + modelArrayList.get(position).getGenre_user_id();
            Constant.room_id = "" + modelArrayList.get(position).getRoom_id();
            Constant.title = "" + modelArrayList.get(position).getTitle();
            Constant.subtitle = "" + modelArrayList.get(position).getSub_title();
            Constant.category_name = "" + modelArrayList.get(position).getCategoury();
            Constant.image = "" + modelArrayList.get(position).getImage();
            Constant.gener_user_name = "" + modelArrayList.get(position).getGener_user_name();


            // The created time is cut from yyyy-MM-dd HH:mm:ss to HH:mm:ss when the item has one.
            if (!modelArrayList.get(position).getCreatedDateTime().equalsIgnoreCase("")) {
                // A blank created value leaves Constant.createdTime as an earlier selection set
                // it.
                Constant.createdTime = CommonUtility.convertDateFormat("" + modelArrayList.get(position).getCreatedDateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            }


            // The detail request sends the chosen podcast's genre id and its owner's id, taken
            // from the Constant fields just set.
            urlParameter = new HashMap<>();
            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
            urlParameter.put("genre_id", "" + Constant.gener_id);
            urlParameter.put("genre_user_id", "" + Constant.gener_user_id);

            vollyApiActivity = null;
            // Request code 18 routes the reply to the genre detail branch of getSuccessResponce.
            vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "genre_detail", 18);
        }


    }
}
