/*
 * Jackson-annotated response carrying CarouselInfoData results and skipping unknown JSON
 * properties.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarouselInfoResponseData extends BaseResponseData {

	private static final long serialVersionUID = -3114232287673074578L;

	/**
	 * No default, so it stays null when absent.
	 */
	public List<CarouselInfoData> results ;
	
}
