package com.zaltadex.Utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager page transformer whose subclasses say in onTransform how a page at a position is drawn.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
