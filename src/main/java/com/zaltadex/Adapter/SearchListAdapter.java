/*
 * Binds search results to rows of a RecyclerView. Each row shows a title, a category and a banner
 * image, and its width is forced to a value the caller gives. The constructor keeps the caller's
 * list by reference for display and copies its elements into the public arraylist.
 * onCreateViewHolder inflates a row and caches its views in RecycleViewHolder, and
 * onBindViewHolder fills them from the item at the given position. Tapping a row reports that
 * position to the RecyclerInterface with the action name live_session_clicked.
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

import com.zaltadex.Bean.SearchListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Pixel width applied to each row's root layout on bind. It stays zero unless the
     * four-argument constructor sets it.
     */
    private int width = 0;
    Context context;
    List<SearchListModel> list;
    public ArrayList<SearchListModel> arraylist;
    RecyclerInterface recyclerInterface;

    public SearchListAdapter() {
    }

    public SearchListAdapter(Context context, List<SearchListModel> listDAta, int width,RecyclerInterface recyclerInterface) {
        list = listDAta;
        this.context = context;
        // A snapshot of the items at construction time. Later changes to the caller's list show up
        // in list and getItemCount, but not here.
        arraylist = new ArrayList<SearchListModel>();
        arraylist.clear();
        arraylist.addAll(list);
        this.width = width;
        this.recyclerInterface=recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search_list_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    /**
     * Concatenating with an empty string turns a null title or category into the text "null"
     * instead of failing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((RecycleViewHolder) holder).service_name_tv.setText(list.get(position).getTitle() + "");
        ((RecycleViewHolder) holder).catagoury_name_tv.setText(list.get(position).getCategoury() + "");

        // Each bind overwrites the row's layout width. For example, a width of 540 makes every row
        // 540 pixels wide whatever the XML says, while the height stays as inflated.
        ViewGroup.LayoutParams lp = ((RecycleViewHolder) holder).root_layout.getLayoutParams();
        lp.width = width;
        ((RecycleViewHolder) holder).root_layout.setLayoutParams(lp);

        // When the image name is empty, no load is started and the default banner is shown, so a
        // reused row does not keep another result's. Spaces become %20 so the name forms a valid
        // URL path.
        if (!list.get(position).getImage().equalsIgnoreCase("")) {
            // A name such as "a b.png" is loaded from Constant.BASE_URL + "a%20b.png". The result
            // is resized to 1100x1100 and centre-cropped, and the default banner serves as both
            // placeholder and error image.
            Picasso.with(context)
                    .load(Constant.BASE_URL + list.get(position).getImage().replaceAll(" ", "%20")).error(R.mipmap.defalt_banner_img).
                    placeholder(R.mipmap.defalt_banner_img).resize(1100, 1100).centerCrop()
                    .into(((RecycleViewHolder) holder).service_img);
        } else {
            Picasso.with(context).cancelRequest(((RecycleViewHolder) holder).service_img);
            ((RecycleViewHolder) holder).service_img.setImageResource(R.mipmap.defalt_banner_img);
        }


        ((RecycleViewHolder) holder).root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured at bind time, so the receiver looks the item up
                // in its own list with it.
                recyclerInterface.itemClick(position,"live_session_clicked");
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder {
        TextView service_name_tv,catagoury_name_tv;
        ImageView service_img;
        RelativeLayout root_layout;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            root_layout = (RelativeLayout) itemView
                    .findViewById(R.id.root_layout);
            service_name_tv = (TextView) itemView
                    .findViewById(R.id.service_name_tv);
            catagoury_name_tv = (TextView) itemView
                    .findViewById(R.id.catagoury_name_tv);
            service_img = (ImageView) itemView
                    .findViewById(R.id.service_img);
        }
    }


}
