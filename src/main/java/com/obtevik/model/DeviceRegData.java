/*
 * Jackson-annotated device registration response holding client key, expiry, device id and login
 * configuration beyond what BaseResponseData supplies.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceRegData extends BaseResponseData {
	/**
	 * {
    "deviceId": "<device-id>",
    "clientKey": "<client-key>",
    "expiresAt": "<timestamp>"
	}
	 */
	public	String		clientKey;
	public	String		expiresAt;
	public	String		deviceId;
	public	AppLoginConfigData appLoginConfig;
	
}
