/*
 * Serializable wallpaper row carrying three image paths, an optional category and a view type. The
 * listing grid uses the view type to tell image cells from loading (2) and banner (3) rows.
 */
package com.jalrovex.redesign.model;

import java.io.Serializable;

public class ModelImage implements Serializable {

    public String id;

    public String imagePathSmall;
    public String imagePathMedium;
    public String imageOriginal;

    /**
     * Left at 0 by the no-argument constructor; the full constructor sets 1 for real image rows.
     */
    public int viewType = 0;
    public ModelCategory modelCategory = null;

    public ModelImage() {
    }

    public ModelImage(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Always marks the row as an image cell (type 1), whatever category is passed, including null.
     */
    public ModelImage(String id, String imagePathSmall, String imagePathMedium, String imageOriginal, ModelCategory modelCategory) {
        this.id = id;
        this.imagePathSmall = imagePathSmall;
        this.imagePathMedium = imagePathMedium;
        this.imageOriginal = imageOriginal;
        this.modelCategory = modelCategory;
        this.viewType = 1;
    }

    /**
     * The nested category prints through its own toString, which ModelCategory does not override,
     * so it shows the default class-and-hash form.
     */
    @Override
    public String toString() {
        return "ModelImage{" +
                "id='" + id + '\'' +
                ", imagePathSmall='" + imagePathSmall + '\'' +
                ", imagePathMedium='" + imagePathMedium + '\'' +
                ", imageOriginal='" + imageOriginal + '\'' +
                ", viewType=" + viewType +
                ", modelCategory=" + modelCategory +
                '}';
    }
}
