package com.zaltadex.animation.like;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zaltadex.R;

/**
 * Heart button that shows the liked state its screen pushes in with click(); tapping it does not
 * change the state by itself.
 */
public class LikeButtonView extends AppCompatImageView {
    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.like_btn_off);
    }

    /** Shows liked or not; with animate, the heart pops. */
    public void click(boolean liked, boolean animate) {
        setImageResource(liked ? R.drawable.like_btn_on : R.drawable.like_btn_off);
        if (animate) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }
}
