/*
 * Pairs a filter title with its FilterItem list; the constructor stores both references as given.
 */
package com.obtevik.model;

import java.util.List;

public class FilterData {
    public String title;
    public List<FilterItem>mFilterItemList;
    public FilterData(String title, List<FilterItem>mFilterItemList)
    {
        this.title=title;
        this.mFilterItemList=mFilterItemList;
    }
}
