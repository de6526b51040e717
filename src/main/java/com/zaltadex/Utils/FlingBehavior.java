/*
 * Custom AppBarLayout behavior that rewrites the consumed flag of nested flings from a scrolling
 * child before handing them to the standard behavior.
 */
package com.zaltadex.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ScrollingView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior{
    /**
     * The no-argument constructor lets the behavior be created in code.
     */
    public FlingBehavior(){
        //dont remove
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout file.
     */
    public FlingBehavior(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinator,AppBarLayout child,View target,float velocityX,float velocityY,boolean consumed){
        if(target instanceof ScrollingView){
            final ScrollingView scrollTarget = (ScrollingView) target;
            // Example: an upward fling has velocityY below zero; with a scroll offset of 0 it is
            // left unconsumed, but at offset 120 it counts as consumed, like any downward fling.
            consumed = velocityY > 0 || (scrollTarget.computeVerticalScrollOffset() > 0);
        }
        return super.onNestedFling(coordinator, child, target,velocityX,velocityY,consumed);
    }
}
