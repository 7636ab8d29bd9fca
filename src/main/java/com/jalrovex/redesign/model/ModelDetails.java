/*
 * Serializable plain holder of five string fields, all null until assigned, with no logic of its
 * own.
 */
package com.jalrovex.redesign.model;

import java.io.Serializable;

public class ModelDetails implements Serializable {

    public String title = null;
    public String subtitle = null;
    public String imageUrl = null;
    public String tag = null;
    public String link = null;

}
