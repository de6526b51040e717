/*
 * Keeps pages to the right of centre in place while the current page slides off over them.
 */
package com.zaltadex.Utils;

import android.view.View;

public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0 : -view.getWidth() * position);

    }
}
