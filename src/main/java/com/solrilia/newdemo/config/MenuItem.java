package com.solrilia.newdemo.config;

/**
 * Plain data holder with public fields and defaults.
 */
public class MenuItem {
	public boolean triangle=false;	//定义图标的显示
	public String content="MenuItem";	//定义当前按钮
	public int num=1;
}
