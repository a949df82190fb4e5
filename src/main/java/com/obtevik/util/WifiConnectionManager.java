/*
 * Turns Wi-Fi on, waits for a connectivity broadcast showing the expected network type, and then
 * tells a WifiListener on the main thread. enableWifi sets mode to 4 and registers the receiver.
 * Each broadcast may post a connected event to eventHandler and always rearms a one-minute timeout
 * on timeoutHandler. A matching connection and the timeout both notify the listener and unregister
 * the receiver, so the listener is called whether or not Wi-Fi actually connected.
 */
package com.obtevik.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class WifiConnectionManager {

    private static String TAG="ManageWifiConnection";

	Context context;
	WifiListener mListener;
	/**
	 * Cleared by stopListening, so a connected event still queued on eventHandler after the
	 * receiver is unregistered skips notifyListener.
	 */
	private boolean receiverRegistered=true;
	
	public interface WifiListener{
		public void onWifiReady();
	}
	int mode;
	public WifiConnectionManager(Context context){
		this.context=context;
	}
    boolean autoEnable=false;

    final boolean enableWifi() {
        boolean isEnabled=false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // setWifiEnabled returns false when the request is refused; in that case no mode is
            // set and no receiver is registered.
            if (!wifiManager.setWifiEnabled( true)) {
                return false;
            }
            mode = 4;
            startListening();
            isEnabled=true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isEnabled;
    }

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
			ConnectivityManager connectivity = (ConnectivityManager) WifiConnectionManager.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info=connectivity.getActiveNetworkInfo();
			if(info!=null){
				if(info.isConnected()){
					// Mode 4 accepts a connected Wi-Fi or WiMAX network; mode 3 accepts any other
					// connected type.
					if(mode==4 && (info.getType()==ConnectivityManager.TYPE_WIFI||info.getType()==ConnectivityManager.TYPE_WIMAX)){
						eventHandler.sendEmptyMessage(NETWORK_CONNECTED_TO_WIFI);
					}else if(mode==3 && info.getType()!=ConnectivityManager.TYPE_WIFI && info.getType()!=ConnectivityManager.TYPE_WIMAX){
						eventHandler.sendEmptyMessage(NETWORK_CONNECTED_TO_MOBILE);
					}
				}
			}
			// Every broadcast, matching or not, restarts the countdown, so the timeout measures
			// quiet time since the last broadcast rather than time since enableWifi.
			removeTimeout();
			timeoutHandler.sendEmptyMessageDelayed(1, timeoutMs);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	

	/**
	 * 1 * 60 * 1000 ms = 60,000 ms, which is one minute.
	 */
	private long timeoutMs=1*60*1000;
	
	private Handler timeoutHandler=new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:notifyListener();
						stopListening();
						break;
				default:break;
			}
		}
	};
	
	
	private void removeTimeout(){
		try{
			timeoutHandler.removeMessages(1);
		}catch(Exception e){}
	}
	
	

	final static int NETWORK_CONNECTED_TO_WIFI=1;
	final static int NETWORK_CONNECTED_TO_MOBILE=2;
	private Handler eventHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_CONNECTED_TO_WIFI:
					if(receiverRegistered)
						notifyListener();
					stopListening();
					break;
			case NETWORK_CONNECTED_TO_MOBILE:
                    if(receiverRegistered)
                        notifyListener();
                    stopListening();
					break;


			default:
				break;
			}
		}
	};
	
	

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
	 * example on a second call; the exception is caught and printed.
	 */
	public void stopListening(){
		receiverRegistered=false;
		try{
			context.unregisterReceiver(connectivityReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	public void startListening(){
		receiverRegistered=true;
		try{
			IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(connectivityReceiver, filter);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	


    final void notifyListener(){
    	removeTimeout();
        // Posts to the main looper, so onWifiReady runs after the current handler message
        // finishes, including the stopListening call that follows notifyListener.
        Handler h=new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
			@Override
			public void run() {
				if(mListener!=null)
		            mListener.onWifiReady();
			}
		});
    }

}
