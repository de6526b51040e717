/*
 * Stores one row of four strings, id, name, title and image, each starting empty. The fields and
 * accessors equal SubscriptionsListModel's, but the types are distinct, so neither can stand in
 * for the other.
 */
package com.zaltadex.Bean;

import java.io.Serializable;

public class SuscribedListModel implements Serializable {

    private String id = "";
    private String name = "";
    private String title = "";
    private String image = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
