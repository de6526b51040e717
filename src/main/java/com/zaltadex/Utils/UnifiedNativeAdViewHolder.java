/*
 * RecyclerView holder for a native ad row. The constructor finds the ad view in the inflated row
 * and registers each child view that shows one ad asset, so the ad view knows where to place the
 * media, headline, body, icon, price, rating, store and advertiser.
 */
package com.zaltadex.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaltadex.R;

public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public as well as exposed through the getter, so adapters can bind ad content to it either
     * way.
     */
    public UnifiedNativeAdView adView;

    public UnifiedNativeAdView getAdView() {
        return adView;
    }

    public UnifiedNativeAdViewHolder(View view) {
        super(view);
        // The row layout must contain a UnifiedNativeAdView with id ad_view; any other view type
        // under that id fails this cast.
        adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }
}
