package com.obtevik.model;

import java.util.ArrayList;

/**
 * received json of format 
 * {
	"words": [
	    {
	      "en": "A",
	      "hi": "आ"
	    },
	    {
	      "en": "A1",
	      "hi": "ए १"
	    },
	    ...]
  }
 */
public class LanguageResponse {

	/**
	 * Starts empty, so a response without words yields an empty list.
	 */
	public ArrayList<Word> words = new ArrayList<Word>();
}
