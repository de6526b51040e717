/*
 * Renders chat messages in RecyclerView rows, showing the current user's bubble or the other
 * user's, as chosen by getIsMyMessage for each item. Each bind writes the name, text, time and a
 * Picasso-loaded avatar, then sets the overflow icon to open a popup. The popup uses the same menu
 * resource and tag strings as ListnerMessageListAdapter, so one RecyclerInterface can handle the
 * view-profile and report choices from both adapters the same way.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Bean.MessageListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference, not copied, so getItemCount and every bind see the caller's current
     * items.
     */
    List<MessageListModel> list;
    Context context;
    int last;
    public ArrayList<MessageListModel> arraylist;
    /**
     * Gets every row action as a position and a tag string.
     */
    RecyclerInterface recyclerInterface;

    public MessageListAdapter(){ }

    /**
     * arraylist takes its own copy of the items at this moment, while list remains the caller's
     * object.
     */
    public MessageListAdapter(Context context, List<MessageListModel> list, RecyclerInterface recyclerInterface) {
        this.list = list;
        this.context = context;
        arraylist = new ArrayList<>();
        arraylist.clear();
        arraylist.addAll(list);
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and passing the
        // parent still supplies layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_item, parent, false);
        return new RecycleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Safe to cast: onCreateViewHolder creates only RecycleViewHolder.
        final RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;

        // Both layouts get an explicit visibility on every bind, since a recycled holder keeps
        // whichever bubble its previous message used.
        if (list.get(position).getIsMyMessage()) {
            recycleViewHolder.other_user_chat_layout.setVisibility(View.GONE);
            recycleViewHolder.my_chat_layout.setVisibility(View.VISIBLE);

            // The "" prefix turns each value into text, and a null value shows as the word null.
            recycleViewHolder.my_name_tv.setText("" + list.get(position).getMy_name());
            recycleViewHolder.my_msg_tv.setText("" + list.get(position).getMy_msg());
            recycleViewHolder.my_time_tv.setText("" + list.get(position).getMy_time());

            // The path has equalsIgnoreCase called on it, so null is not allowed. An empty path
            // shows the default picture.
            if (!list.get(position).getMy_profile_pic().equalsIgnoreCase("")) {
                // Example: "pics/my photo.png" loads from BASE_URL + "pics/my%20photo.png". The
                // default picture covers the loading and failure states, and the image is decoded
                // at 800x800 and centre-cropped.
                Picasso.with(context).load(Constant.BASE_URL + list.get(position).getMy_profile_pic().replaceAll(" ", "%20")).error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(800, 800).centerCrop().into(recycleViewHolder.my_profile_pic_iv);
            } else {
                // Without this cancel, a pending load for the avatar this view showed before could
                // finish later and overwrite the default picture.
                Picasso.with(context).cancelRequest(recycleViewHolder.my_profile_pic_iv);
                recycleViewHolder.my_profile_pic_iv.setImageResource(R.mipmap.pco_profile);
            }
        }else{
            recycleViewHolder.other_user_chat_layout.setVisibility(View.VISIBLE);
            recycleViewHolder.my_chat_layout.setVisibility(View.GONE);

            recycleViewHolder.other_user_name_tv.setText("" + list.get(position).getOther_user_name());
            recycleViewHolder.other_user_msg_tv.setText("" + list.get(position).getOther_user_msg());
            recycleViewHolder.other_user_time_tv.setText("" + list.get(position).getOther_user_time());

            // The other user's path must also be non-null, and empty shows the default picture.
            if (!list.get(position).getOther_user_profile_pic().equalsIgnoreCase("")) {
                Picasso.with(context).load(Constant.BASE_URL + list.get(position).getOther_user_profile_pic().replaceAll(" ", "%20")).error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(800, 800).centerCrop().into(recycleViewHolder.other_user_profile_pic_iv);
            } else {
                Picasso.with(context).cancelRequest(recycleViewHolder.other_user_profile_pic_iv);
                recycleViewHolder.other_user_profile_pic_iv.setImageResource(R.mipmap.pco_profile);
            }
        }

        // Re-set on every bind, so the listener carries the position this row had when it was last
        // bound.
        recycleViewHolder.more_option_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemMenuButtonClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows list, the caller's collection, not the copy in arraylist.
        return list.size();
    }

    /**
     * Caches both bubbles' views once per inflated row.
     */
    class RecycleViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout other_user_chat_layout;
        RelativeLayout my_chat_layout;
        CircleImageView other_user_profile_pic_iv;
        CircleImageView my_profile_pic_iv;
        TextView other_user_name_tv;
        TextView other_user_msg_tv;
        TextView other_user_time_tv;
        TextView my_name_tv;
        TextView my_msg_tv;
        TextView my_time_tv;
        ImageView more_option_img;

        public RecycleViewHolder(View view) {
            super(view);
            other_user_chat_layout = (RelativeLayout) view.findViewById(R.id.other_user_chat_layout);
            my_chat_layout = (RelativeLayout) view.findViewById(R.id.my_chat_layout);

            other_user_profile_pic_iv = (CircleImageView) view.findViewById(R.id.other_user_profile_pic_iv);
            my_profile_pic_iv = (CircleImageView) view.findViewById(R.id.my_profile_pic_iv);

            other_user_name_tv = (TextView) view.findViewById(R.id.other_user_name_tv);
            other_user_msg_tv = (TextView) view.findViewById(R.id.other_user_msg_tv);
            other_user_time_tv = (TextView) view.findViewById(R.id.other_user_time_tv);
            my_name_tv = (TextView) view.findViewById(R.id.my_name_tv);
            my_msg_tv = (TextView) view.findViewById(R.id.my_msg_tv);
            my_time_tv = (TextView) view.findViewById(R.id.my_time_tv);

            more_option_img = (ImageView) view.findViewById(R.id.more_option_img);
        }
    }

    /**
     * Creates a fresh menu and popup for each tap, anchored to the tapped icon.
     */
    private void onItemMenuButtonClick(View v, final int position) {

        MenuBuilder menuBuilder = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.menu_overflow_listner, menuBuilder);

        MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, v);
        // Makes the popup show the icons set in the menu resource.
        optionsMenu.setForceShowIcon(true);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // A handled item returns true after the callback, and unknown ids return false
                // with no callback.
                switch (item.getItemId()) {
                    case R.id.action_view_profile:
                        recyclerInterface.itemClick(position, "message_view_profile");
                        return true;
                    case R.id.action_report:
                        recyclerInterface.itemClick(position, "message_report");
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
