/*
 * Serializable Jackson-annotated description of one subscription package: identity and naming,
 * commercial and bundle type, duration and validity, price details per channel, platform-specific
 * ids and descriptions, and state flags such as renewal, auto-subscribe, subscribed and offer
 * consumed.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageDataResults implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    public static final long serialVersionUID = -2077770756068004273L;


    public	String		bundleType;
    public	String		commercialModel;
    public	String		imageUrl;
    public String		packageName;
    public  String	    packageId;
    public	boolean		packageIndicator;
    public	String		packPremium;
    public	boolean		renewalFlag;
    public	boolean		upgardedPack;
    /**
     * Separate from duration below; each is bound from its own JSON key.
     */
    public	int			packDuration;
    public	String		displayName;
    public	String		consumptionType;
    public String packDataValue;
    /**
     * No default, so it is null when the JSON lacks price details.
     */
    public List<PackagePriceDetails> priceDetails;
    public int duration;
    public String	packageType;
    public String	validityPeriod;
    public String	downloadType;
    public String	fairplayAssetId;
    public String   iosProductId;
    public String  partnerId;
    public boolean cgSmsWifiEnabled;
    public String  cpDescripton;
    public String  cpDescriptionV2;
    public String  couponFlag;
    public String  contentType;
    public String actionButtonText;
    public String actionButtonTextV2;
    /*A free offer usually is auto-subscribed one*/
    public boolean autoSubscribe;
    /*whether user is already subscribed or not*/
    public boolean subscribed;
    /*IOS Details*/
    public String	iOScpDescription;
    public String	iOScpDescriptionV2;
    public String	networkType;

    public boolean	offerConsumed;
    public String subscriptionType;
    public String	bbDescription;
    public String	iOSbbDescription;
}
