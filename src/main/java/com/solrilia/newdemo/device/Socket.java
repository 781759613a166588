/*
 * Declares JNI commands for the device, implemented natively. When the class is first loaded, its
 * static block loads the "openal" library and then the "socket" library.
 */
package com.solrilia.newdemo.device;

public class Socket {
	public native int initSocket();
	public native int closeSocket();
	public native int sendReboot();
	public native int sendChangeResolution(int fullResolution, int videoResolution);
	public native int sendChangePassword(String pass);
	public native int sendClearPassword();
	public native int sendChangeName(String name);
	public native byte[] getResolution();
	static {  
        System.loadLibrary("openal");  
        System.loadLibrary("socket");   
    } 
}
