/*
 * Shows the user's notifications in a vertical list, loaded page by page as the user scrolls, and
 * opens the feed detail screen for like and comment notifications. init binds the adapter to
 * modelArrayList, attaches an endless scroll listener and requests page 1. onBindData sends the
 * "notification_list" request, number 19, with page_no and the page limit. getSuccessResponce
 * clears the list on page 1, appends the rows, and sets scrollListener.loading from whether a full
 * page arrived. page_no is shared by the scroll listener, the request and both response paths, and
 * is stepped back when a later page fails. The stored unread count is reset to "0" both on create
 * and on destroy.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.NotificationAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.NotificationModel;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.network.EndlessRecyclerViewScrollListener;
import com.zaltadex.network.RecyclerItemClickListener;
import com.zaltadex.network.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends SuperActivity implements View.OnClickListener {

    Activity activity;
    Context context;
    /**
     * Built as "" + extra, so a missing extra becomes the text "null" rather than null; only
     * onBackPressed reads it.
     */
    String comeFrom="";

    RecyclerView recylerview;
    TextView error_tv;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;

    ImageView back_img;

    int pos;

    /**
     * The adapter holds this same list object, so every change here is followed by
     * notifyDataSetChanged.
     */
    public ArrayList<NotificationModel> modelArrayList;

    NotificationAdapter adapter;

    /**
     * The page most recently requested, starting at 1; it goes up before a next-page request and
     * back down when that request fails.
     */
    int page_no = 1;

    private EndlessRecyclerViewScrollListener scrollListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        activity=this;
        context=this;
        comeFrom=""+getIntent().getStringExtra("comeFrom");

        // Reset the unread notification count.
        CommonUtility.setGlobalString(this, "notification_count", "0");

        init();
    }

    private void init(){

        recylerview=(RecyclerView)findViewById(R.id.recylerview);
        error_tv=(TextView)findViewById(R.id.error_tv);

        back_img=(ImageView) findViewById(R.id.back_img);

        back_img.setOnClickListener(this);

        recylerview.setHasFixedSize(true);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recylerview.setLayoutManager(layoutmanager);

        // The list is created before the adapter so the adapter shares the exact object the
        // responses fill.
        modelArrayList=new ArrayList<>();
        adapter=new NotificationAdapter(modelArrayList,NotificationActivity.this);
        recylerview.setAdapter(adapter);

        scrollListener = new EndlessRecyclerViewScrollListener(layoutmanager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's own page argument is ignored in favour of page_no; more is asked
                // for only once the list holds at least one full page, so with a limit of 10 and 7
                // rows loaded nothing is requested.
                if (modelArrayList.size()>= Constant.lazyLoadingLimit) {
                    // Fetch the next page and append it to the list
                    page_no = page_no + 1;
                    onBindData(true);
                }
            }
        };

        recylerview.addOnScrollListener(scrollListener);

        // The first load always requests page 1, with isAppend false so an offline start shows the
        // no-internet message.
        page_no = 1;
        onBindData(false);

        recylerview.addOnItemTouchListener(new RecyclerItemClickListener(context, recylerview, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                String notification_type = ""+modelArrayList.get(position).getNotification_type();

                // Like and comment notifications both pass record_id to the detail screen through
                // Constant.feedId and open it with comeFrom "notification_list"; taps on any other
                // type do nothing.
                if (modelArrayList.get(position).getNotification_type().equalsIgnoreCase("feed_like")) {
                    Constant.feedId=modelArrayList.get(position).getRecord_id();
                    Intent yourIntent=new Intent(activity,FeedsDetailsNewActivity.class);
                    yourIntent.putExtra("comeFrom","notification_list");
                    startActivity(yourIntent);
                    overridePendingTransition(0,0);
                }
                else if (modelArrayList.get(position).getNotification_type().equalsIgnoreCase("feed_comment")) {
                    Constant.feedId=modelArrayList.get(position).getRecord_id();
                    Intent yourIntent=new Intent(activity,FeedsDetailsNewActivity.class);
                    yourIntent.putExtra("comeFrom","notification_list");
                    startActivity(yourIntent);
                    overridePendingTransition(0,0);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

    }

    /**
     * isAppend is true only for pages after the first; it decides how an offline call is handled
     * and is also passed on with the request.
     */
    public void onBindData(boolean isAppend){
        if (Constant.isNetworkAvailable(context)){

            urlParameter = new HashMap<String, String>();
            urlParameter.put("user_id",""+CommonUtility.getGlobalString(context,"user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(this,"mobile_auth_token"));
            // Page and limit are sent as text, for example page "2" and the lazyLoadingLimit
            // value.
            urlParameter.put("page",""+page_no);
            urlParameter.put("limit",""+Constant.lazyLoadingLimit);

            vollyApiActivity=null;
            vollyApiActivity=new VollyApiActivity(NotificationActivity.this,NotificationActivity.this,urlParameter,"notification_list",19,isAppend);
        }
        else {
            Toast.makeText(context,"Internet connection is not available.",Toast.LENGTH_SHORT).show();

            if (isAppend) {
                // The loaded rows stay, and the next scroll to the end asks for this page again.
                page_no = page_no - 1;
                scrollListener.loading = true;
            } else {
                // Offline on the first load hides the list and shows the no-internet image and
                // text.
                error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pco_wifi, 0, 0);
                error_tv.setVisibility(View.VISIBLE);
                error_tv.setText("Internet is not connected");
                recylerview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.back_img:

                // The back icon goes through onBackPressed, so it follows the same comeFrom rule
                // as the system back key.
                onBackPressed();

                break;
            
        }
    }

    @Override
    public void getSuccessResponce(JSONObject jsonObject, int responceNumber) {
        try{

            JSONObject jsonObject_data = jsonObject.optJSONObject("data");
            String status = jsonObject_data.optString("status");
            String msg = jsonObject_data.optString("msg");

            if (responceNumber == 19) {

                if (status.equalsIgnoreCase("1")) {
                    JSONArray array = jsonObject_data.optJSONArray("notification_list");

                    // Page 1 replaces the rows; any later page appends to them.
                    if (page_no == 1) {
                        modelArrayList.clear();
                    }

                    // A full page, such as 10 rows with a limit of 10, sets the flag to true, as
                    // the retry paths do; a shorter page or a missing array sets it to false.
                    if (array != null && array.length() >= Constant.lazyLoadingLimit) {
                        scrollListener.loading = true;
                    } else {
                        scrollListener.loading = false;
                    }

                    // The null check sits in the loop condition, so a missing array adds no rows
                    // without throwing.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject notificationObject = array.optJSONObject(i);
                        NotificationModel model = new NotificationModel();
                        model.setId("" + notificationObject.optString("notification_id"));
                        model.setNotification_user_id("" + notificationObject.optString("user_id"));
                        model.setTitle("" + notificationObject.optString("notification_title"));
                        model.setMessage("" + notificationObject.optString("notification_description"));
                        model.setDate("" + notificationObject.optString("creation_datetime"));
                        model.setNotification_type("" + notificationObject.optString("notification_type"));
                        model.setRecord_id("" + notificationObject.optString("record_id"));
                        String date_time = notificationObject.optString("creation_datetime");
                        // The raw creation time set above is replaced by its MMM dd, yyyy form; an
                        // empty time stays "".
                        model.setDate("" + (date_time != null && !date_time.equalsIgnoreCase("") ? CommonUtility.convertDateFormat(date_time, "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy") : ""));

                        modelArrayList.add(model);
                    }

                    // Visibility follows the total list, not the page just received, so a short
                    // last page never hides rows already shown.
                    if (modelArrayList != null && modelArrayList.size() > 0) {
                        error_tv.setVisibility(View.GONE);
                        recylerview.setVisibility(View.VISIBLE);
                    } else {
                        error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pco_notification, 0, 0);
                        error_tv.setVisibility(View.VISIBLE);
                        error_tv.setText("Notification list is empty");
                        recylerview.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                } else if (jsonObject_data.optString("status").equalsIgnoreCase("4")) {
                    Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                    CommonUtility.setGlobalString(context, "user_id", "");
                    CommonUtility.clear(context);
                    Intent intent_logout = new Intent(context, LoginActivity.class);
                    intent_logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent_logout);
                    finish();

                } else {

                    // Other statuses show the empty message only when no rows are loaded; rows
                    // already shown stay.
                    if (modelArrayList != null && modelArrayList.size() <= 0) {
                        error_tv.setVisibility(View.VISIBLE);
                        error_tv.setText("Notification list is empty");
                        recylerview.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A failed first page changes nothing, so page_no stays at 1 and the views keep their state.
     */
    @Override
    public void getErrorResponce(String errorMessage, int responceNumber) {
        // A failed next page is given back, so the next scroll to the end asks for it again.
        if (responceNumber == 19 && page_no > 1) {
            page_no = page_no - 1;
            scrollListener.loading = true;
        }
    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int responceNumber) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unless comeFrom is "notification" in any letter case, including the "null" text of a missing
     * extra, finish is called before the default back handling; both paths end in
     * super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (comeFrom==null || !comeFrom.equalsIgnoreCase("notification")){
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unread count is reset again when the screen goes away, as it was in onCreate.
        CommonUtility.setGlobalString(this, "notification_count", "0");
    }
}
