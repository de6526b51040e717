/*
 * Binds notification entries to rows that show a title, a message and a date. The rows take no
 * clicks and the adapter holds no callback.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Bean.NotificationModel;
import com.zaltadex.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference from the caller, and read by getItemCount and every bind.
     */
    List<NotificationModel> list;
    Context context;
    int last;
    public ArrayList<NotificationModel> arraylist;

    public NotificationAdapter(){ }

    /**
     * Takes the list first and the context second, the reverse of the other adapters here.
     */
    public NotificationAdapter(List<NotificationModel> list, Context context) {
        this.list = list;
        this.context = context;
        arraylist = new ArrayList<>();
        arraylist.clear();
        arraylist.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this single layout, as there is one view type.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new RecycleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;

        // Values reach setText unchanged, without the "" prefix the other adapters use, so a null
        // field leaves the TextView empty instead of showing null.
        recycleViewHolder.title_tv.setText(list.get(position).getTitle());
        recycleViewHolder.message_tv.setText(list.get(position).getMessage());
        recycleViewHolder.date_tv.setText(list.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder{
        TextView title_tv;
        TextView message_tv;
        RelativeLayout line;
        TextView date_tv;

        public RecycleViewHolder(View view) {
            super(view);
            title_tv = (TextView) view.findViewById(R.id.title_tv);
            message_tv = (TextView) view.findViewById(R.id.message_tv);
            line = (RelativeLayout) view.findViewById(R.id.line);

            date_tv = (TextView) view.findViewById(R.id.date_tv);
        }
    }
}
