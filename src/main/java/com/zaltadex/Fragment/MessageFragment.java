/*
 * Shows the shared, static LiveSpeakerActivity.messageListModels in a vertical RecyclerView, or an
 * empty-state text with an image when that list is null or empty. onCreateView casts the host to
 * LiveSpeakerActivity, and init wires the list once. updateList rebuilds the adapter whenever the
 * host calls it after changing the list. Both paths scroll to the last entry and end in
 * checkCondition, which switches between the list and the empty-state text.
 */
package com.zaltadex.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.MessageListAdapter;
import com.zaltadex.R;
import com.zaltadex.activity.LiveSpeakerActivity;

import org.json.JSONObject;

public class MessageFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    LiveSpeakerActivity liveSpeakerActivity;
    Context context;

    RecyclerView recylerview;
    private RecyclerView.LayoutManager layoutManager;
    private MessageListAdapter adapter;

    TextView error_tv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // The cast throws ClassCastException if the host is any other activity. The same object is
        // then used as activity, context and adapter callback.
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
        // Nested scrolling is turned off so an enclosing scrolling parent handles the scroll
        // gestures.
        recylerview.setNestedScrollingEnabled(false);
        adapter = new MessageListAdapter(activity, LiveSpeakerActivity.messageListModels, liveSpeakerActivity);
        recylerview.setAdapter(adapter);
        adapter.notifyItemRangeChanged(LiveSpeakerActivity.messageListModels.size(), 1);
        // Jumps to index size-1. For example, five messages scroll to position 4, the last item.
        recylerview.scrollToPosition(LiveSpeakerActivity.messageListModels.size()-1);
        checkCondition();
    }

    /**
     * A fresh adapter over the same static list makes RecyclerView bind every row again. Before
     * onCreateView has run, recylerview is null and the call does nothing.
     */
    public void updateList() {
        if (recylerview != null) {
            adapter = new MessageListAdapter(activity, LiveSpeakerActivity.messageListModels, liveSpeakerActivity);
            recylerview.setAdapter(adapter);
            adapter.notifyItemRangeChanged(LiveSpeakerActivity.messageListModels.size(), 1);
            recylerview.scrollToPosition(LiveSpeakerActivity.messageListModels.size()-1);
            checkCondition();
        }
    }

    /**
     * Null and empty are handled the same way. Both hide the list and show "No message yet!" with
     * the no-message image drawn above the text.
     */
    private void checkCondition() {
        if (LiveSpeakerActivity.messageListModels != null && LiveSpeakerActivity.messageListModels.size() > 0) {
            recylerview.setVisibility(View.VISIBLE);
            error_tv.setVisibility(View.GONE);
        } else {
            recylerview.setVisibility(View.GONE);
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_message, 0, 0);
            error_tv.setText("No message yet!");
        }
    }

    public void getFinalLogger(JSONObject jsonObject, int requestCode) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

}
