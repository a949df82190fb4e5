/*
 * Reads the SIM's line number from TelephonyManager and, when there is one, packs it with the
 * subscriber id and network operator name into an MsisdnData. fetch() runs synchronously and calls
 * the stored callback on the calling thread. The callback gets null when the number is missing or
 * the permission is refused.
 */
package com.obtevik.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtevik.model.MsisdnData;

/**
 * Reads the phone number, IMSI and operator of the SIM and hands them to the callback (null
 * when the number can't be read).
 */
public class MsisdnFetcher {
    private final Context context;
    public boolean showErrors = true;
    public MsisdnCallback callback;

    public interface MsisdnCallback {
        void onMsisdnData(MsisdnData data);
    }

    public MsisdnFetcher(Context context) {
        this.context = context;
    }

    public void fetch(MsisdnCallback callback) {
        this.callback = callback;
        MsisdnData data = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager.getLine1Number();
            // A null or empty number yields no data, so the subscriber id and operator are only
            // read when a number exists.
            if (!TextUtils.isEmpty(number)) {
                data = new MsisdnData();
                data.msisdn = number;
                data.imsi = manager.getSubscriberId();
                data.operator = manager.getNetworkOperatorName();
            }
        } catch (SecurityException e) {
            data = null;
        }
        // showErrors only controls the toast; the callback still receives null.
        if (data == null && showErrors) {
            Toast.makeText(context, "Mobile number not found", Toast.LENGTH_LONG).show();
        }
        if (this.callback != null) {
            this.callback.onMsisdnData(data);
        }
    }
}
