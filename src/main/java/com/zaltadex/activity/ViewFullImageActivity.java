package com.zaltadex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows Constant.image at full size. The caller sets it before starting this screen; it is
 * either a full URL or a local file path.
 */
public class ViewFullImageActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView full_img, close_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_image);
        full_img = findViewById(R.id.full_img);
        close_img = findViewById(R.id.close_img);
        close_img.setOnClickListener(this);

        // fit() scales the picture down to the view, so a large photo is not decoded at full
        // resolution.
        String image = Constant.image;
        if (image != null && !image.equalsIgnoreCase("")) {
            if (image.contains("http")) {
                Picasso.with(this).load(image.replaceAll(" ", "%20")).error(R.mipmap.defalt_banner_img_square)
                        .fit().centerInside().into(full_img);
            } else {
                Picasso.with(this).load(new File(image)).error(R.mipmap.defalt_banner_img_square)
                        .fit().centerInside().into(full_img);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_img) {
            finish();
        }
    }
}
