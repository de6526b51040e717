/*
 * Shows the queue from the static LiveSpeakerActivity.queueListModels, plus a player strip for one
 * user whose id, name, tagline and image are kept in the static Constant.allowed_user_* fields.
 * The strip starts hidden. init shows it only when allowed_user_id is non-empty, updateDetails
 * fills it from those fields, and hidePlayer hides it and blanks all four. The pause button and
 * the three overflow menu items do not act here. Each one reports to the host through
 * RecyclerInterface.itemClick with position 0 and a fixed action string, which the host must
 * recognize. Each public update path ends in checkCondition.
 */
package com.zaltadex.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.QueueListAdapter;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.LiveSpeakerActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONObject;

public class QueueFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    LiveSpeakerActivity liveSpeakerActivity;
    Context context;
    RecyclerInterface recyclerInterface;

    RecyclerView recylerview;
    private RecyclerView.LayoutManager layoutManager;
    private QueueListAdapter adapter;

    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;

    TextView error_tv;

    RelativeLayout player_layout;

    CircleImageView profile_pic_iv;

    TextView name_tv, title_tv;

    ImageView listner_pause_img, more_option_img;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_queue, container, false);
        liveSpeakerActivity = ((LiveSpeakerActivity) getActivity());
        activity            = liveSpeakerActivity;
        this.context        = liveSpeakerActivity;
        // The host must also implement RecyclerInterface, because every strip and menu action is
        // sent to it.
        recyclerInterface   = liveSpeakerActivity;
        init(view);
        return view;
    }

    private void init(View view) {
        error_tv = (TextView) view.findViewById(R.id.error_tv);
        recylerview = (RecyclerView) view.findViewById(R.id.recylerview);
        recylerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recylerview.setLayoutManager(layoutManager);
        recylerview.setNestedScrollingEnabled(false);
        adapter = new QueueListAdapter(activity, LiveSpeakerActivity.queueListModels, liveSpeakerActivity);
        recylerview.setAdapter(adapter);

        player_layout   = (RelativeLayout)  view.findViewById(R.id.player_layout);
        profile_pic_iv  = (CircleImageView) view.findViewById(R.id.profile_pic_iv);
        name_tv         = (TextView)        view.findViewById(R.id.name_tv);
        title_tv        = (TextView)        view.findViewById(R.id.title_tv);
        listner_pause_img  = (ImageView)       view.findViewById(R.id.listner_pause_img);
        more_option_img = (ImageView)       view.findViewById(R.id.more_option_img);
        // Hidden first. updateDetails turns the strip back on only when Constant holds a user id.
        player_layout.setVisibility(View.GONE);
        listner_pause_img.setOnClickListener(this);
        more_option_img.setOnClickListener(this);
        if(!Constant.allowed_user_id.equalsIgnoreCase("")) {
            updateDetails();
        }
        checkCondition();

    }

    /**
     * Only the adapter rebuild needs the view. checkCondition tests recylerview itself, so calling
     * this before onCreateView just returns.
     */
    public void updateList() {
        if(recylerview != null) {
            adapter = new QueueListAdapter(activity, LiveSpeakerActivity.queueListModels, liveSpeakerActivity);
            recylerview.setAdapter(adapter);
            adapter.notifyItemRangeChanged(LiveSpeakerActivity.queueListModels.size(), 1);
            recylerview.scrollToPosition(LiveSpeakerActivity.queueListModels.size() - 1);
        }
        checkCondition();
    }

    /**
     * Reads the Constant.allowed_user_* fields, so callers must set them before calling. With no
     * view yet, player_layout is null and only checkCondition runs, which then also does nothing.
     */
    public void updateDetails() {
        if(player_layout != null) {
            player_layout.setVisibility(View.VISIBLE);
            // Concatenating with "" turns a null name or tagline into the text "null" instead of
            // throwing.
            name_tv.setText("" + Constant.allowed_user_name);
            title_tv.setText("" + Constant.allowed_user_tagline);
            if (!Constant.allowed_user_image.equalsIgnoreCase("")) {
                // Spaces in the stored image path become %20 before the path is joined to the
                // host. A blank path shows the default picture instead. The 800x800 resize plus
                // centerCrop fills the square view.
                Picasso.with(context)
                        .load(Constant.BASE_URL + Constant.allowed_user_image.replaceAll(" ", "%20"))
                        .error(R.mipmap.pco_profile)
                        .placeholder(R.mipmap.pco_profile)
                        .resize(800, 800)
                        .centerCrop()
                        .into(profile_pic_iv); //this is your ImageView
            } else {
                // Cancelling first stops an earlier Picasso load from finishing into the view
                // after the default picture has been set.
                Picasso.with(context).cancelRequest(profile_pic_iv);
                profile_pic_iv.setImageResource(R.mipmap.pco_profile);
            }
        }
        checkCondition();
    }

    /**
     * A non-empty queue shows the list and hides the text. With an empty or null queue, "No queue
     * yet!" appears only if allowed_user_id is also empty. If a user is still set, neither view's
     * visibility changes.
     */
    private void checkCondition() {
        if(recylerview != null) {
            if (LiveSpeakerActivity.queueListModels != null && LiveSpeakerActivity.queueListModels.size() > 0) {
                recylerview.setVisibility(View.VISIBLE);
                error_tv.setVisibility(View.GONE);
            } else {
                if(Constant.allowed_user_id.equalsIgnoreCase("")) {
                    recylerview.setVisibility(View.GONE);
                    error_tv.setVisibility(View.VISIBLE);
                    error_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_queue, 0, 0);
                    error_tv.setText("No queue yet!");
                }
            }
        }
    }

    /**
     * The shared Constant fields are cleared only while the view exists, so calling this before
     * onCreateView leaves them set. After clearing, checkCondition can show the empty-queue text
     * when the list is also empty.
     */
    public void hidePlayer() {
        if(player_layout != null) {
            player_layout.setVisibility(View.GONE);
            Constant.allowed_user_id     = "";
            Constant.allowed_user_name   = "";
            Constant.allowed_user_tagline= "";
            Constant.allowed_user_image  = "";
        }
        checkCondition();
    }

    public void getFinalLogger(JSONObject jsonObject, int requestCode) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sends position 0 and "listner_pause" to the host, then hides the strip here without
            // clearing the Constant fields. A later updateDetails can therefore show it again.
            case R.id.listner_pause_img:
                recyclerInterface.itemClick(0, "listner_pause");
                player_layout.setVisibility(View.GONE);
                break;
            case R.id.more_option_img:
                onItemMenuButtonClick(view);
                break;
        }
    }


    /**
     * Inflates menu_overflow_popup into a popup anchored to the tapped view. setForceShowIcon
     * makes item icons appear beside their titles.
     */
    private void onItemMenuButtonClick(final View v) {

        MenuBuilder menuBuilder = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.menu_overflow_popup, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, v);
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Each handled item forwards its fixed action string with position 0 and returns
                // true to consume the selection. Any other id returns false.
                switch (item.getItemId()) {
                    case R.id.action_view_profile:
                        recyclerInterface.itemClick(0, "queue_player_view_profile"); // view profile.
                        return true;
                    case R.id.action_block_user:
                        recyclerInterface.itemClick(0, "queue_player_block_user"); // Block User.
                        return true;
                    case R.id.action_report:
                        recyclerInterface.itemClick(0, "queue_player_report"); // Report.
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });

        optionsMenu.show();
    }



}
