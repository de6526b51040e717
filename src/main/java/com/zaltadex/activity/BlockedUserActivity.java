/*
 * Lists the users the signed-in user has blocked and lets them unblock a user or open that user's
 * profile. On creation the screen requests the list (request code 11) using the stored user id and
 * auth token, then fills the RecyclerView from the reply. An unblock tap asks for confirmation,
 * then sends a request with code 14; when it succeeds, the matching row is removed locally.
 * Replies for both codes share getSuccessResponce, which switches on the request code. A status of
 * "4" in either reply clears the stored session and restarts at the login screen.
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

import com.zaltadex.Adapter.BlockedUserListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Bean.BlockedUserListModel;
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

public class BlockedUserActivity extends SuperActivity implements View.OnClickListener, RecyclerInterface {

    ImageView back_img;
    Activity activity;
    Context context;
    /**
     * Rebuilt for each request, so a parameter map is never shared between the list and unblock
     * calls.
     */
    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;
    RecyclerView recylerview;
    TextView error_tv;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list for the adapter; rows are added by the list reply and removed by successful
     * unblocks.
     */
    ArrayList<BlockedUserListModel> blockedUserListModels = new ArrayList<>();
    private BlockedUserListAdapter blockedUserListAdapter;
    int blockUserPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_user);
        activity = this;
        context = this;

        init();
    }

    private void init() {
        back_img = findViewById(R.id.back_img);
        recylerview = findViewById(R.id.recylerview);
        error_tv = findViewById(R.id.error_tv);

        back_img.setOnClickListener(this);

        // Fixed size lets the RecyclerView skip re-measuring itself when only its rows change.
        recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recylerview.setLayoutManager(layoutManager);

        apiCall();
    }

    private void apiCall() {
        // Without a connection no request is sent; the error text shows a wifi icon above it and
        // the list is hidden.
        if (Constant.isNetworkAvailable(context)){
            urlParameter = new HashMap<>();
            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
            vollyApiActivity = null;
            // The reply is handled in getSuccessResponce under case 11.
            vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "block_user_list", 11);

        } else {
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pco_wifi, 0,0);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("Internet is not connected");
            recylerview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_img:
                Utils.hideKeyboard(activity);
                // onBackPressed is used instead of finish, so any back handling in the parent
                // class still runs.
                onBackPressed();
                break;
        }
    }

    /**
     * Every reply wraps a "data" object carrying "status" and "msg". Status "1" means success, "4"
     * means the session is no longer valid, and any other value only shows the message. Any
     * exception during parsing is printed and leaves the screen as it was.
     */
    @Override
    public void getSuccessResponce(JSONObject response, int REQCODE) {
        try{
            showLog("JSONObject"+response);
            JSONObject dataObject = response.optJSONObject("data");
            String msg = dataObject.optString("msg");
            switch (REQCODE){
                case 11: // block_user_list
                    if (dataObject.optString("status").equalsIgnoreCase("1")){
                        // getJSONArray throws if "detail" is missing; that exception lands in the
                        // catch at the end of the method.
                        JSONArray jsonArray = dataObject.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++){
                            BlockedUserListModel blockedUserListModel = new BlockedUserListModel();
                            // opt returns null for a missing key, and the string concatenation
                            // turns that null into the text "null" before checkString receives it.
                            blockedUserListModel.setId(CommonUtility.checkString(jsonArray.getJSONObject(i).opt("user_id") + ""));
                            blockedUserListModel.setName(CommonUtility.checkString(jsonArray.getJSONObject(i).opt("username") + ""));
                            blockedUserListModel.setTitle(CommonUtility.checkString(jsonArray.getJSONObject(i).opt("tagline") + ""));
                            blockedUserListModel.setImage(CommonUtility.checkString(jsonArray.getJSONObject(i).opt("profile_pic") + "") + "");
                            blockedUserListModels.add(blockedUserListModel);
                        }
                        // The adapter receives this activity as its RecyclerInterface, so row taps
                        // come back to itemClick.
                        blockedUserListAdapter = new BlockedUserListAdapter(activity, blockedUserListModels, this);
                        recylerview.setAdapter(blockedUserListAdapter);
                    } else if (dataObject.optString("status").equalsIgnoreCase("4")){
                        showToast(msg);
                        // Clears the stored user id and the rest of the shared data before going
                        // back to the login screen.
                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                        // return to this screen after logout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(msg);
                    }

                    // Runs after every status, not only success. Example: status "1" with an empty
                    // "detail" array, or status "0", both leave the list empty and show "Blocked
                    // users list is empty".
                    if (blockedUserListModels == null || blockedUserListModels.size() == 0){
                        error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_squabler, 0,0);
                        error_tv.setVisibility(View.VISIBLE);
                        error_tv.setText("Blocked users list is empty");
                        recylerview.setVisibility(View.GONE);
                    } else {
                        error_tv.setVisibility(View.GONE);
                        recylerview.setVisibility(View.VISIBLE);
                    }

                    break;

                // blockUserPosition is set, just before this runs, to the current index of the row
                // that this request unblocked.
                case 14: // add_remove_block
                    if (dataObject.optString("status").equalsIgnoreCase("1")){
                        // Removes the row that was unblocked. notifyDataSetChanged then redraws
                        // every row, not only the one that changed.
                        blockedUserListModels.remove(blockUserPosition);
                        blockedUserListAdapter.notifyDataSetChanged();
                        // Switches to the empty state once the last blocked user has been removed.
                        if (blockedUserListModels == null || blockedUserListModels.size() == 0){
                            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_squabler, 0,0);
                            error_tv.setVisibility(View.VISIBLE);
                            error_tv.setText("Blocked users list is empty");
                            recylerview.setVisibility(View.GONE);
                        }
                    } else if (dataObject.optString("status").equalsIgnoreCase("4")){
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

        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void itemClick(int pos, String type) {
        // Type strings are compared ignoring case; any type other than "unblocked" or "details" is
        // ignored.
        if (type.equalsIgnoreCase("unblocked")){
            askingDialog(pos);

        } else if (type.equalsIgnoreCase("details")) {
            Intent i = new Intent(activity, OtherUserProfileActivity.class);
            // The profile screen receives the blocked user's id under the extra key other_user_id.
            i.putExtra("other_user_id", "" + blockedUserListModels.get(pos).getId());
            startActivity(i);
            // Passing 0 for both animations turns off the transition animation.
            overridePendingTransition(0,0);
        }
    }

    /**
     * Captures the model object rather than the tapped index, so the index can be looked up again
     * when the reply arrives, even if the list has changed in the meantime.
     */
    public void askingDialog(int position) {
        final BlockedUserListModel blockedUser = blockedUserListModels.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops Back and outside taps from closing the dialog, so the user
        // must pick Unblock or Cancel.
        builder.setMessage("Are you sure, you want to unblock this user?").setCancelable(false).setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                    int id) {
                // Connectivity is checked again at confirm time, because it may have changed since
                // the screen loaded.
                NetworkConsumer networkConsumer = new NetworkConsumer(context);
                if (networkConsumer.isNetworkAvailable()){
                    urlParameter = new HashMap<>();
                    urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
                    urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
                    urlParameter.put("blocked_user_id", blockedUser.getId() + "");
                    vollyApiActivity = null;
                    // The reply arrives in getSuccessResponce with REQCODE 14, with blockUserPosition
                    // pointing at the row of this request.
                    vollyApiActivity = new VollyApiActivity(activity, new JsonResponce() {
                        public void getSuccessResponce(JSONObject response, int REQCODE) {
                            blockUserPosition = blockedUserListModels.indexOf(blockedUser);
                            BlockedUserActivity.this.getSuccessResponce(response, REQCODE);
                        }

                        // Errors go to the activity's own error handler, which is empty, so a
                        // failed unblock shows nothing to the user.
                        public void getErrorResponce(String msg, int REQCODE) {
                            BlockedUserActivity.this.getErrorResponce(msg, REQCODE);
                        }
                    }, urlParameter, "add_remove_block", 14);
                    // The dialog closes as soon as the request is issued, without waiting for the
                    // reply.
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    Toast.makeText(context, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Error replies for either request code are ignored.
     */
    @Override
    public void getErrorResponce(String msg, int REQCODE) {
    }

    @Override
    public void getFinalLogger(JSONObject response, int REQCODE) {
    }
}
