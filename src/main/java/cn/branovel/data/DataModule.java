/*
 * Holds app-wide settings as static fields: preference key names, server addresses, refresh
 * limits, order-type lookup tables and mutable flags such as first-login and the wrong-password
 * count. A lazily created singleton hands out shared UserInfo, OptionalInfo and ConfigInfo
 * objects, each built on its first request. load and save copy five of the static flags to and
 * from a GlobalDBHelper under the matching KEY_ constants, and reset restores those same five to
 * their defaults in memory. Addresses built from HTTP_WEB are computed once when the class loads,
 * so ResetWebUrls must run after HTTP_WEB is reassigned.
 */
package cn.branovel.data;

import com.gallenia.libs.db.GlobalDBHelper;

public class DataModule {
  /**
   * KEY_IS_FIRST_LOGIN, KEY_HASPWD, KEY_ERROR_PWD_COUNT, KEY_IS_SHOW_UPGRADE_DIALOG and
   * KEY_IS_FIRST_DOWNLOAD are the store names that load and save use for the matching G_ flags.
   */
  public static final String KEY_IS_FIRST_LOGIN = "key_is_first_login";// 是否第一次登录
  public static final String KEY_HASPWD = "key_haspwd";// 是否设置过安全密码
  public final static String KEY_ERROR_PWD_COUNT = "key_error_pwd_count";// 密码输入错误次数
  public static final String KEY_IS_SHOW_UPGRADE_DIALOG = "key_is_show_upgrade_dialog";// 提示版本升级对话框
  public static final String KEY_IS_FIRST_DOWNLOAD = "key_is_first_download";// 是首次下载

  public static final String KEY_IS_FIRST_USE = "key_is_first_use";// 是首次使用


  //配置表key
  public static final String KEY_PWD = "key_pwd";
  public static final String KEY_ACCOUNT_LIST = "key_account_list";// 帐户信息list
  public static final String KEY_REFRESHTIME = "key_refreshtime";// 当前行情刷新时间
  public static final String KEY_QUOTE_PERIOD = "key_quote_period"; // 行情周期
  public static final String KEY_ZXG_SORTTYPE = "key_zxg_sorttype"; // 自选股排序方式


  // ######################
  // 网络访问地址
  // ######################
  public static String HTTP_JR = "https://business.broker.example/app/";
  public static String HTTP_KH = "https://kh.broker.example"; // 网上开户
  public static String HTTP_WWW = "https://www.broker.example"; // 网站：预约经纪人查询
  /**
   * Base for every address on the following lines; they concatenate it at class initialization, so
   * assigning a new HTTP_WEB alone leaves them on the old base until ResetWebUrls is called.
   */
  public static String HTTP_WEB = "http://203.0.113.17:9040/";
  public static String HTTP_PLEDGE_CONTRACT = HTTP_WEB + "Srb/Info.aspx?sid=9";
  public static String HTTP_PLEDGE_CREDIT = HTTP_WEB + "Handler/PhoneInterface.ashx?sid=8";
  public static String HTTP_PLEDGE_ELEC_SIGN = HTTP_WEB + "Srb/Info.aspx?sid=3";
  public static String HTTP_PLEDGE_RISK_QUESTIONS = HTTP_WEB + "Handler/PhoneInterface.ashx";
  public static String HTTP_PLEDGE_BUSINESS_AGREEMENT = HTTP_WEB + "Srb/Info.aspx?sid=8";// 业务规则协议
  public static String HTTP_PELDGE_TRADE_RISK_AGREEMENT = HTTP_WEB + "Srb/Info.aspx?sid=7"; // 交易风险协议
  public static String HTTP_PELDGE_TRADE_CONTRACT = HTTP_WEB + "Srb/Info.aspx?sid=1";// 交易规则协议
  public static String HTTP_PELDGE_TRADE_CONTRACT1 = HTTP_WEB + "Srb/Info.aspx?sid=1";// 交易规则协议1
  public static String HTTP_PELDGE_TRADE_CONTRACT2 = HTTP_WEB + "Srb/Info.aspx?sid=2";// 交易规则协议2

