/*
 * Serializable holder that maps string keys to CardDownloadData entries in one mutable HashMap.
 */
package com.obtevik.model;

import java.io.Serializable;
import java.util.HashMap;

public class CardDownloadedDataList implements Serializable {

	private static final long serialVersionUID = 7402056199262714763L;

	public HashMap<String,CardDownloadData> mDownloadedList = new HashMap<String, CardDownloadData>();
}
