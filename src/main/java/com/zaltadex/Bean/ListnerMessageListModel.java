/*
 * Holds one chat entry as plain strings, with one set of slots for the other user's picture, name,
 * text and time, a matching set for the local user, an id, and a boolean flag. The class links no
 * field to another, and each setter stores exactly what it is given. Every string field starts as
 * "" rather than null. Instances can be written with Java serialization.
 */
package com.zaltadex.Bean;

import java.io.Serializable;

public class ListnerMessageListModel implements Serializable {

    /**
     * Getters return "" until the matching setter runs. A setter that is passed null stores null,
     * so callers cannot count on a non-null value after that.
     */
    private String id                       = "";
    private String  other_user_profile_pic  = "";
    private String other_user_name          = "";
    private String other_user_msg           = "";
    private String other_user_time          = "";
    private String my_profile_pic           = "";
    private String my_name                  = "";
    private String my_msg                   = "";
    private String my_time                  = "";
    /**
     * Package-private, unlike the other fields; it defaults to false.
     */
    boolean isMyMessage                     = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOther_user_profile_pic() {
        return other_user_profile_pic;
    }

    public void setOther_user_profile_pic(String other_user_profile_pic) {
        this.other_user_profile_pic = other_user_profile_pic;
    }

    public String getOther_user_name() {
        return other_user_name;
    }

    public void setOther_user_name(String other_user_name) {
        this.other_user_name = other_user_name;
    }

    public String getOther_user_msg() {
        return other_user_msg;
    }

    public void setOther_user_msg(String other_user_msg) {
        this.other_user_msg = other_user_msg;
    }

    public String getOther_user_time() {
        return other_user_time;
    }

    public void setOther_user_time(String other_user_time) {
        this.other_user_time = other_user_time;
    }

    public String getMy_profile_pic() {
        return my_profile_pic;
    }

    public void setMy_profile_pic(String my_profile_pic) {
        this.my_profile_pic = my_profile_pic;
    }

    public String getMy_name() {
        return my_name;
    }

    public void setMy_name(String my_name) {
        this.my_name = my_name;
    }

    public String getMy_msg() {
        return my_msg;
    }

    public void setMy_msg(String my_msg) {
        this.my_msg = my_msg;
    }

    public String getMy_time() {
        return my_time;
    }

    public void setMy_time(String my_time) {
        this.my_time = my_time;
    }

    public boolean getIsMyMessage() {
        return isMyMessage;
    }

    /**
     * Plain store with no check. The flag has no effect on any other field in this class.
     */
    public void setIsMyMessage(boolean isMyMessage) {
        this.isMyMessage = isMyMessage;
    }

}
