package com.zaltadex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

/**
 * The listener's screen of a live session. The session's details are read from Constant, where
 * the caller put them after the genre_detail request succeeded.
 */
public class LiveListnerActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView back_img, profile_img;
    TextView title_tv, catagoury_name_tv, sub_title_tv, host_name_tv, fav_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_listner);
        back_img = findViewById(R.id.back_img);
        profile_img = findViewById(R.id.profile_img);
        title_tv = findViewById(R.id.title_tv);
        catagoury_name_tv = findViewById(R.id.catagoury_name_tv);
        sub_title_tv = findViewById(R.id.sub_title_tv);
        host_name_tv = findViewById(R.id.host_name_tv);
        fav_tv = findViewById(R.id.fav_tv);
        back_img.setOnClickListener(this);

        // The session image is the server's relative path.
        if (Constant.image != null && !Constant.image.equalsIgnoreCase("")) {
            Picasso.with(this).load(Constant.BASE_URL + Constant.image.replaceAll(" ", "%20"))
                    .error(R.mipmap.defalt_banner_img_square).placeholder(R.mipmap.defalt_banner_img_square)
                    .resize(800, 800).centerCrop().into(profile_img);
        }
        title_tv.setText("" + Constant.title);
        catagoury_name_tv.setText("" + Constant.category_name);
        sub_title_tv.setText("" + Constant.subtitle);
        host_name_tv.setText("" + Constant.gener_user_name);
        fav_tv.setText("" + Constant.total_likes);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_img) {
            finish();
        }
    }
}
