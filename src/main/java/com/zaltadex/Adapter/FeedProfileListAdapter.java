/*
 * Shows each FeedHomeListModel of a profile as a row_feed_profile_item cell with its picture and
 * title, and reports taps through RecyclerInterface as the cell's position. It uses the same model
 * as the home feed but ignores its type, likes and ad, so every entry becomes a plain cell. The
 * list is read by reference and never changed.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Bean.FeedHomeListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A profile's feeds as grid cells: the feed's picture and title. A tap reports "details".
 */
public class FeedProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<FeedHomeListModel> list;
    RecyclerInterface recyclerInterface;

    public FeedProfileListAdapter(Context context, ArrayList<FeedHomeListModel> list, RecyclerInterface recyclerInterface) {
        this.context = context;
        this.list = list;
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_profile_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;
        // The title is the only text in the cell; the author and the counts are not shown here.
        recycleViewHolder.title_tv.setText(list.get(position).getTitle());

        // The image value is a full URL. An empty one shows the placeholder, so a reused cell does
        // not keep another feed's picture.
        if (list.get(position).getImage().equalsIgnoreCase("")) {
            // Cancelling the pending load matters because the grid reuses cells; a late picture
            // would otherwise replace the square placeholder.
            Picasso.with(context).cancelRequest(recycleViewHolder.feed_img);
            recycleViewHolder.feed_img.setImageResource(R.mipmap.defalt_banner_img_square);
        } else {
            // Spaces are encoded as %20, for example ".../my feed.jpg" loads ".../my%20feed.jpg".
            // The picture is cropped to a 400 by 400 square, with the square banner placeholder
            // used while loading and on error.
            Picasso.with(context).load(list.get(position).getImage().replaceAll(" ", "%20"))
                    .error(R.mipmap.defalt_banner_img_square).placeholder(R.mipmap.defalt_banner_img_square)
                    .resize(400, 400).centerCrop().into(recycleViewHolder.feed_img);
        }

        // The listener is on rootView, so a tap anywhere in the cell reports the same action.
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
     * Finds the cell's views once per inflation so that binds only set values.
     */
    class RecycleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView feed_img;
        TextView title_tv;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            feed_img = itemView.findViewById(R.id.feed_img);
            title_tv = itemView.findViewById(R.id.title_tv);
        }
    }
}
