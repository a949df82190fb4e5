package com.obtevik.model;

import java.io.Serializable;

/** Latest app version the server announces. */
public class VersionData implements Serializable {
    /**
     * A whole number, so the server's version must be a plain integer.
     */
    public int version;
    public String link;
    public String type;
    public String message;
}