  public static String HTTP_CHECK_LOGIN = HTTP_WEB + "Security/Interface/Handler.ashx";
  public static String HTTP_OPERATE_ZXG = HTTP_WEB + "Handler/StockInterface.ashx";

  public static String HTTP_FEEDBACK = HTTP_WEB + "handler/Suggestion.ashx";
  public static String HTTP_BANK_LOGO = HTTP_WEB + "logo/";
  public static String HTTP_FEEDBACK_WEB = HTTP_WEB + "Srb/Opinion.aspx";

  /**
   * 初始化地址
   */
  public static void ResetWebUrls() {
    // Rebuilds each HTTP_WEB-derived address with the same path as its field initializer, so the
    // two lists must be kept in step: a path added or changed above must also be changed here. For
    // example, after HTTP_WEB is set to a new base B ending in "/", HTTP_FEEDBACK becomes B +
    // "handler/Suggestion.ashx".
    DataModule.HTTP_PLEDGE_CONTRACT = HTTP_WEB + "Srb/Info.aspx?sid=9";
    DataModule.HTTP_PLEDGE_CREDIT = HTTP_WEB + "Handler/PhoneInterface.ashx?sid=8";
    DataModule.HTTP_PLEDGE_ELEC_SIGN = HTTP_WEB + "Srb/Info.aspx?sid=3";
    DataModule.HTTP_PLEDGE_RISK_QUESTIONS = HTTP_WEB + "Handler/PhoneInterface.ashx";
    DataModule.HTTP_PLEDGE_BUSINESS_AGREEMENT = HTTP_WEB + "Srb/Info.aspx?sid=8"; // 业务规则协议
    DataModule.HTTP_PELDGE_TRADE_RISK_AGREEMENT = HTTP_WEB + "Srb/Info.aspx?sid=7";// 交易风险协议
    DataModule.HTTP_PELDGE_TRADE_CONTRACT = HTTP_WEB + "Srb/Info.aspx?sid=1"; // 交易规则协议
    DataModule.HTTP_PELDGE_TRADE_CONTRACT1 = HTTP_WEB + "Srb/Info.aspx?sid=1"; // 交易规则协议1
    DataModule.HTTP_PELDGE_TRADE_CONTRACT2 = HTTP_WEB + "Srb/Info.aspx?sid=2"; // 交易规则协议2

    DataModule.HTTP_CHECK_LOGIN = HTTP_WEB + "Security/Interface/Handler.ashx";
    DataModule.HTTP_OPERATE_ZXG = HTTP_WEB + "Handler/StockInterface.ashx";

    DataModule.HTTP_FEEDBACK = HTTP_WEB + "handler/Suggestion.ashx";
    DataModule.HTTP_BANK_LOGO = HTTP_WEB + "logo/";
    DataModule.HTTP_FEEDBACK_WEB = HTTP_WEB + "Srb/Opinion.aspx";
  }

  /**
   * These three addresses do not depend on HTTP_WEB, so ResetWebUrls leaves them unchanged.
   */
  public static String HTTP_DOWNLOAD_CONFIG = "http://e.broker.example/Security/Interface/Config.xml";
  public static String HTTP_TRADE = "http://203.0.113.16:9030";
  public static String HTTP_QUOTE = "http://203.0.113.15:9010";
  // ######################
  // 系统参数值定义
  // ######################
  /**
   * APK文件名称
   */
  public final static String G_APK_NAME = "shzq.apk";

  /**
   * 刷新时间下限,单位:s
   */
  public final static int G_REFRESHTIME_MIN = 6;
  /**
   * Upper bound that pairs with G_REFRESHTIME_MIN, both in seconds; G_REFRESHTIME starts at the
   * 6-second minimum.
   */
  public final static int G_REFRESHTIME_MAX = 30;
  public final static boolean G_AUTO_REFRESH = true;

