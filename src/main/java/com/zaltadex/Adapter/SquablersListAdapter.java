/*
 * Shows a list of people, each row with a name, a title, a profile picture and an overflow button.
 * The constructor keeps the caller's list by reference for binding and copies its items into the
 * public arraylist. Rows are inflated in onCreateViewHolder, their views are cached in
 * RecycleViewHolder, and onBindViewHolder fills them. Pressing a row's overflow button makes
 * onItemMenuButtonClick build a popup menu. Choosing its view-profile entry reports the row's
 * position to the RecyclerInterface with the action squablers_view_profile.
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

import com.zaltadex.Bean.SquablersListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SquablersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SquablersListModel> list;
    public ArrayList<SquablersListModel> arraylist;
    RecyclerInterface recyclerInterface;
    int last;

    public SquablersListAdapter() {
    }

    public SquablersListAdapter(Context context, List<SquablersListModel> listDAta, RecyclerInterface recyclerInterface) {
        list = listDAta;
        this.context = context;
        // A snapshot of the items at construction. Later changes to the caller's list reach list
        // and getItemCount, but not this copy.
        arraylist = new ArrayList<SquablersListModel>();
        arraylist.clear();
        arraylist.addAll(list);
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_squablers_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((RecycleViewHolder) holder).name_tv.setText(list.get(position).getName());
        ((RecycleViewHolder) holder).title_tv.setText(list.get(position).getTitle());

        // An empty image name shows the default picture. Otherwise the image is fetched from the
        // admin host, with spaces escaped, and centre-cropped to 800x800.
        if (!list.get(position).getImage().equalsIgnoreCase("")) {
            // The default profile picture serves as both placeholder and error image, so a slow or
            // failed load shows it rather than an empty view. For example, "x y.jpg" is requested
            // as Constant.BASE_URL + "x%20y.jpg".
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


        ((RecycleViewHolder) holder).more_option_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pressed button is passed on as the popup's anchor, so the menu opens beside
                // it. The position is the one captured when the row was bound.
                onItemMenuButtonClick(view, position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_pic_iv, more_option_img;
        TextView name_tv, title_tv;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            profile_pic_iv = (ImageView) itemView
                    .findViewById(R.id.profile_pic_iv);
            name_tv = (TextView) itemView
                    .findViewById(R.id.name_tv);
            title_tv = (TextView) itemView
                    .findViewById(R.id.title_tv);
            more_option_img = itemView.findViewById(R.id.more_option_img);
        }
    }

    /**
     * Builds a fresh menu on each press. The overflow menu resource is inflated into a
     * MenuBuilder, which a MenuPopupHelper anchors to actionView. The callback is attached before
     * the popup is shown, so any selection is routed back here.
     */
    private void onItemMenuButtonClick(View actionView, final int position) {

        MenuBuilder menuBuilder = new MenuBuilder(context);


        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.menu_overflow_view_profile, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, actionView);
        // Forces the menu items' icons to be drawn in the popup.
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {

                // Returning true marks the selection as handled. Any other item id returns false
                // and reports nothing to the listener.
                switch (item.getItemId()) {
                    case R.id.action_view_profile: {
                        recyclerInterface.itemClick(position, "squablers_view_profile");
                        return true;
                    }

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(MenuBuilder menuBuilder) {
            }
        });

        // Display the menu
        optionsMenu.show();
    }


}
