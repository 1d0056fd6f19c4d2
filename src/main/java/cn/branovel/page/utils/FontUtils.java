/*
 * Maps the sign of a change value, or keywords in a trade label, to text colours and background
 * drawables, and converts between px, dp and sp using the display metrics.
 */
package cn.branovel.page.utils;

import android.content.Context;

import cn.branovel.R;

public class FontUtils {

	public static final int COLOR_RISE = 0xffd80f0f;
	public static final int COLOR_FALL = 0xff0d891d;
	public static final int COLOR_EQUAL = 0xff8a8a8a;
	
	public static final int TEXTSIZE_TITLE = 18;
	
	private static final String[] KEY_WORDS_RISE = new String[]{"银行转证券","买入","初始交易","延期购回","补充质押","基金申购","申购","认购","基金转换","设置分红方式","开户"};
	private static final String[] KEY_WORDS_FALL = new String[]{"证券转银行","卖出","购回交易","提前购回","部分解质","基金赎回","赎回"};
	
	public static int getColorByZD(float zd){
		int color;
		// Positive values get the rise colour, negative the fall colour, and zero the equal
		// colour; NaN fails both comparisons and also gets the equal colour.
		if(zd > 0){
			color = COLOR_RISE;
		}else if(zd < 0){
			color = COLOR_FALL;
		}else{
			color = COLOR_EQUAL;
		}
		
		return color;
	}
	
	public static int getBgByZD(float zd){
		int color;
		if(zd > 0){
			// Returns drawable resource ids, not colours, chosen by the same sign rule as
			// getColorByZD.
			color = R.drawable.shape_round_red;
		}else if(zd < 0){
			color = R.drawable.shape_round_green;
		}else{
			color = R.drawable.shape_round_gray;
		}
		
		return color;
	}
	
	public static int getBgByZDF(float zdf){
		int color;
		if(zdf > 0){
			color = R.drawable.shape_round_red;
		}else if(zdf < 0){
			color = R.drawable.shape_round_green;
		}else{
			color = R.drawable.shape_round_gray;
		}
		
		return color;
	}
	
	public static int getColorByZDF(float zdf){
		int color;
		if(zdf > 0){
			color = COLOR_RISE;
		}else if(zdf < 0){
			color = COLOR_FALL;
		}else{
			color = COLOR_EQUAL;
		}
		
		return color;
	}
	
	public static int getColorByKeyWords(String words){
		// Rise keywords are checked first, so a label holding words of both kinds gets the rise
		// colour; matching is by substring, e.g. 基金赎回 would also match through 赎回.
		for(int i=0;i<KEY_WORDS_RISE.length;i++){
			String key = KEY_WORDS_RISE[i];
			if(words.contains(key)){
				return COLOR_RISE;
			}
		}
		for(int i=0;i<KEY_WORDS_FALL.length;i++){
			String key = KEY_WORDS_FALL[i];
			if(words.contains(key)){
				return COLOR_FALL;
			}
		}
		return COLOR_EQUAL;
	}
	
	 /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 50px at
        // density 3 gives 16.67 + 0.5, truncated to 17.
        return (int) (pxValue / scale + 0.5f);
	}
	
	/**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // E.g. 10dp at density 1.5 gives 15 + 0.5, truncated to 15.
        return (int) (dipValue * scale + 0.5f);
	}
    
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // The sp conversions use scaledDensity, which includes the user's font size setting.
        return (int) (pxValue / fontScale + 0.5f);
	}
	
	/**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
	}
}
