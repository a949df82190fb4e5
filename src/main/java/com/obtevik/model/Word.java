/*
 * Plain holder of two strings, kept in fields en and hi.
 */
package com.obtevik.model;

public class Word {
    public String en;
    public String hi;
}
