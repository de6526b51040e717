/*
 * Holds one session row as nine strings, each starting as "", so unset fields read as empty rather
 * than null. Its fields match SearchListModel's one for one, yet the two classes share no
 * supertype, so turning one into the other means copying each field through the setters. No
 * serialVersionUID is declared, so Java derives one from the class shape, and any added or renamed
 * field makes previously serialized copies fail to read back.
 */
package com.zaltadex.Bean;

import java.io.Serializable;

public class LiveSessionListModel implements Serializable {

    private String id = "";
    private String categoury = "";
    private String title = "";
    private String sub_title = "";
    private String image = "";
    private String room_id = "";
    private String genre_user_id = "";
    /**
     * createdDateTime is raw text; nothing here parses it, so its format is whatever the setter
     * was given.
     */
    private String createdDateTime = "";
    private String gener_user_name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoury() {
        return categoury;
    }

    public void setCategoury(String categoury) {
        this.categoury = categoury;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getGenre_user_id() {
        return genre_user_id;
    }

    public void setGenre_user_id(String genre_user_id) {
        this.genre_user_id = genre_user_id;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getGener_user_name() {
        return gener_user_name;
    }

    public void setGener_user_name(String gener_user_name) {
        this.gener_user_name = gener_user_name;
    }
}
