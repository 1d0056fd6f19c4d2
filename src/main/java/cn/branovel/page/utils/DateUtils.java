/*
 * Formats clock times and current dates through shared SimpleDateFormat instances, and gives the
 * current time as epoch milliseconds.
 */
package cn.branovel.page.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static SimpleDateFormat mFormatMinute1 = new SimpleDateFormat("HHmm");
    private static SimpleDateFormat mFormatMinute2 = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat mFormatFull = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    private static SimpleDateFormat mFormatDayFull = new SimpleDateFormat("MM月dd日 HH:mm:ss");

    public static SimpleDateFormat FORMATTER_DATE = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat FORMATTER_DATE_CN = new SimpleDateFormat("yyyy年MM月dd日");
    public static SimpleDateFormat FORMATTER_DATE_EN = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat FORMATTER_HHmmss = new SimpleDateFormat("HHmmss");
    public static SimpleDateFormat FORMATTER_HH_mm = new SimpleDateFormat("HH:mm");

    public static String formatMinute(String time){
        try {
            // A three-digit time such as 930 lacks its leading zero and is padded to 0930, which
            // then formats as 09:30.
            if(time.length() == 3){
                time = "0" + time;
            }
            Date date = mFormatMinute1.parse(time);
            time = mFormatMinute2.format(date);
        } catch (ParseException e) {
            // On a parse failure the input, padded if it had three digits, is returned as it is.
            e.printStackTrace();
        }

        return time;
    }
    
    public static String getCurrentQuoteDate(){
    	Calendar calendar = Calendar.getInstance();
        // Month, day and time of day, with no year.
        return mFormatDayFull.format(calendar.getTime());
    }
    
    public static String getCurrentDate(){
    	Calendar calendar = Calendar.getInstance();
        return FORMATTER_DATE.format(calendar.getTime());
    }
    
    public static String getCurrentTime(){
    	Date date = new Date();
    	// The result is milliseconds since the epoch as a decimal string, not a clock time.
    	String millSec = new StringBuilder(String.valueOf(date.getTime())).toString();
        return millSec;
    }
}
