/*
 * Serializable pair of a language code and its readable name, plus a fixed TAG string constant.
 */
package com.obtevik.model;

import java.io.Serializable;

public class LanguageDescriptionData implements Serializable {
	
	private static final long serialVersionUID = -3114232287673574578L;
	public final static String TAG = "LanguageNameData";
	
	/**
	 * EN, HI etc
	 */
	public String language;
	/**
	 * English, Hindi etc
	 */
	public String description;
	
}
