/*
 * Serializable Jackson-annotated description of one app entry: display text and images, content
 * type, partner and entry ids, sibling order, and per-platform store URLs, package or bundle ids,
 * install type and installation help.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OTTApp implements Serializable {

     public String imageUrl;
     public String title;
     public String description;
     public String contentType;
     public String offerDescription;
     public String partnerContentId;
     public String appName;
     public String    _id;
     public String confirmationMessage;
     public int siblingOrder;
     public CardDataOttImages images;
     public String androidAppUrl;
     public String iOSAppUrl;
     public String androidPackageName;
     public String iOSBundleId;
     public String installType;
     public String installationHelp;



}
