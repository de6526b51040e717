/*
 * Fills RecyclerView rows with a name, a title and a profile picture for each item of a
 * caller-given list. The constructor keeps the list by reference for binding and copies its items
 * into the public arraylist. onCreateViewHolder inflates a row whose views RecycleViewHolder finds
 * once, and onBindViewHolder fills them by position. Tapping anywhere on a row reports its
 * position to the RecyclerInterface with the action view_porfile.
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

import com.zaltadex.Bean.SuscribedListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubscribedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SuscribedListModel> list;
    public ArrayList<SuscribedListModel> arraylist;
    RecyclerInterface recyclerInterface;


    public SubscribedListAdapter() {
    }

    public SubscribedListAdapter(Context context, List<SuscribedListModel> listDAta, RecyclerInterface recyclerInterface) {
        list = listDAta;
        this.context = context;
        // A snapshot of the items at construction. Later changes to the caller's list reach list
        // and getItemCount, but not this copy.
        arraylist = new ArrayList<SuscribedListModel>();
        arraylist.clear();
        arraylist.addAll(list);
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_suscribed_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((RecycleViewHolder) holder).name_tv.setText(list.get(position).getName());
        ((RecycleViewHolder) holder).title_tv.setText(list.get(position).getTitle());

        // Unlike the other adapters, no host is put in front of the image value, so it must
        // already be a full URL. An empty value shows the default picture.
        if (!list.get(position).getImage().equalsIgnoreCase("")) {
            // Spaces are still escaped, so "a b.png" becomes "a%20b.png". The picture is
            // centre-cropped to 900x900, with the default picture as both placeholder and error
            // image.
            Picasso.with(context)
                    .load(list.get(position).getImage().replaceAll(" ", "%20"))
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
                // Reports the position captured when the row was bound. The receiver tells this
                // event from others by its action string.
                recyclerInterface.itemClick(position,"view_porfile");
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
