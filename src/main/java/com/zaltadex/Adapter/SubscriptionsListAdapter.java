/*
 * Shows subscriptions as RecyclerView rows, each with a name, a title and a profile picture. The
 * constructor keeps the caller's list by reference for binding and copies its items into the
 * public arraylist. onCreateViewHolder inflates a row, RecycleViewHolder finds its views once, and
 * onBindViewHolder fills them from the item at the given position. Tapping a row reports that
 * position to the RecyclerInterface with the action details.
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

import com.zaltadex.Bean.SubscriptionsListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SubscriptionsListModel> list;
    public ArrayList<SubscriptionsListModel> arraylist;
    RecyclerInterface recyclerInterface;

    public SubscriptionsListAdapter() {
    }

    public SubscriptionsListAdapter(Context context, List<SubscriptionsListModel> listDAta, RecyclerInterface recyclerInterface) {
        list = listDAta;
        this.context = context;
        // A snapshot of the items at construction. Later changes to the caller's list reach list
        // and getItemCount, but not this copy.
        arraylist = new ArrayList<SubscriptionsListModel>();
        arraylist.clear();
        arraylist.addAll(list);
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscriptions_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((RecycleViewHolder) holder).name_tv.setText(list.get(position).getName());
        ((RecycleViewHolder) holder).title_tv.setText(list.get(position).getTitle());

        // An empty image name shows the default picture. Otherwise the image is fetched from the
        // admin host with spaces escaped and centre-cropped to 900x900.
        if (!list.get(position).getImage().equalsIgnoreCase("")) {
            // For example, "a b.png" is requested as Constant.BASE_URL + "a%20b.png". The default
            // picture shows while the load runs and if it fails.
            Picasso.with(context)
                    .load(Constant.BASE_URL + list.get(position).getImage().replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(900, 900).centerCrop()
                    .into(((RecycleViewHolder) holder).profile_pic_iv);
        } else {
            // Cancelling the pending load stops an earlier binding's download from later replacing
            // the default picture in this reused view.
            Picasso.with(context).cancelRequest(((RecycleViewHolder) holder).profile_pic_iv);
            ((RecycleViewHolder) holder).profile_pic_iv.setImageResource(R.mipmap.pco_profile);
        }
        ((RecycleViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the row was bound, so the receiver reads the
                // item from its own list at that index.
                recyclerInterface.itemClick(position,"details");
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_pic_iv;
        TextView name_tv, title_tv;
        RelativeLayout rootView;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            // The row's root layout, which takes taps on the whole row.
            rootView=itemView.findViewById(R.id.rootView);
            profile_pic_iv = (ImageView) itemView
                    .findViewById(R.id.profile_pic_iv);
            name_tv = (TextView) itemView
                    .findViewById(R.id.name_tv);
            title_tv = (TextView) itemView
                    .findViewById(R.id.title_tv);
        }
    }


}
