/*
 * Serializable holder of one alarm's title; it has no other fields.
 */
package com.obtevik.model;

import java.io.Serializable;

public class AlarmData implements Serializable {
    public String title;
}
