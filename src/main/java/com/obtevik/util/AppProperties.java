/*
 * Plain settings holder; the static networkProfiles map is shared by all instances and is filled
 * by PropertiesCallback per network type.
 */
package com.obtevik.util;

import android.content.Context;

import java.util.HashMap;

public class AppProperties{

    static final String TAG = AppProperties.class.getSimpleName();
    public static HashMap<String, String> networkProfiles = new HashMap<String, String>() ;
    public String url, token, language, deviceId, clientKey, networkType;

    public Context context;

    public AppProperties() {
    }

}
