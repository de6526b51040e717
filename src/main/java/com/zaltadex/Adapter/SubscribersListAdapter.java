/*
 * Lists subscribers, each row with a name, a title, a profile picture and an unsubscribe icon. The
 * constructor keeps the caller's list by reference for binding and copies its items into the
 * public arraylist. Rows are inflated in onCreateViewHolder, their views are found once in
 * RecycleViewHolder, and onBindViewHolder fills them. Each row sends two kinds of event to the
 * RecyclerInterface, both carrying the bound position: unsuscribed from the icon and details from
 * the rest of the row.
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

import com.zaltadex.Bean.SubscribersListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubscribersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SubscribersListModel> list;
    public ArrayList<SubscribersListModel> arraylist;
    RecyclerInterface recyclerInterface;

    public SubscribersListAdapter() {
    }

    public SubscribersListAdapter(Context context, List<SubscribersListModel> listDAta, RecyclerInterface recyclerInterface) {
        list = listDAta;
        this.context = context;
        // A snapshot of the items at construction. Later changes to the caller's list reach list
        // and getItemCount, but not this copy.
        arraylist = new ArrayList<SubscribersListModel>();
        arraylist.clear();
        arraylist.addAll(list);
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscribers_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((RecycleViewHolder) holder).name_tv.setText(list.get(position).getName());
        ((RecycleViewHolder) holder).title_tv.setText(list.get(position).getTitle());

        // An empty image name shows the default picture. Otherwise spaces are escaped, the name is
        // appended to the admin host, and the image is cropped to 800x800.
        if (!list.get(position).getImage().equalsIgnoreCase("")) {
            // The default profile picture serves as both placeholder and error image, so a failed
            // or slow load never leaves the view blank.
            Picasso.with(context)
                    .load(Constant.BASE_URL + list.get(position).getImage().replaceAll(" ", "%20"))
                    .error(R.mipmap.pco_profile).placeholder(R.mipmap.pco_profile).resize(800, 800).centerCrop()
                    .into(((RecycleViewHolder) holder).profile_pic_iv);
        } else {
            // Cancelling the pending load stops an earlier binding's download from later replacing
            // the default picture in this reused view.
            Picasso.with(context).cancelRequest(((RecycleViewHolder) holder).profile_pic_iv);
            ((RecycleViewHolder) holder).profile_pic_iv.setImageResource(R.mipmap.pco_profile);
        }
        ((RecycleViewHolder) holder).unsuscribed_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon has its own listener, so tapping it reports unsuscribed rather than
                // details. The position is the one captured at bind time.
                recyclerInterface.itemClick(position,"unsuscribed");
            }
        });

        ((RecycleViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps anywhere on the row outside the icon report details for the bound position.
                recyclerInterface.itemClick(position,"details");
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_pic_iv,unsuscribed_img;
        TextView name_tv, title_tv;
        RelativeLayout rootView;
        public RecycleViewHolder(View itemView) {
            super(itemView);
            rootView=itemView.findViewById(R.id.rootView);
            profile_pic_iv = (ImageView) itemView
                    .findViewById(R.id.profile_pic_iv);
            name_tv = (TextView) itemView
                    .findViewById(R.id.name_tv);
            title_tv = (TextView) itemView
                    .findViewById(R.id.title_tv);
            // The icon that takes the unsubscribe tap, kept apart from the row's own click target.
            unsuscribed_img = itemView.findViewById(R.id.unsuscribed_img);
        }
    }


}
