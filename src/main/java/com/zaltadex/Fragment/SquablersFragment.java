/*
 * Lists the entries of the static LiveSpeakerActivity.squablersListModels, using the same view
 * setup and empty-state switch as the message list, and handles server replies in getFinalLogger.
 * The host must be a LiveSpeakerActivity, since onCreateView casts it. updateList only attaches a
 * new adapter and rechecks visibility. getFinalLogger reads the reply's "data" object and acts
 * only for request code 2. Status "4" shows the message, clears stored user data and opens
 * LoginActivity as a fresh task. Other statuses except "1" only show the message.
 */
package com.zaltadex.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.SquablersListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Interface.JsonResponce;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.activity.LiveSpeakerActivity;
import com.zaltadex.activity.LoginActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class SquablersFragment extends Fragment implements View.OnClickListener, JsonResponce {

    Activity activity;
    LiveSpeakerActivity liveSpeakerActivity;
    Context context;

    RecyclerView recylerview;
    private RecyclerView.LayoutManager layoutManager;
    private SquablersListAdapter adapter;

    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;

    TextView error_tv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_squablers, container, false);
        // Throws ClassCastException when attached to any other activity.
        liveSpeakerActivity = ((LiveSpeakerActivity) getActivity());
        activity = liveSpeakerActivity;
        this.context = liveSpeakerActivity;
        init(view);
        return view;
    }

    private void init(View view) {
        error_tv = (TextView) view.findViewById(R.id.error_tv);
        recylerview = (RecyclerView) view.findViewById(R.id.recylerview);
        recylerview.setHasFixedSize(true);
        layoutManager     = new LinearLayoutManager(activity);
        recylerview.setLayoutManager(layoutManager);
        recylerview.setNestedScrollingEnabled(false);
        adapter = new SquablersListAdapter(activity, LiveSpeakerActivity.squablersListModels, liveSpeakerActivity);
        recylerview.setAdapter(adapter);

        checkCondition();
    }

    /**
     * Does nothing until onCreateView has set recylerview. Unlike the message and queue lists, it
     * does not scroll to the last entry.
     */
    public void updateList() {
        if (recylerview != null) {
            adapter = new SquablersListAdapter(activity, LiveSpeakerActivity.squablersListModels, liveSpeakerActivity);
            recylerview.setAdapter(adapter);
            checkCondition();
        }
    }

    /**
     * Null and empty lists both hide the list and show "No squablers yet!" with the squabler image
     * above the text.
     */
    private void checkCondition() {
        if (LiveSpeakerActivity.squablersListModels != null && LiveSpeakerActivity.squablersListModels.size() > 0) {
            recylerview.setVisibility(View.VISIBLE);
            error_tv.setVisibility(View.GONE);
        } else {
            recylerview.setVisibility(View.GONE);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_squabler, 0, 0);
            error_tv.setText("No squablers yet!");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void getSuccessResponce(JSONObject response, int requestCode) {

    }

    @Override
    public void getErrorResponce(String volleyError, int requestCode) {

    }

    public void getFinalLogger(JSONObject jsonObject, int requestCode) {
        // All of the handling sits in one try block, so any exception is printed and the reply is
        // otherwise ignored.
        try {
            Log.v("devlog", "JSONObject" + jsonObject);
            JSONObject object = jsonObject.optJSONObject("data");
            // optString returns "" for a missing key, so a reply without "msg" shows an empty
            // toast.
            String msg = object.optString("msg");
            // Status is compared without case. "1" does nothing, "4" leads to login, and every
            // other value only shows msg.
            if (requestCode == 2) {
                if (object.optString("status").equalsIgnoreCase("1")) {

                } else if (object.optString("status").equalsIgnoreCase("4")) {
                    Toast.makeText( context, "" + msg, Toast.LENGTH_SHORT).show();
                    // user_id is blanked in the stored values before CommonUtility.clear runs, and
                    // both use the same context.
                    CommonUtility.setGlobalString(context, "user_id", "");
                    CommonUtility.clear(context);
                    Intent intent = new Intent( context, LoginActivity.class );
                    // NEW_TASK together with CLEAR_TASK removes the current task's activities
                    // before LoginActivity starts, so Back cannot return here. finish() then
                    // closes the host as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
