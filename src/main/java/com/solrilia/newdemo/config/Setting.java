/*
 * Holds six integer settings; the two frame fields start at 4 and the rest at 0.
 */
package com.solrilia.newdemo.config;

public class Setting {
	public int location_set=0;
	public int resolution_set=0;
	public int frame_set=4;
	public int frame_set_vga=4;
	public int light_set=0;
	public int push_set=0;
}
