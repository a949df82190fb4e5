package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** One home tab: its title, menu group name and extra info. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class tabDetailsData implements Serializable {
    public String title;
    public String name;
    /**
     * Gson fills these fields by name from the "tab_order" JSON in SessionManager, so renaming one
     * loses its value.
     */
    public String _info;
}
