/*
 * Static text formatters for money, trading volume and byte counts, built on shared DecimalFormat
 * patterns with a fixed number of decimals.
 */
package cn.branovel.page.utils;

import java.text.DecimalFormat;

public class DataUtils {

    /**
     * Two fixed decimals, e.g. 3 becomes 3.00.
     */
    private static DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
    private static DecimalFormat mAmountFormat = new DecimalFormat("0.0");

    /**
     * 格式化金额
     */
    public static String formatMoney(double dbl){
        return mDecimalFormat.format(dbl);
    }
    
    /**
     * 格式化成交量
     */
    public static String formatAmount(long val){
    	String s;
        // Below 100000 the raw number is shown; from there up to 100000000 it is divided by 10000,
        // e.g. 123456 gives 12.35万, and from 100000000 on by 100000000, e.g. 250000000 gives
        // 2.50亿. Negative values fall in the first branch.
        if(val < 100000l){
        	s = String.valueOf(val);
        }else if(val >= 100000l && val < 100000000l){
        	double newVal = val/10000.0;
        	s = String.valueOf(mDecimalFormat.format(newVal))+"万";
        }else{
        	double newVal = val/100000000.0;
        	s = String.valueOf(mDecimalFormat.format(newVal))+"亿";
        }
        
        return s;
    }
    
    /**
     * 格式化成交量
     */
    public static String formatAmount(long val, boolean isHD){
    	String s;
    	// The HD form keeps the same thresholds with one decimal (123456 gives 12.3万); the other
    	// form switches to 万 at 10000 and to 亿 at 1000000, so 50000 gives 5.00万 and 2000000 gives
    	// 0.02亿.
    	if(isHD){
    		if(val < 100000l){
    			s = String.valueOf(val);
    		}else if(val >= 100000l && val < 100000000l){
    			double newVal = val;
    			newVal = newVal/10000.0;
    			s = String.valueOf(mAmountFormat.format(newVal))+"万";
    		}else{
    			double newVal = val;
    			newVal = newVal/100000000.0;
    			s = String.valueOf(mAmountFormat.format(newVal))+"亿";
    		}
    	}else{
    		if(val < 10000l){
    			s = String.valueOf(val);
    		}else if(val >= 10000l && val < 1000000l){
    			double newVal = val;
    			newVal = newVal/10000.0;
    			s = String.valueOf(mDecimalFormat.format(newVal))+"万";
    		}else{
    			double newVal = val;
    			newVal = newVal/100000000.0;
    			s = String.valueOf(mDecimalFormat.format(newVal))+"亿";
    		}
    	}
    	
    	return s;
    }
    
    public static String formatTraffic(float val){
        // Thresholds are powers of 1024, e.g. 1536 gives 1.50K.
        if(val >= 1024*1024){
            return new StringBuilder(String.valueOf(mDecimalFormat.format(val/(1024*1024)))).append("M").toString();
        }else if(val >= 1024){
            return new StringBuilder(String.valueOf(mDecimalFormat.format(val/1024))).append("K").toString();
        }else{
            return new StringBuilder(String.valueOf(mDecimalFormat.format(val))).append("B").toString();
        }
    }
}
