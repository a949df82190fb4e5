/*
 * Maps the library's internal error kinds to VAST error codes, picking the code by the kind of
 * trackable the error is reported on.
 */
package com.alritro.ads;

public enum InternalError
{
	/**
	 * Ad-level kinds; toVastError maps these only when the trackable is an AdItem.
	 */
	AD_TYPE_NOT_SUPPORTED, AD_NO_AD, AD_GENERAL_ERROR, CREATIVE_MEDIA_FILE_NOT_FOUND,
	/**
	 * Creative-level kinds; toVastError maps these only when the trackable is a LinearAd.
	 */
	CREATIVE_MEDIA_FILE_TIMEOUT, CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND,
	CREATIVE_MEDIA_FILE_DISPLAY_ERROR;

	/** IAB spec defined reportable errors */
	public enum VastError
	{
		/** Invalid/no error, a sentinel value indicating success */
		INVALID_ERROR(0),
		/** General VAST errors. */
		XML_PARSING_ERROR(100),
		VAST_VALIDATION_ERROR(101),
		VAST_RESPONSE_ERROR(102),
		/** General Ad errors */
		AD_TYPE_NOT_SUPPORTED(200),
		AD_LINEARITY_ERROR(201),
		/** Wrapper errors */
		WRAPPER_ERROR(300),
		WRAPPER_TIMEOUT_ERROR(301),
		NO_VAST_RESPONSE_ERROR(303),
		/** Linear errors */
		GENERAL_LINEAR_ERROR(400),
		LINEAR_MEDIA_FILE_NOT_FOUND_ERROR(401),
		MEDIA_FILE_TIMEOUT_ERROR(402),
		NO_SUPPORTED_MEDIA_FILE_FOUND_ERROR(403),
		MEDIA_FILE_DISPLAY_ERROR(405),
		/** Nonlinear errors */
		GENERAL_NON_LINEAR_ERROR(500),
		NON_LINEAR_MEDIA_FILE_NOT_FOUND_ERROR(502),
		NO_SUPPORTED_NON_LINEAR_RESOURCE_FOUND_ERROR(503),
		/** Undefined error */
		UNDEFINED_ERROR(900);

		/**
		 * Numeric VAST code, for example 402 for MEDIA_FILE_TIMEOUT_ERROR.
		 */
		int code;
		VastError(int errorCode) {
			code = errorCode;
		}
	}

	/**
	 * A kind reported on the other sort of trackable, or on a trackable of neither type, falls
	 * through to INVALID_ERROR. For example, CREATIVE_MEDIA_FILE_TIMEOUT on an AdItem gives
	 * INVALID_ERROR, which EventTracker.trackError turns into an UNSUPPORTED_TYPE report instead
	 * of firing pixels.
	 */
	final VastError toVastError(Trackable trackable) {
		if(trackable instanceof AdItem) {
			switch(this) {
			case AD_TYPE_NOT_SUPPORTED:
				return VastError.AD_TYPE_NOT_SUPPORTED;
			case AD_NO_AD:
				return VastError.NO_VAST_RESPONSE_ERROR;
			case AD_GENERAL_ERROR:
				return VastError.GENERAL_LINEAR_ERROR;
			default:
			}
		} else if(trackable instanceof LinearAd) {
			switch(this) {
			case CREATIVE_MEDIA_FILE_NOT_FOUND:
				return VastError.LINEAR_MEDIA_FILE_NOT_FOUND_ERROR;
			case CREATIVE_MEDIA_FILE_TIMEOUT:
				return VastError.MEDIA_FILE_TIMEOUT_ERROR;
			case CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND:
				return VastError.NO_SUPPORTED_MEDIA_FILE_FOUND_ERROR;
			case CREATIVE_MEDIA_FILE_DISPLAY_ERROR:
				return VastError.MEDIA_FILE_DISPLAY_ERROR;
			default:
			}
		}
		return VastError.INVALID_ERROR;
	}
}
