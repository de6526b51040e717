/*
 * Shows the signed-in user's subscribers in a RecyclerView and lets them unsubscribe a row after
 * confirming. The list is requested once, when the activity is created, with request code 22; an
 * unsubscribe request uses code 13. Both replies go through getSuccessResponce, which branches on
 * the code and on the reply's status field. modelArrayList is shared by the adapter, the click
 * handlers and both reply branches. An unsubscribe reply passes through a wrapper that sets
 * unsub_position before the shared handler removes that row.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.SubscribersListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.SubscribersListModel;
import com.zaltadex.Interface.JsonResponce;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.NetworkConsumer;
import com.zaltadex.network.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribersListActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface {
    Activity activity;
    Context context;
    /**
     * Holds the rows shown by the adapter. Code-22 replies append to it and code-13 replies remove
     * from it; itemClick positions index into it.
     */
    ArrayList<SubscribersListModel> modelArrayList = new ArrayList<>();
    VollyApiActivity   vollyApiActivity;
    /**
     * Rebuilt for each request, so it only ever holds the parameters of the most recent call.
     */
    HashMap<String, String> urlParameter;
    TextView error_tv;
    private RecyclerView.LayoutManager layoutManager;
    private SubscribersListAdapter adapter;
    RecyclerView recylerview;
    ImageView back_img;
    /**
     * Index in modelArrayList of the row whose unsubscribe reply is being handled; -1 means none.
     */
    int unsub_position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribers_list);
        activity = this;
        context = this;
        init();
    }

    private void init() {
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        recylerview = (RecyclerView) findViewById(R.id.recylerview);
        error_tv = (TextView) findViewById(R.id.error_tv);
        // Tells the RecyclerView that changes to its contents never change its own size, so it can
        // skip a full relayout when the data changes.
        recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recylerview.setLayoutManager(layoutManager);
        apiCall();
    }

    /**
     * Runs only once, from init. Offline, it shows the no-connection message in place of the list
     * and sends no request.
     */
    private void apiCall() {
        if (Constant.isNetworkAvailable(context)) {
            urlParameter = new HashMap<>();
            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
            urlParameter.put("type", "subscribers_list");
            vollyApiActivity = null;
            // Passes this activity as the callback, so the reply comes back to getSuccessResponce
            // with requestcode 22.
            vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "users_list", 22);
        }
        else {
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pco_wifi, 0, 0);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("Internet is not connected");
            recylerview.setVisibility(View.GONE);
        }
    }

    /**
     * Handles replies for both request codes. Every outcome, including an exception, ends in the
     * finally block, which shows either the list or the empty-list message depending on whether
     * modelArrayList has rows.
     */
    @Override
    public void getSuccessResponce(JSONObject response, int requestcode) {
        try
        {
            showLog("JSONObject" + response);
            SubscribersListModel subscribersListModel;
            JSONObject dataObject;
            // If the reply has no "data" object, this is null and the next line throws. The catch
            // only prints it, and the finally block still updates the views.
            dataObject = response.optJSONObject("data");
            String msg = dataObject.optString("msg");
            switch (requestcode) {
                case 22:
                    if (dataObject.optString("status").equalsIgnoreCase("1")) {
                        // getJSONArray throws when "details" is missing, so no rows are added in
                        // that case.
                        JSONArray userArray = dataObject.getJSONArray("details");
                        for (int i = 0; i < userArray.length(); i++) {
                            subscribersListModel = new SubscribersListModel();
                            // opt returns null for a missing key, and the string concatenation
                            // turns it into the text "null" before checkString receives it.
                            subscribersListModel.setId(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("user_id")));
                            subscribersListModel.setName(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("username")));
                            subscribersListModel.setTitle(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("tagline")));
                            subscribersListModel.setImage(CommonUtility.checkString("" + userArray.getJSONObject(i).opt("profile_pic")));
                            // Rows are appended and never cleared first, which is safe here only
                            // because the list is requested once.
                            modelArrayList.add(subscribersListModel);
                        }
                        // A new adapter over the same list replaces the old one instead of
                        // notifying it of the change.
                        adapter = new SubscribersListAdapter(activity, modelArrayList, this);
                        recylerview.setAdapter(adapter);
                    }
                    else if (dataObject.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                        // Status "4" clears the stored user id and all stored values, then
                        // restarts at LoginActivity.
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK makes LoginActivity the root of a
                        // fresh task, so Back cannot return to this screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();

                    } else {
                        // Any other status, such as a failure, only shows the server's message as
                        // a toast; the list is left unchanged.
                        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
            }
                    break;
                case 13:
                    if (dataObject.optString("status").equalsIgnoreCase("1")) {
                        // Guards against a code-13 reply whose row is no longer listed; the position
                        // is reset so a later reply cannot remove a second row.
                        if (unsub_position!=-1) {
                            modelArrayList.remove(unsub_position);
                            unsub_position=-1;
                        }
                        // The adapter is rebuilt after the removal so the RecyclerView redraws
                        // without the removed row.
                        adapter = new SubscribersListAdapter(activity, modelArrayList, this);
                        recylerview.setAdapter(adapter);
                        if (modelArrayList == null || modelArrayList.size() == 0) {
                            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_squabler, 0, 0);
                            error_tv.setVisibility(View.VISIBLE);
                            error_tv.setText("Subscribers list is empty");
                            recylerview.setVisibility(View.GONE);
                        }

                    }
                        else if (dataObject.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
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
            // Any reply or exception can leave the list empty, so the visibility of the list and
            // the message is decided here, after every path.
            if (modelArrayList == null || modelArrayList.size() == 0) {
                error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_squabler, 0, 0);
                error_tv.setVisibility(View.VISIBLE);
                error_tv.setText("Subscribers list is empty");
                recylerview.setVisibility(View.GONE);
            }
            else {
                error_tv.setVisibility(View.GONE);
                recylerview.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Error replies change nothing on screen, including the unsubscribe errors forwarded here by
     * the wrapper in askingDialog.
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
     * Type "unsuscribed" asks for confirmation before unsubscribing; type "details" opens that
     * user's profile. Any other type is ignored.
     */
    @Override
    public void itemClick(int position, String type) {
        if (type.equalsIgnoreCase("unsuscribed")) {
            askingDialog(position);
        } else if (type.equalsIgnoreCase("details")) {
            Intent intent_details = new Intent(activity, OtherUserProfileActivity.class);
            intent_details.putExtra("other_user_id", "" + modelArrayList.get(position).getId());
            startActivity(intent_details);
            // Passing 0 for both animations opens the profile without a transition.
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Captures the row's model object rather than its position, so the unsubscribe still targets
     * the same user if other rows are removed while the request is pending.
     */
    public void askingDialog(final int position) {
        final SubscribersListModel subscriber = modelArrayList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, Back or a touch outside it does not close it; the
        // user must pick a button.
        builder.setMessage("Are you sure, you want to unsubscribe this user?")
                .setCancelable(false)

                .setPositiveButton("Unsubscribe", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        NetworkConsumer nc = new NetworkConsumer(context);
                        if (nc.isNetworkAvailable()) {
                            urlParameter = new HashMap<>();
                            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
                            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
                            // The id is read from the captured model, not from modelArrayList at
                            // the old position.
                            urlParameter.put("subscribed_user_id", "" + subscriber.getId());
                            vollyApiActivity = null;
                            // unsub_position is set to this request's row just before its reply is handled.
                            vollyApiActivity = new VollyApiActivity(activity, new JsonResponce() {
                                public void getSuccessResponce(JSONObject response, int requestcode) {
                                    // The index is looked up when the reply arrives. For example,
                                    // with rows [A, B, C], the user confirms unsubscribing B at
                                    // position 1; if A's earlier reply removes A first, indexOf(B)
                                    // is 0 and B is the row removed. If B is no longer in the
                                    // list, indexOf returns -1 and no row is removed.
                                    unsub_position = modelArrayList.indexOf(subscriber);
                                    SubscribersListActivity.this.getSuccessResponce(response, requestcode);
                                }

                                public void getErrorResponce(String response, int requestCode) {
                                    SubscribersListActivity.this.getErrorResponce(response, requestCode);
                                }
                            }, urlParameter, "add_remove_subscribe", 13);


                            // The dialog closes as soon as the request is sent, without waiting
                            // for the reply.
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(context,"Internet connection is not available.",Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
