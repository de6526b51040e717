package com.zaltadex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Adapter.NotificationAdapter;
import com.zaltadex.Bean.NotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdapterTest {

    @Test
    public void bindsANotificationRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        NotificationModel model = new NotificationModel();
        model.setTitle("New like");
        model.setMessage("Ann liked your feed");
        model.setDate("Dec 17, 2026");
        NotificationAdapter adapter = new NotificationAdapter(Collections.singletonList(model), activity);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);

        assertEquals(1, adapter.getItemCount());
        assertEquals("New like", ((TextView) holder.itemView.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Ann liked your feed", ((TextView) holder.itemView.findViewById(R.id.message_tv)).getText().toString());
        assertEquals("Dec 17, 2026", ((TextView) holder.itemView.findViewById(R.id.date_tv)).getText().toString());
    }
}
