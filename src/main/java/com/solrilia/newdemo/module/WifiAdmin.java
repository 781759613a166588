package com.solrilia.newdemo.module;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Adds a Wi-Fi network to the system's configured networks and enables it, so that the system
 * joins it.
 */
public class WifiAdmin {
	private WifiManager wifiManager=null;
	public WifiAdmin(Context context){
		wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	/**
	 * type 1 is an open network, which has no key, so the password is not used.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type){
		WifiConfiguration config=new WifiConfiguration();
		// The system wants the SSID wrapped in double quotes, so CVW-1234 is stored as "CVW-1234".
		config.SSID="\""+ssid+"\"";
		if(type == 1){
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}
	public void addNetwork(WifiConfiguration config){
		int netId=wifiManager.addNetwork(config);
		// Passing true also disables the other configured networks, so the system joins this one.
		wifiManager.enableNetwork(netId, true);
	}
}
