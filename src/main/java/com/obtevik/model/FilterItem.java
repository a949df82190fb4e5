/*
 * A title and a checked flag behind getters and setters; a new item is unchecked, with a null
 * title until one is set.
 */
package com.obtevik.model;

/** One checkable row of a filter group. */
public class FilterItem {
    private String title;
    private boolean isChecked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
