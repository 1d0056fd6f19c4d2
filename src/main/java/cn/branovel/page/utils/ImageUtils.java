/*
 * Looks up a drawable named icon_bank_ plus the lowercased bank code in the app's package,
 * returning 0 when none exists.
 */
package cn.branovel.page.utils;

import android.content.Context;

public class ImageUtils {

	public static int getBankLogoByCode(Context context, String bankCode){
		int resId;
		String s = bankCode.toLowerCase();
		resId = context.getResources().getIdentifier(context.getPackageName()+":drawable/icon_bank_"+s, null, null);
		
		return resId;
	}
}
