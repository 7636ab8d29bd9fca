/*
 * Serializable pair of key and value strings, both null until set.
 */
package com.jalrovex.redesign.model;

import java.io.Serializable;

public class ModelPair implements Serializable {

    public String key = null;
    public String value = null;

}
