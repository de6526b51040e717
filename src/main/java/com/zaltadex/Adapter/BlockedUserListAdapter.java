/*
 * Binds each BlockedUserListModel to a row_blocked_user_item row with the user's picture, name and
 * title, and hands every tap back through the one RecyclerInterface as the row's position plus an
 * action string. The adapter reads the list by reference and never changes it, so the caller edits
 * the list and then notifies the adapter. The action strings are the only way the receiver can
 * tell the two taps apart.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Bean.BlockedUserListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Blocked users. Each row has two actions: the unblock control reports "unblocked", a tap on
 * the rest of the row reports "details".
 */
public class BlockedUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Read on every bind and by getItemCount; entries are never added or removed here.
     */
    ArrayList<BlockedUserListModel> list;
    RecyclerInterface recyclerInterface;

    public BlockedUserListAdapter(Context context, ArrayList<BlockedUserListModel> list, RecyclerInterface recyclerInterface) {
        this.context = context;
        this.list = list;
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_blocked_user_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;
        recycleViewHolder.name_tv.setText(list.get(position).getName());
        // The image value must not be null, because the next check calls equalsIgnoreCase on it.
        recycleViewHolder.title_tv.setText(list.get(position).getTitle());

        // The image value is the server's relative path, so the server address goes in front.
        if (list.get(position).getImage().equalsIgnoreCase("")) {
            // Rows are recycled, so a download still running for the row's previous user is
            // cancelled; without this it could land after the placeholder is set.
            Picasso.with(context).cancelRequest(recycleViewHolder.profile_pic_iv);
            recycleViewHolder.profile_pic_iv.setImageResource(R.mipmap.pco_profile);
        } else {
            // Spaces become %20 before the server address is put in front, for example "uploads/my
            // pic.jpg" loads BASE_URL + "uploads/my%20pic.jpg". The picture is cropped to 400 by
            // 400, and the default profile picture shows while loading and on error.
            Picasso.with(context).load(Constant.BASE_URL + list.get(position).getImage().replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile)
                    .resize(400, 400).centerCrop().into(recycleViewHolder.profile_pic_iv);
        }

        recycleViewHolder.unblock_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the index this row was bound at, so the receiver resolves the user from
                // the same list.
                recyclerInterface.itemClick(position, "unblocked");
            }
        });

        recycleViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerInterface.itemClick(position, "details");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so each bind only sets values.
     */
    class RecycleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        CircleImageView profile_pic_iv;
        TextView name_tv, title_tv, unblock_tv;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            profile_pic_iv = itemView.findViewById(R.id.profile_pic_iv);
            name_tv = itemView.findViewById(R.id.name_tv);
            title_tv = itemView.findViewById(R.id.title_tv);
            unblock_tv = itemView.findViewById(R.id.unblock_tv);
        }
    }
}
