/*
 * Serializable Jackson-annotated price entry for one payment channel: a float price, a string
 * promotional price, rate type, activation mode, and web-based and double-confirmation flags.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackagePriceDetails implements Serializable {
    private static final long serialVersionUID = 5840267809143390511L;
    public String paymentChannel;
    public float	price;
    public String name;
    public boolean	webBased;
    public String	rateType;
    public String	activationMode;
    public boolean	doubleConfirmation;
    public String	promotionalPrice;
}
