/*
 * Plain holder of paging state: page, loaded count, source screen name and image list. It is not
 * Serializable, and toString leaves out the image list.
 */
package com.jalrovex.redesign.model;

import java.util.ArrayList;

public class ModelPaging {
    public int page;
    public int totalVideoInList;
    public String from;
    public ArrayList<ModelImage> images;

    @Override
    public String toString() {
        return "ModelPagingTransitionHandler{" +
                "page=" + page +
                ", totalVideoInList=" + totalVideoInList +
                ", from='" + from + '\'' +
                '}';
    }
}
