/*
 * Holds one comment row as six strings: id, user_id, name, comment, image and date. date is kept
 * as raw text, so parsing or formatting it is left to callers. Every field starts as "", so an
 * unset field reads as empty, not null, until a setter is passed null.
 */
package com.zaltadex.Bean;

import java.io.Serializable;

public class CommentsListModel implements Serializable {

    private String id = "";
    private String user_id = "";
    private String name = "";
    private String comment = "";
    private String image = "";
    private String date = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
