/*
 * Shared string constants: response result codes and request names, each request name ending in
 * ".ha". The result codes are strings, including negative ones, so responses must be matched with
 * equals on text rather than compared as numbers. The class has only static final fields and no
 * methods.
 */
package cn.branovel.data;

public class Constant {

	/**
	 * 交易失败 
	 */
	public final static String RESULT_ERROR = "-1";

	/**
	 * 交易成功
	 */
	public final static String RESULT_SUCCESS = "1";
	
	/**
	 * 帐户验证码 
	 */
	public final static String AUTH_CODE = "randimage.ha";
	
	/**
	 * 登陆 
	 */
	public final static String LOGIN = "100001.ha";
	
	/**
	 * 获取证券资金账号
	 */
	public final static String QUERY_GDZH = "100118.ha";
	
	/**
	 * 空操作
	 */
	public final static String NULL_OPERATION = "100014.ha";
	
	/**
	 * 资金余额查询
	 */
	public final static String QUERY_BALANCE = "100024.ha";
	
	/**
	 * 查询标准券参数
	 */
	public final static String QUERY_PLEDGE_PARAM =  "100025.ha";
	
	/**
	 * 资产/负债及权益查询
	 */
	public final static String CXTZ_ZYHGJYED = "100008.ha";
	
	/**
	 * 质押风险警示书查询
	 */
	public final static String PLEDGE_RISK_QUESTIONS = "100124.ha";
	
	/**
	 * 质押委托提交
	 */
	public final static String ENTRUST_PLEDGE = "100126.ha";
	
	/**
	 * 质押合约查询
	 */
	public final static String QUERY_PLEDGES = "100128.ha";
	
	/**
	 * 查询用户参数
	 */
	public final static String QUERY_USER_PARAM = "100130.ha";
	
	/**
	 * 手机开户取用户信息
	 */
	public final static String CHANGE_USERINFO = "100133.ha";
	
	/**
	 * 返回请登录
	 */
	public static final String RESULT_NOT_LOGIN = "-99";
	
	/**
	 * 应用访问量
	 */
	public static final String APP_COUNT = "100134.ha";
}
