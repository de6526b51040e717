/*
 * Binds each CommentsListModel to a row_comment_item row with the author's picture, name, comment
 * text and date. A tap on the whole row goes back through RecyclerInterface as its position. The
 * list is read by reference and never changed, so new comments show only after the caller adds
 * them and notifies the adapter.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Bean.CommentsListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Comments of a feed: author picture, name, date and text. A tap on a row reports "details", and
 * the caller opens the author's profile.
 */
public class CommentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<CommentsListModel> list;
    RecyclerInterface recyclerInterface;

    public CommentsListAdapter(Context context, ArrayList<CommentsListModel> list, RecyclerInterface recyclerInterface) {
        this.context = context;
        this.list = list;
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;
        recycleViewHolder.name_tv.setText(list.get(position).getName());
        recycleViewHolder.comment_tv.setText(list.get(position).getComment());
        // The date text is shown exactly as it arrives, with no parsing or formatting here.
        recycleViewHolder.date_tv.setText(list.get(position).getDate());

        // The image value is a full URL (host added by the caller).
        if (list.get(position).getImage().equalsIgnoreCase("")) {
            // The row may be recycled from another comment, so its pending picture load is
            // cancelled before the default picture is set.
            Picasso.with(context).cancelRequest(recycleViewHolder.profile_pic_iv);
            recycleViewHolder.profile_pic_iv.setImageResource(R.mipmap.pco_profile);
        } else {
            // Unlike the blocked list, nothing is put in front of the value. Spaces are encoded
            // first, for example ".../a b.png" loads ".../a%20b.png". The picture is cropped to
            // 400 by 400, with the default profile picture as placeholder and error image.
            Picasso.with(context).load(list.get(position).getImage().replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile)
                    .resize(400, 400).centerCrop().into(recycleViewHolder.profile_pic_iv);
        }

        // The listener is on rootView, so any tap in the row that an inner view does not take
        // reports "details".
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
     * Finds the row's views once per inflated row; each bind only updates them.
     */
    class RecycleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        CircleImageView profile_pic_iv;
        TextView name_tv, comment_tv, date_tv;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            profile_pic_iv = itemView.findViewById(R.id.profile_pic_iv);
            name_tv = itemView.findViewById(R.id.name_tv);
            comment_tv = itemView.findViewById(R.id.comment_tv);
            date_tv = itemView.findViewById(R.id.date_tv);
        }
    }
}
