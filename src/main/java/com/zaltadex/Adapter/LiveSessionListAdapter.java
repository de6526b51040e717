/*
 * Shows live sessions as fixed-width cards with a title, a category and a banner image. A tap on
 * any card goes to the RecyclerInterface callback. The card width comes in through the constructor
 * and is applied on every bind, so all cards share that one width.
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

import com.zaltadex.Bean.LiveSessionListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LiveSessionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<LiveSessionListModel> arraylist;
    /**
     * Held by reference: getItemCount and every bind read the caller's list.
     */
    private ArrayList<LiveSessionListModel> list;
    RecyclerInterface recyclerInterface;
    /**
     * Pixel width set on each card's root layout.
     */
    private int width = 0;

    /**
     * arraylist is a separate copy taken here, and list stays the caller's object.
     */
    public LiveSessionListAdapter(Context context, ArrayList<LiveSessionListModel> list, int width, RecyclerInterface recyclerInterface) {
        this.mContext = context;
        this.list = list;
        arraylist = new ArrayList<>();
        arraylist.clear();
        arraylist.addAll(list);
        this.width = width;
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_live_session_item, parent, false);
        return new RecycleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;
        // Because of the "" prefix, a null title or category shows as the word null.
        recycleViewHolder.service_name_tv.setText("" + list.get(position).getTitle());
        recycleViewHolder.catagoury_name_tv.setText("" + list.get(position).getCategoury());

        // The params exist because the row was inflated against the parent. Example: a width of
        // 540 makes every card 540 px wide, whatever width the row layout sets.
        ViewGroup.LayoutParams params = recycleViewHolder.root_layout.getLayoutParams();
        params.width = width;
        recycleViewHolder.root_layout.setLayoutParams(params);

        // The image path must not be null, and an empty path shows the default banner instead of
        // loading. Spaces become %20, and the banner is decoded at 1100x1100 and centre-cropped.
        if (!list.get(position).getImage().equalsIgnoreCase("")) {
            Picasso.with(mContext).load(Constant.BASE_URL + list.get(position).getImage().replaceAll(" ", "%20")).error(R.mipmap.defalt_banner_img).placeholder(R.mipmap.defalt_banner_img).resize(1100, 1100).centerCrop().into(recycleViewHolder.service_img);
        } else {
            // Cancelling stops a load begun earlier for this recycled view from later covering the
            // default banner.
            Picasso.with(mContext).cancelRequest(recycleViewHolder.service_img);
            recycleViewHolder.service_img.setImageResource(R.mipmap.defalt_banner_img);
        }

        recycleViewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag live_session_clicked names the action for the receiver, and the position
                // is the one the card had when bound.
                recyclerInterface.itemClick(position, "live_session_clicked");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout root_layout;
        ImageView service_img;
        TextView service_name_tv;
        TextView catagoury_name_tv;

        public RecycleViewHolder(View view) {
            super(view);
            root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
            service_name_tv = (TextView) view.findViewById(R.id.service_name_tv);
            catagoury_name_tv = (TextView) view.findViewById(R.id.catagoury_name_tv);
            service_img = (ImageView) view.findViewById(R.id.service_img);
        }
    }
}
