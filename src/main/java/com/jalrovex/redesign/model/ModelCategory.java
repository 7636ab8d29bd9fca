/*
 * Serializable category row holding id, name and image URL; view type 1 marks server rows and 2
 * the header row.
 */
package com.jalrovex.redesign.model;

import java.io.Serializable;

public class ModelCategory implements Serializable {

    public String id = null;
    public String name = null;
    public String imageUrl = null;

    public int viewType  = 0;

    public ModelCategory(int viewType) {
        this.viewType = viewType;
    }
}
