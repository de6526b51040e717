/*
 * Shows the users the signed-in user is subscribed to, as a list that opens a profile when tapped.
 * An empty adapter is attached first, so the RecyclerView has an adapter before any data arrives.
 * A single "users_list" request with code 22 then fills modelArrayList. The reply handler rebuilds
 * the adapter and, in its finally block, switches between the list and an empty or error message.
 * Unlike the subscribers screen, there is no way to remove a row.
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

import com.zaltadex.Adapter.SubscriptionsListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.SubscriptionsListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionsListActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface {
    Activity activity;
    Context context;
    /**
     * The same list object is given to each adapter, so rows parsed from the reply are the rows
     * the adapter shows.
     */
    ArrayList<SubscriptionsListModel> modelArrayList = new ArrayList<>();
    VollyApiActivity   vollyApiActivity;
    HashMap<String, String> urlParameter;
    TextView error_tv;
    private RecyclerView.LayoutManager layoutManager;
    private SubscriptionsListAdapter subscriptionsListAdapter;
    RecyclerView recylerview;
    ImageView back_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions_list);
        activity = this;
        context = this;
        init();

    }

    private void init() {
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        recylerview = (RecyclerView) findViewById(R.id.recylerview);
        error_tv = (TextView) findViewById(R.id.error_tv);
        recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recylerview.setLayoutManager(layoutManager);
        // The adapter is attached before the request, so the RecyclerView starts out showing an
        // empty list rather than having no adapter.
        subscriptionsListAdapter = new SubscriptionsListAdapter(activity, modelArrayList, this);
        recylerview.setAdapter(subscriptionsListAdapter);
        apiCall();
    }

    private void apiCall() {
        if (Constant.isNetworkAvailable(context)) {
            urlParameter = new HashMap<>();
            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
            // The only difference from the subscribers request is the "type" value, which selects
            // the subscribed_list on the same endpoint.
            urlParameter.put("type", "subscribed_list");
            vollyApiActivity = null;
            vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "users_list", 22);
        } else {
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pco_wifi, 0, 0);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("Internet is not connected");
            recylerview.setVisibility(View.GONE);
        }
    }

    /**
     * Only code 22 is handled, and any other code falls through the switch. In every case the
     * finally block decides whether the list or the empty message is visible.
     */
    @Override
    public void getSuccessResponce(JSONObject response, int requestcode) {
        try
        {
            showLog("JSONObject" + response);
            SubscriptionsListModel subscriptionsListModel;
            JSONObject dataObject;
            // A reply without "data" makes dataObject null, and the next line throws. The catch
            // prints the exception and the finally block still updates the views.
            dataObject = response.optJSONObject("data");
            String msg = dataObject.optString("msg");
            switch (requestcode) {
                case 22:
                    if (dataObject.optString("status").equalsIgnoreCase("1")) {
                        JSONArray userArray = dataObject.getJSONArray("details");
                        for (int i = 0; i < userArray.length(); i++) {
                            subscriptionsListModel = new SubscriptionsListModel();
                            // A missing key becomes the text "null" through the string
                            // concatenation before checkString sees it.
                            subscriptionsListModel.setId(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("user_id")));
                            subscriptionsListModel.setName(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("username")));
                            subscriptionsListModel.setTitle(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("tagline")));
                            subscriptionsListModel.setImage(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("profile_pic")));
                            modelArrayList.add(subscriptionsListModel);
                        }
                        // The adapter is replaced rather than notified, which makes the
                        // RecyclerView pick up the newly appended rows.
                        subscriptionsListAdapter = new SubscriptionsListAdapter(activity, modelArrayList, this);
                        recylerview.setAdapter(subscriptionsListAdapter);
                    }
                    else if (dataObject.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        // Status "4" wipes the stored user id and all stored values and restarts
                        // at LoginActivity as a new task root.
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();

                    } else {
                        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
              }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs after an exception or a status other than "1". An empty list
            // therefore always ends with the empty message shown and the list hidden.
            if (modelArrayList == null || modelArrayList.size() == 0) {
                error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_squabler, 0, 0);
                error_tv.setVisibility(View.VISIBLE);
                error_tv.setText("Subscriptions list is empty");
                recylerview.setVisibility(View.GONE);
            }
            else {
                error_tv.setVisibility(View.GONE);
                recylerview.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Error replies leave the screen as it is.
     */
    @Override
    public void getErrorResponce(String response, int requestCode) {

    }

    @Override
    public void getFinalLogger(JSONObject log, int requestCode) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(activity);
                onBackPressed();
                break;
        }
    }

    /**
     * Only the "details" type is handled; any other type does nothing. The id is taken from
     * modelArrayList at the clicked position.
     */
    @Override
    public void itemClick(int position, String type) {
        if (type.equalsIgnoreCase("details")) {
            Intent intent_details = new Intent(activity, OtherUserProfileActivity.class);
            intent_details.putExtra("other_user_id", "" + modelArrayList.get(position).getId());
            startActivity(intent_details);
            overridePendingTransition(0, 0);
        }
    }

}
