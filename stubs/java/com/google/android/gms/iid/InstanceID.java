// Stand-in for Play services' InstanceID (play-services-gcm, whose token call goes to Google's
// servers): the id is made on the device once and kept; a token is that id for the sender and scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public synchronized String getId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    /**
     * Never throws, unlike Play services, whose getToken throws IOException when it fails.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return getId() + ":" + scope + ":" + authorizedEntity;
    }
}