  public final static boolean G_ENABLE_ANIMATION = false;

  public final static String G_DATEFORMAT_SIMPLE = "yyyyMMdd";

  /**
   * G_ERROR_PWD_COUNT starts at this value, and reset sets it back to this value.
   */
  public final static int G_ERROR_PWD_MAXCOUNT = 5;// 登录输入密码错误最大次数

  /**
   * 回补时间偏移大小,单位:天
   */
  public final static int G_DATE_OFFSET = 7;
  public final static int G_DATE_NEWSTOCK_OFFSET = 30;

  public static final int G_DELAY_UPGRADE = 30 * 1000;

  // ######################
  // 自选股操作类型
  // ######################
  public static final String CODE_ZXG_DOWNLOAD = "0";
  public static final String CODE_ZXG_ADD = "1";
  public static final String CODE_ZXG_DELETE = "2";

  // ######################
  // 数据库名定义
  // ######################
  /**
   * 全局配置数据库
   */
  public final static String DB_GLOBAL = "shzq_db_global";
  public static String G_HOT_LINE = "4001234567";

  // ###############################################
  // 处理报价委托下单数据相关常量
  // ###############################################
  public static final String[] ENTRUST_SH_BUY_FLAGS = {"", "V", "U"};
  /**
   * Each FLAGS array is parallel to the NAMES array that follows it, so index i of one labels
   * index i of the other; for example ENTRUST_SH_BUY_FLAGS[1] "V" goes with the second name. Index
   * 0 has an empty flag in every table, and each sell flag is the lowercase form of the buy flag
   * at the same index.
   */
  public static final String[] ENTRUST_SH_BUY_NAMES = {"限价委托", "最优五档即时成交剩余撤销委托",
      "最优五档即时成交剩余转限价"};

  public static final String[] ENTRUST_SH_SELL_FLAGS = {"", "v", "u"};
  public static final String[] ENTRUST_SH_SELL_NAMES = {"限价委托", "最优五档即时成交剩余撤销委托",
      "最优五档即时成交剩余转限价"};

  /**
   * The SZ tables hold six entries, so their valid indexes run from 0 to 5, against 0 to 2 for the
   * SH tables.
   */
  public static final String[] ENTRUST_SZ_BUY_FLAGS = {"", "Y", "X", "C", "V", "W"};
  public static final String[] ENTRUST_SZ_BUY_NAMES =
      {"限价委托", "对手方最优价格委托", "本方最优价格委托", "即时成交剩余撤销委托", "最优五档即时成交剩余撤销委托", "全额成交或撤销委托"};

  public static final String[] ENTRUST_SZ_SELL_FLAGS = {"", "y", "x", "c", "v", "w"};
  public static final String[] ENTRUST_SZ_SELL_NAMES =
      {"限价委托", "对手方最优价格委托", "本方最优价格委托", "即时成交剩余撤销委托", "最优五档即时成交剩余撤销委托", "全额成交或撤销撤销委托"};

  /**
   * Parallel to TYPE_IDS: "再投资" has id "1" and "现金分红" has id "2".
   */
  public static final String[] TYPE_NAMES = {"再投资", "现金分红"};
  public static final String[] TYPE_IDS = {"1", "2"};

  private static DataModule mInstance = null;
  public static boolean G_IS_FIRST_LOGIN = true;
  public static boolean G_IS_FIRST_DOWNLOAD = true;

  public static boolean G_IS_FIRST_USE = true;

  public static boolean G_HASPWD = false;
  public static boolean G_IS_SHOW_UPGRADE_DLG = true;// 是否提示更新对话框
  /**
   * Starts at G_ERROR_PWD_MAXCOUNT (5), the same value reset restores.
   */
  public static int G_ERROR_PWD_COUNT = G_ERROR_PWD_MAXCOUNT;

