/*
 * Converts between px and dip using the screen density, and reads the display width and height
 * from an Activity. The density is cached in a static field the first time getInstance runs, and
 * the instance methods px2dip and dip2px depend on that cached value.
 */
package com.galvizo.data;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class UnitUtils {

	/**
	 * -1 means the density has not been loaded yet; after the first getInstance call it holds the
	 * density shared by all instances.
	 */
	public static float scale = -1;
	private static WindowManager wm = null;
	
	public static UnitUtils getInstance(Context context){
		if(scale == -1){
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			scale = dm.density;
		}
		// A new instance is created on each call; only the static scale is shared between them.
		return new UnitUtils();
	}
	
	public int px2dip(int px){
		
		// Adding 0.5 before truncating rounds the result: with density 2.0, 25 px gives 12.5 + 0.5
		// = 13.
		return (int) ((px / scale) + 0.5f);
	}
	
	public int dip2px(int dip){
		// With density 1.5, 10 dip gives 15.0 + 0.5 = 15.5, which truncates to 15.
		return (int) ((dip * scale)+0.5f);
	}
	public static int getDisplayWidth(Activity context){
		return context.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public static int getDisplayHeight(Activity context){
		return context.getWindowManager().getDefaultDisplay().getHeight();
	}
	
}
