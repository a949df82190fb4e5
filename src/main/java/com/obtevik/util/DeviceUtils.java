/*
 * Static helpers that read network and telephony details from Android system services, build the
 * license URL, and write or read serialized objects at file paths. getNetworkType returns the same
 * keys ("2G", "3G", "4G", "wifi") under which PropertiesCallback files network profiles, so its
 * result can index AppProperties.networkProfiles. saveObject and loadObject pair up by path, and
 * loadObject checks each class it resolves with isStoredType.
 */
package com.obtevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obtevik.api.ApiUrls;
import com.obtevik.model.CardExplorerData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public final class DeviceUtils {
    public static CardExplorerData cardExplorerData;
    public static String storagePath = "/sdcard/Android/data/com.vodafone.vodafoneplay/files/";

    /**
     * No separator is added between protocol, host and path, so the ApiUrls values must carry
     * their own.
     */
    public static String getLicenseUrl () {
        return ApiUrls.protocol + ApiUrls.host + "/licenseproxy/v2/license";
    }

    /**
     * Returns whatever the telephony service gives, which may be null.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) (context.getSystemService(
                Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }

    /**
     * Gives "" for a null context, for no active network, or for a type other than mobile or
     * Wi-Fi.
     */
    public static String getNetworkType(Context context) {
        String networkType = "";
        if(context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService (
                    Context.CONNECTIVITY_SERVICE);
            
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // Subtypes above 2 start as "3G" and the switch below overrides known
                        // ones: GPRS (1) and EDGE (2) give "2G" and LTE (13) gives "4G", while
                        // subtype 3 stays "3G" and unknown 0 stays "".
                        networkType = info.getSubtype() > 2 ? "3G" : "";
                        switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            // NETWORK TYPE EDGE - GPRS
                        	networkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            // NETWORK TYPE GPRS :	
                        	networkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "4G";
                            break;
                        default:
                            break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = "wifi";
                        break;
                    default:
                    	networkType = "";
                        break;
                }
            }
        }
        return networkType;
    }

    /**
     * Any exception, whether from a missing file, a rejected class or bad data, prints its trace
     * and returns null, so callers must expect null and cast the result.
     */
    public static Object loadObject(String name) {
        Object obj = null;
        try {
            File file = new File(name);
            ObjectInputStream objectInput = null;
            FileInputStream fileInput = new FileInputStream(file);
            try {
                objectInput = new ObjectInputStream(fileInput) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isStoredType(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                obj = objectInput.readObject();
            } finally {
                fileInput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Strips the leading '[' of array names, accepts a single-letter primitive code, and unwraps
     * the L...; form before the prefix test: "[[Ljava.lang.String;" becomes "java.lang.String" and
     * passes, and "[I" becomes "I" and passes.
     */
    private static boolean isStoredType(String className) {
        String name = className;
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        if (name.length() == 1) {
            return true;
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        return name.startsWith("com.obtevik.")
                || name.startsWith("java.lang.")
                || name.startsWith("java.util.");
    }

    /**
     * obj and everything it references must be Serializable; the file is overwritten and failures
     * are only printed, so callers cannot tell whether the write succeeded.
     */
    public static void saveObject(Object obj, String name) {

        try {
            FileOutputStream fileOut = new FileOutputStream(new File(name));
            try {
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(obj);
                objectOut.flush();
            } finally {
                fileOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on the first call and shared afterwards; setting the public field to null makes the
     * next call build a new one.
     */
    public static CardExplorerData getCardExplorerData() {
        if (cardExplorerData == null) {
            cardExplorerData = new CardExplorerData();
        }
        return cardExplorerData;
    }

    /**
     *  used to extract operator and circle code
     * @param context
     * @return comma separated String
     */
    public static String getOperatorCode(Context context) {
        String operatorCode = "";
        if(context != null) {
            TelephonyManager telephonyManager = ( TelephonyManager ) context.getSystemService(Context.TELEPHONY_SERVICE);
            String teleOperator = telephonyManager.getNetworkOperator();
            try {
                if(teleOperator != null && !teleOperator.isEmpty()){
                  // The operator string is the three-digit country code followed by the network
                  // code, and parseInt drops leading zeros, so "40405" gives "404,5"; a string of
                  // three characters or fewer throws and leaves "".
                  operatorCode =Integer.parseInt( teleOperator.substring( 0, 3 )) + "," + Integer.parseInt( teleOperator.substring( 3 ));
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return operatorCode;
    }
}
