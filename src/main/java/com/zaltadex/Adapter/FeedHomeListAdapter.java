/*
 * Mixes two kinds of row in one list. Ad rows bind the UnifiedNativeAd stored on their model into
 * an ad view. Feed rows show the author, the cover, the counts and a like button. Every tap on a
 * feed row reaches the screen through RecyclerInterface.itemClick as its position and an action
 * string, including the four overflow menu actions chosen in onItemMenuButtonClick. Each model's
 * animation flag is shared state: the bind consumes it and clears it.
 */
package com.zaltadex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaltadex.Bean.FeedHomeListModel;
import com.zaltadex.Interface.RecyclerInterface;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.UnifiedNativeAdViewHolder;
import com.zaltadex.animation.like.LikeButtonView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The home feed. Rows whose type is "Ads" show the native ad attached to them, or nothing while
 * none is attached; every other row is a feed. The image values are full URLs already.
 */
public class FeedHomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; the two
     * values only need to differ.
     */
    private static final int TYPE_FEED = 0;
    private static final int TYPE_AD = 1;

    Context context;
    ArrayList<FeedHomeListModel> list;
    RecyclerInterface recyclerInterface;

    /**
     * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
     */
    public FeedHomeListAdapter(Context context, ArrayList<FeedHomeListModel> list, RecyclerInterface recyclerInterface) {
        this.context = context;
        this.list = list;
        this.recyclerInterface = recyclerInterface;
    }

    @Override
    public int getItemViewType(int position) {
        // Compared without regard to case, so "ads" or "ADS" also gives an ad row; the type must
        // not be null.
        return list.get(position).getType().equalsIgnoreCase("Ads") ? TYPE_AD : TYPE_FEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class chosen here must match the instanceof test in onBindViewHolder, which
        // is how a bind tells the two kinds apart.
        if (viewType == TYPE_AD) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_native_ad, parent, false);
            return new UnifiedNativeAdViewHolder(adView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_home_item, parent, false);
        return new RecycleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FeedHomeListModel model = list.get(position);
        if (holder instanceof UnifiedNativeAdViewHolder) {
            populateNativeAdView(model.getUnifiedNativeAd(), ((UnifiedNativeAdViewHolder) holder).getAdView());
            // Returning early keeps the feed fields and listeners below from touching an ad view.
            return;
        }
        RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;
        recycleViewHolder.title_tv.setText(model.getTitle());
        recycleViewHolder.user_name_tv.setText(model.getUsername());
        recycleViewHolder.tagline_tv.setText(model.getTagline());
        recycleViewHolder.like_count_tv.setText(model.getTotal_like());
        // The count is joined to a fixed label, for example a total of "12" shows "12 Comments".
        recycleViewHolder.comment_tv.setText(model.getTotal_comment() + " Comments");
        recycleViewHolder.date_tv.setText(model.getCreated());

        // Profile pictures fall back to the default profile image and covers to the default
        // banner; both load through loadImage.
        loadImage(model.getProfile_pic(), R.mipmap.pco_profile, recycleViewHolder.profile_pic_iv);
        loadImage(model.getImage(), R.mipmap.defalt_banner_img, recycleViewHolder.cover_img);

        // The animation plays on the first bind after a like, then the flag is cleared so that
        // scrolling does not play it again.
        boolean liked = model.getIs_like().equalsIgnoreCase("1");
        // Worked case: with is_like "1" and the flag set, this calls click(true, true), then the
        // flag is cleared, so a later bind calls click(true, false) and shows the like without
        // playing it again.
        recycleViewHolder.like_btn.click(liked, liked && model.isAnimationshow());
        model.setAnimationshow(false);

        // One listener serves both the picture and the name. Any receiver that checks this action
        // string must use the same spelling.
        View.OnClickListener profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerInterface.itemClick(position, "view_porfile");
            }
        };
        recycleViewHolder.profile_pic_iv.setOnClickListener(profileClick);
        recycleViewHolder.user_name_tv.setOnClickListener(profileClick);

        // This listener does not change the model; the button's shown state follows is_like on the
        // next bind.
        recycleViewHolder.like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerInterface.itemClick(position, "like_click");
            }
        });

        recycleViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerInterface.itemClick(position, "details");
            }
        });

        // The menu is built on each tap rather than once per row, so it always reflects this
        // position's owner.
        recycleViewHolder.more_option_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemMenuButtonClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An empty value shows the placeholder, so a reused row does not keep another feed's picture.
     */
    private void loadImage(String url, int placeholder, ImageView target) {
        if (url.equalsIgnoreCase("")) {
            Picasso.with(context).cancelRequest(target);
            target.setImageResource(placeholder);
        } else {
            // Spaces are encoded as %20 and the picture is cropped to 800 by 800, twice the size
            // the other lists use. The placeholder also serves as the error image.
            Picasso.with(context).load(url.replaceAll(" ", "%20")).error(placeholder).placeholder(placeholder)
                    .resize(800, 800).centerCrop().into(target);
        }
    }

    /**
     * The feed's owner gets menu_overflow_feeds (share, save, edit, delete), everyone else
     * menu_overflow_feeds_common.
     */
    private void onItemMenuButtonClick(View v, final int position) {
        MenuBuilder menuBuilder = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        // The owner test compares the feed's user_id with the stored global "user_id", ignoring
        // case; any other result gives the common menu.
        if (list.get(position).getUser_id().equalsIgnoreCase(CommonUtility.getGlobalString(context, "user_id"))) {
            inflater.inflate(R.menu.menu_overflow_feeds, menuBuilder);
        } else {
            inflater.inflate(R.menu.menu_overflow_feeds_common, menuBuilder);
        }

        MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, v);
        // Forcing icons makes the popup show the menu items' icons, which a plain popup menu
        // leaves out.
        optionsMenu.setForceShowIcon(true);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Each known item reports its own action and consumes the selection. Any other id
                // returns false, so the selection is not marked as handled.
                switch (item.getItemId()) {
                    case R.id.action_share:
                        recyclerInterface.itemClick(position, "share_feed");
                        return true;
                    case R.id.action_save:
                        recyclerInterface.itemClick(position, "save_feed");
                        return true;
                    case R.id.action_edit:
                        recyclerInterface.itemClick(position, "edit_feed");
                        return true;
                    case R.id.action_delete:
                        recyclerInterface.itemClick(position, "delete_feed");
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });

        optionsMenu.show();
    }

    /**
     * Fills the asset views registered by UnifiedNativeAdViewHolder. Assets the ad lacks are hidden.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        if (nativeAd == null) {
            // Ad rows bound before their ad is attached take no space; a later bind with an ad
            // shows the view again.
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setVisibility(View.VISIBLE);
        showText(adView.getHeadlineView(), nativeAd.getHeadline());
        showText(adView.getBodyView(), nativeAd.getBody());
        showText(adView.getCallToActionView(), nativeAd.getCallToAction());
        showText(adView.getPriceView(), nativeAd.getPrice());
        showText(adView.getStoreView(), nativeAd.getStore());
        showText(adView.getAdvertiserView(), nativeAd.getAdvertiser());

        // The icon is optional in an ad, so its view is hidden when the ad has none and shown
        // again otherwise, because the ad view may be recycled.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after all asset views are filled, so the ad view is tied to this ad with its
        // assets in place.
        adView.setNativeAd(nativeAd);
    }

    private void showText(View view, String text) {
        // A recycled ad view may still hide this view from an earlier ad, so a present text sets
        // it visible as well as setting the text.
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            ((TextView) view).setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds every feed view once per inflated row; binds only set values and listeners.
     */
    class RecycleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        CircleImageView profile_pic_iv;
        ImageView cover_img, more_option_img;
        TextView user_name_tv, tagline_tv, title_tv, like_count_tv, comment_tv, date_tv;
        LikeButtonView like_btn;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            profile_pic_iv = itemView.findViewById(R.id.profile_pic_iv);
            cover_img = itemView.findViewById(R.id.cover_img);
            more_option_img = itemView.findViewById(R.id.more_option_img);
            user_name_tv = itemView.findViewById(R.id.user_name_tv);
            tagline_tv = itemView.findViewById(R.id.tagline_tv);
            title_tv = itemView.findViewById(R.id.title_tv);
            like_count_tv = itemView.findViewById(R.id.like_count_tv);
            comment_tv = itemView.findViewById(R.id.comment_tv);
            date_tv = itemView.findViewById(R.id.date_tv);
            like_btn = itemView.findViewById(R.id.like_btn);
        }
    }
}
