/*
 * Returns the phone's subscriber id, or a random identifier created once and kept in the default
 * shared preferences when that id comes back blank.
 */
package cn.branovel.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.branovel.page.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtil {

  public static String getIMSI(Activity act) {
    TelephonyManager mTelephonyMgr = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
    String getIMSI = mTelephonyMgr.getSubscriberId();

    if (StringUtils.isBlank(getIMSI)) {
      // 无法获取时使用本地保存的标识,没有则生成一个并保存
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
      // Once an identifier has been saved under "IMEI", every later call with a blank subscriber
      // id returns that same value.
      if (sharedPreferences.contains("IMEI")) {
        getIMSI = sharedPreferences.getString("IMEI", "");
      } else {
        // Math.random() * 8999 + 1000 ranges from 1000.0 to just under 9999.0, and the int cast
        // truncates, so each part is always four digits from 1000 to 9998.
        String num1 = String.valueOf((int) (Math.random() * 8999 + 1000));
        String num2 = String.valueOf((int) (Math.random() * 8999 + 1000));
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(date);
        // "a" + 4 digits + 14-digit timestamp + 4 digits gives 23 characters.
        getIMSI = "a" + num1 + dateString + num2;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(act).edit();
        edit.putString("IMEI", getIMSI);
        edit.commit();
      }
    }
    return getIMSI;
  }

}
