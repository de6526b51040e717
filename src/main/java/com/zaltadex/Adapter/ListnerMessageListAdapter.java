/*
 * Binds a list of chat messages to RecyclerView rows. Each row layout holds two bubbles, and only
 * the one matching the message's sender is shown. Binding fills in the text and starts a Picasso
 * load for the avatar. Tapping a row's overflow icon opens a popup menu, and the chosen action
 * goes back through the RecyclerInterface callback as the row position plus a tag string.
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

import com.zaltadex.Bean.ListnerMessageListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ListnerMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference, not copied: getItemCount and every bind read it, so the caller's later
     * edits show once the caller notifies the adapter.
     */
    List<ListnerMessageListModel> list;
    Context context;
    int last;
    public ArrayList<ListnerMessageListModel> arraylist;
    /**
     * Receives every action from the rows, always as the row position plus a tag naming the
     * action.
     */
    RecyclerInterface recyclerInterface;

    public ListnerMessageListAdapter(){ }

    /**
     * arraylist gets its own copy of the items as they are now, while list stays the caller's
     * object.
     */
    public ListnerMessageListAdapter(Context context, List<ListnerMessageListModel> list, RecyclerInterface recyclerInterface) {
        this.list = list;
        this.context = context;
        arraylist = new ArrayList<>();
        arraylist.clear();
        arraylist.addAll(list);
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_listnerr_message_item, parent, false);
        return new RecycleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns RecycleViewHolder.
        final RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;

        // Both branches set both layouts' visibility because a recycled holder may still show the
        // bubble of the message it last held; setting only one could leave both bubbles visible.
        if (list.get(position).getIsMyMessage()) {
            recycleViewHolder.other_user_chat_layout.setVisibility(View.GONE);
            recycleViewHolder.my_chat_layout.setVisibility(View.VISIBLE);

            // Prefixing "" turns the value into text, so a null field shows as the word null
            // instead of throwing.
            recycleViewHolder.my_name_tv.setText("" + list.get(position).getMy_name());
            recycleViewHolder.my_msg_tv.setText("" + list.get(position).getMy_msg());
            recycleViewHolder.my_time_tv.setText("" + list.get(position).getMy_time());

            // equalsIgnoreCase is called on the path, so it must not be null. An empty path shows
            // the default picture.
            if (!list.get(position).getMy_profile_pic().equalsIgnoreCase("")) {
                // Example: a stored path "uploads/a b.jpg" becomes BASE_URL + "uploads/a%20b.jpg".
                // The default picture shows while loading and on failure, and the image is decoded
                // at 800x800 and centre-cropped.
                Picasso.with(context).load(Constant.BASE_URL + list.get(position).getMy_profile_pic().replaceAll(" ", "%20")).error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(800, 800).centerCrop().into(recycleViewHolder.my_profile_pic_iv);
            } else {
                // Cancelling matters on recycled rows: a load still pending from an earlier bind
                // could otherwise finish later and replace the default picture with another
                // avatar.
                Picasso.with(context).cancelRequest(recycleViewHolder.my_profile_pic_iv);
                recycleViewHolder.my_profile_pic_iv.setImageResource(R.mipmap.pco_profile);
            }
        }else{
            recycleViewHolder.other_user_chat_layout.setVisibility(View.VISIBLE);
            recycleViewHolder.my_chat_layout.setVisibility(View.GONE);

            recycleViewHolder.other_user_name_tv.setText("" + list.get(position).getOther_user_name());
            recycleViewHolder.other_user_msg_tv.setText("" + list.get(position).getOther_user_msg());
            recycleViewHolder.other_user_time_tv.setText("" + list.get(position).getOther_user_time());

            // Same rule as the own-message branch: the other user's path must be non-null, and
            // empty means the default picture.
            if (!list.get(position).getOther_user_profile_pic().equalsIgnoreCase("")) {
                Picasso.with(context).load(Constant.BASE_URL + list.get(position).getOther_user_profile_pic().replaceAll(" ", "%20")).error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(800, 800).centerCrop().into(recycleViewHolder.other_user_profile_pic_iv);
            } else {
                Picasso.with(context).cancelRequest(recycleViewHolder.other_user_profile_pic_iv);
                recycleViewHolder.other_user_profile_pic_iv.setImageResource(R.mipmap.pco_profile);
            }
        }

        // A new listener replaces the old one on each bind, and the position it passes is the one
        // this row had when bound.
        recycleViewHolder.more_option_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemMenuButtonClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds both bubbles' views, found once per inflated row so that binding does not search the
     * view tree again.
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
     * Builds the menu and popup anew on each tap, and nothing is kept between taps.
     */
    private void onItemMenuButtonClick(View v, final int position) {

        MenuBuilder menuBuilder = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.menu_overflow_listner, menuBuilder);

        MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, v);
        // Forcing icons makes the popup show the icons set in the menu resource.
        optionsMenu.setForceShowIcon(true);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Returning true marks the item handled, and any other item id returns false and
                // sends no callback.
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
