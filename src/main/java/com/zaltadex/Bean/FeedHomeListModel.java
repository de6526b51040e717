/*
 * Carries one feed row as fourteen strings plus two non-string fields: a one-shot animation flag
 * and a transient ad. Counts and the like state arrive as text, so callers parse or compare them
 * themselves, and type decides whether the row is an ad slot. Because the ad field is transient,
 * serializing the row drops it, and a deserialized copy has a null ad even if the original had one
 * loaded.
 */
package com.zaltadex.Bean;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;

/**
 * One row of the home feed, or of a profile's feed grid. A row whose type is "Ads" is a place for a
 * native ad and carries nothing else until unifiedNativeAd is set.
 */
public class FeedHomeListModel implements Serializable {

    private String feed_id = "";
    private String title = "";
    private String user_id = "";
    private String username = "";
    private String image = "";
    private String tagline = "";
    private String audio_file = "";
    /**
     * duration is stored as given; no unit or format is enforced here.
     */
    private String duration = "";
    private String profile_pic = "";
    /**
     * Like state as text rather than a boolean, so it stays "" until set and comparison is left to
     * callers.
     */
    private String is_like = "";
    /**
     * total_like and total_comment are counts kept as strings; "" means never set, which
     * Integer.parseInt would reject, so a caller adding to them needs to handle that case.
     */
    private String total_like = "";
    private String total_comment = "";
    /**
     * created is the raw timestamp text; no time zone or format is attached to it here.
     */
    private String created = "";
    private String type = "";
    /**
     * Set after the user likes this feed, so that the next bind plays the like animation once.
     */
    private boolean animationshow = false;
    /**
     * The loaded ad of an "Ads" row; null until one arrives. Ad objects are not serializable.
     */
    private transient UnifiedNativeAd unifiedNativeAd;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getAudio_file() {
        return audio_file;
    }

    public void setAudio_file(String audio_file) {
        this.audio_file = audio_file;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getTotal_like() {
        return total_like;
    }

    public void setTotal_like(String total_like) {
        this.total_like = total_like;
    }

    public String getTotal_comment() {
        return total_comment;
    }

    public void setTotal_comment(String total_comment) {
        this.total_comment = total_comment;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAnimationshow() {
        return animationshow;
    }

    public void setAnimationshow(boolean animationshow) {
        this.animationshow = animationshow;
    }

    /**
     * Null until setUnifiedNativeAd is called on this very instance, including on any copy
     * produced by deserialization.
     */
    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
