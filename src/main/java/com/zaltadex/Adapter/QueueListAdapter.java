/*
 * Lists queued entries with a name, a title, an avatar and an optional play button. Play taps and
 * overflow-menu choices go to the RecyclerInterface callback. Each bind sets the play button's
 * visibility from a string flag, loads the avatar with Picasso and installs both click listeners.
 * The overflow callback handles only a view-profile item, reported with the tag
 * queue_view_profile.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Bean.QueueListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class QueueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference, so the caller's list decides both the count and the bound data.
     */
    List<QueueListModel> list;
    Context context;
    int last;
    public ArrayList<QueueListModel> arraylist;
    RecyclerInterface recyclerInterface;

    public QueueListAdapter(){
    }

    /**
     * arraylist is filled with a separate copy of the items at this moment.
     */
    public QueueListAdapter(Context context, List<QueueListModel> list, RecyclerInterface recyclerInterface) {
        this.list = list;
        this.context = context;
        arraylist = new ArrayList<>();
        arraylist.clear();
        arraylist.addAll(list);
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_queue_item, parent, false);
        return new RecycleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;

        // Name and title go to setText unchanged, so null leaves the field empty.
        recycleViewHolder.name_tv.setText(list.get(position).getName());
        recycleViewHolder.title_tv.setText(list.get(position).getTitle());

        // The flag is a string: "true" in any letter case hides the button, any other value shows
        // it, and null throws. Example: "TRUE" hides it, while "false" or "" shows it.
        if (list.get(position).getIsPlayOptionHide().equalsIgnoreCase("true")) {
            recycleViewHolder.play_img.setVisibility(View.GONE);
        }else{
            // The show branch is needed because a recycled row may still have the button hidden
            // from an earlier item.
            recycleViewHolder.play_img.setVisibility(View.VISIBLE);
        }

        // A null path throws and an empty path shows the default picture. Spaces become %20, and
        // the image is decoded at 800x800 and centre-cropped.
        if (!list.get(position).getImage().equalsIgnoreCase("")) {
            Picasso.with(context).load(Constant.BASE_URL + list.get(position).getImage().replaceAll(" ", "%20")).error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(800, 800).centerCrop().into(recycleViewHolder.profile_pic_iv);
        } else {
            // Cancelling keeps a load started earlier on this recycled view from later covering
            // the default picture.
            Picasso.with(context).cancelRequest(recycleViewHolder.profile_pic_iv);
            recycleViewHolder.profile_pic_iv.setImageResource(R.mipmap.pco_profile);
        }

        recycleViewHolder.play_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GONE button receives no taps, so play is reported only for rows whose flag is
                // not "true". The position is the one the row had when bound.
                recyclerInterface.itemClick(position, "play");
            }
        });

        recycleViewHolder.more_option_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup anchored to the tapped icon, using the position the row had when
                // bound.
                onItemMenuButtonClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row.
     */
    class RecycleViewHolder extends RecyclerView.ViewHolder{
        CircleImageView profile_pic_iv;
        ImageView play_img;
        ImageView more_option_img;
        TextView name_tv;
        TextView title_tv;

        public RecycleViewHolder(View view) {
            super(view);
            profile_pic_iv = (CircleImageView) view.findViewById(R.id.profile_pic_iv);
            play_img = (ImageView) view.findViewById(R.id.play_img);
            more_option_img = (ImageView) view.findViewById(R.id.more_option_img);
            name_tv = (TextView) view.findViewById(R.id.name_tv);
            title_tv = (TextView) view.findViewById(R.id.title_tv);
        }
    }

    private void onItemMenuButtonClick(View v, final int position) {

        MenuBuilder menuBuilder = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        // Uses menu_overflow_view_profile, not the menu the message adapters use.
        inflater.inflate(R.menu.menu_overflow_view_profile, menuBuilder);

        MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, v);
        optionsMenu.setForceShowIcon(true);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Only action_view_profile is handled and returns true, and any other item returns
                // false and sends no callback.
                switch (item.getItemId()) {
                    case R.id.action_view_profile:
                        recyclerInterface.itemClick(position, "queue_view_profile");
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
