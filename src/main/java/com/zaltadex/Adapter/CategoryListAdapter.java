/*
 * Shows each CategoryListModel's name in a single TextView and passes a tap on it back as the
 * row's position. No selection is kept here, so highlighting or acting on the chosen category is
 * left to the RecyclerInterface receiver. The list is read by reference and never changed.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Bean.CategoryListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;

import java.util.ArrayList;

/**
 * Category names for the session's category picker. A tap reports "cat_click".
 */
public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<CategoryListModel> list;
    RecyclerInterface recyclerInterface;

    public CategoryListAdapter(Context context, ArrayList<CategoryListModel> list, RecyclerInterface recyclerInterface) {
        this.context = context;
        this.list = list;
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;
        // The name is shown as given; an empty name leaves an empty but still clickable row.
        recycleViewHolder.name_tv.setText(list.get(position).getName());
        // The listener sits on name_tv, so only taps that land on that view are reported.
        recycleViewHolder.name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerInterface.itemClick(position, "cat_click");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the single name view, found once when the row is inflated.
     */
    class RecycleViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            name_tv = itemView.findViewById(R.id.name_tv);
        }
    }
}
