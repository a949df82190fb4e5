/*
 * Jackson-annotated coupon result with the coupon amount, price to charge, status, message, error
 * strings and package id.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponResponseData  {
	public double couponAmount;
	public double priceTobeCharged;
	public String status;
	public String message;
	public ArrayList<String> errors = new ArrayList<String>();
	public String packageId;
}
