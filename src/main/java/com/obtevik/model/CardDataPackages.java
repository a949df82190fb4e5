package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/** A pack a content belongs to, or a pack the user holds. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDataPackages implements Serializable {
    public String packageId;
    public String packageName;
    public String displayName;
    /**
     * The field name must match the JSON key, misspelling included. Renaming it stops the value
     * being read.
     */
    public String cpDescripton;
    public String bbDescription;
    public String actionButtonText;
    public String commercialModel;
    public String validityPeriod;
    /**
     * False when the reply omits it.
     */
    public boolean renewalFlag;
    public List<PackagePriceDetails> priceDetails;
}
