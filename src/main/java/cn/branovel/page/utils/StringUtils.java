/*
 * Static string helpers for blank, empty and digit checks, integer parsing with a default, UTF-8
 * and GBK byte work, comma grouping of decimal strings, and simple mobile-number and password
 * checks. isBlank underlies isNotBlank, toInt, validateLength, isMobile and isCorrectPwd, so each
 * of them treats null the same way as whitespace-only input. No state is shared and every method
 * is static.
 */
package cn.branovel.page.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Returns true for null, for empty input, or when every char passes Character.isWhitespace;
	 * the loop stops at the first non-whitespace char.
	 */
	public static boolean isBlank(CharSequence cs) {
        int strLen;
        boolean result=true;
        if (cs != null && (strLen = cs.length()) != 0) {
            for (int i = 0; i < strLen; i++) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                	result=false;
                	break;
                }
            }
        }
        return result;
    }
	
    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }
    
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
   }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Null and empty give false. Character.isDigit also accepts digits from non-Latin scripts, so
     * those pass, while signs and decimal points do not, so "-1" gives false.
     */
    public static boolean isNumeric(CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return false;
        }
        int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Replaces only the first occurrence: for line "a-b-c", old "-" and new "+", the result is
	 * "a+b-c". When oldString is absent, the same line object is returned.
	 */
	public static final String replace(String line, String oldString,String newString) {
		int i = 0;
	    if ((i = line.indexOf(oldString, i)) >= 0) {
	      char[] line2 = line.toCharArray();
	      char[] newString2 = newString.toCharArray();
	      int oLength = oldString.length();
	      StringBuffer buf = new StringBuffer(line2.length);
	      buf.append(line2, 0, i).append(newString2);
	      i += oLength;
	      buf.append(line2, i, line2.length - i);
	      return buf.toString();
	    }
	    return line;
	}
	
	/**
	 * Returns def for null, blank or non-digit input such as "-5" or " 7". A digit string beyond
	 * int range makes Integer.valueOf throw NumberFormatException.
	 */
	public static int toInt(String str, int def) {
		int result = def;
		if (str != null && !isBlank(str) && isNumeric(str)) {
			result = Integer.valueOf(str);
		}
		return result;
	}

    /**
     * Returns null for null input, and also when encoding fails after printing the exception.
     */
    public static byte[] getBytesUtf8(String string) {
    	byte[] bs = null;
		try {
			if(string != null){
				bs = string.getBytes("UTF-8");
			}
		} catch (Exception e) {
			System.out.println(e);
		}
    	return bs;
    }
    
    /**
     * Counts the bytes of the trimmed string in GBK, where ASCII chars take one byte and Chinese
     * chars two, so a limit of 4 admits "ab" plus one Chinese char. Blank input passes and an
     * encoding failure fails.
     */
    public static boolean validateLength(String str, int limit){
    	boolean result = true;
    	if(!isBlank(str)){
    		try {
				int length = str.trim().getBytes("GBK").length;
				if(length > limit){
					result = false;
				}
			} catch (Exception e) {
				System.out.println(e);
				result = false;
			}
    	}
    	return result;
    }
    
	/**
	 * Inserts a comma every three chars. The integer part is grouped from the right ("1234567"
	 * becomes "1,234,567") and the fraction from the left ("12345" becomes "123,45"). Parts after
	 * a second dot are dropped.
	 */
	public static String formatWithSplit(String str){		
		StringBuffer result = new StringBuffer();
		String[] arr = str.split("\\.");
		StringBuffer preBuffer = new StringBuffer(arr[0]);
		int length = preBuffer.length();
		
		while(length > 3){
			length -= 3;
			preBuffer.insert(length, ',');
		}
		
		result.append(preBuffer);
		
		if(arr.length > 1){
			StringBuffer tailBuffer = new StringBuffer(arr[1]);
			length = tailBuffer.length();
			// Starts at the last full group boundary: length 5 gives 3, and length 6 also gives 3,
			// so no comma lands after the last digit.
			if(length % 3 == 0){
				length -= 3;
			}else{
				length -= length % 3;
			}
			while(length > 0){
				tailBuffer.insert(length, ',');
				length -= 3;	
			}
			result.append(".").append(tailBuffer);
		}
		
		return result.toString();
	}
	
	public static boolean isMobile(String mobile){
		boolean result = false;
		if(!isBlank(mobile)){
			// Whole-string match: a 1 followed by exactly ten digits, eleven chars in all.
			Pattern pattern = Pattern.compile("1\\d{10}");
			Matcher matcher = pattern.matcher(mobile);  
			result = matcher.matches();
		}	
		return result;
	}
	
	public static boolean isCorrectPwd(String pwd){
		boolean result = false;
		if(!isBlank(pwd)){
			int pwdLen = pwd.length();
			// The length counts UTF-16 chars, and only the ASCII space is rejected, so a tab
			// inside the password is allowed.
			if(pwdLen >= 6 && pwdLen <= 16 && pwd.indexOf(" ") == -1){
				result = true;
			}
		}	
		return result;
	}
	
}