  public static int[] G_PWD = null;// 当前用户输入数字密码

  public static int G_REFRESHTIME = G_REFRESHTIME_MIN;

  public static int G_QUOTE_PERIOD = 0; // 行情周期

  public static int G_ZXG_SORTTYPE = 0; // 自选股排序方式

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static DataModule getInstance() {
    if (mInstance == null) {
      mInstance = new DataModule();
    }

    return mInstance;
  }

  private DataModule() {}

  private UserInfo mUserInfo = null;
  private OptionalInfo mOptionalInfo = null;
  private ConfigInfo mConfigInfo = null;


  /**
   * Each of the three getters builds its object on first request and then returns the same
   * instance, so every caller shares one UserInfo, OptionalInfo and ConfigInfo.
   */
  public UserInfo getUserInfo() {
    if (mUserInfo == null) {
      mUserInfo = new UserInfo();
    }

    return mUserInfo;
  }

  public OptionalInfo getOptionalInfo() {
    if (mOptionalInfo == null) {
      mOptionalInfo = new OptionalInfo();
    }

    return mOptionalInfo;
  }

  public ConfigInfo getConfigInfo() {
    if (mConfigInfo == null) {
      mConfigInfo = new ConfigInfo();
    }

    return mConfigInfo;
  }

  /**
   * Clears only the user info; the optional and config objects keep their contents, and a user
   * info that was never created is not built here.
   */
  public void clear() {
    if (mUserInfo != null) {
      mUserInfo.clear();
    }
  }

  /**
   * Does nothing when dbHelper is null. Each current static value is passed as the default, so a
   * key missing from the store leaves its field as it was.
   */
  public void load(GlobalDBHelper dbHelper) {
    if (dbHelper != null) {
      G_IS_FIRST_LOGIN = dbHelper.getBoolean(KEY_IS_FIRST_LOGIN, G_IS_FIRST_LOGIN);
      G_IS_FIRST_DOWNLOAD = dbHelper.getBoolean(KEY_IS_FIRST_DOWNLOAD, G_IS_FIRST_DOWNLOAD);
      G_HASPWD = dbHelper.getBoolean(KEY_HASPWD, G_HASPWD);
      G_IS_SHOW_UPGRADE_DLG = dbHelper.getBoolean(KEY_IS_SHOW_UPGRADE_DIALOG, G_IS_SHOW_UPGRADE_DLG);
      G_ERROR_PWD_COUNT = dbHelper.getInt(KEY_ERROR_PWD_COUNT, G_ERROR_PWD_COUNT);
    }
  }

  /**
   * Writes the same five keys that load reads; G_IS_FIRST_USE, G_REFRESHTIME and the other mutable
   * statics are not stored by this method.
   */
  public void save(GlobalDBHelper dbHelper) {
    if (dbHelper != null) {
      dbHelper.setBoolean(KEY_IS_FIRST_LOGIN, G_IS_FIRST_LOGIN);
      dbHelper.setBoolean(KEY_IS_FIRST_DOWNLOAD, G_IS_FIRST_DOWNLOAD);
      dbHelper.setBoolean(KEY_HASPWD, G_HASPWD);
      dbHelper.setBoolean(KEY_IS_SHOW_UPGRADE_DIALOG, G_IS_SHOW_UPGRADE_DLG);
      dbHelper.setInt(KEY_ERROR_PWD_COUNT, G_ERROR_PWD_COUNT);
    }
  }

  /**
   * Changes memory only; call save afterwards for the defaults to reach the store.
   */
  public void reset() {
    G_IS_FIRST_LOGIN = true;
    G_IS_FIRST_DOWNLOAD = true;
    G_HASPWD = false;
    G_IS_SHOW_UPGRADE_DLG = true;
    G_ERROR_PWD_COUNT = G_ERROR_PWD_MAXCOUNT;
  }
}
