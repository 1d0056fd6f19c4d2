/*
 * Holds the shared constants used to build and read trade requests: short function numbers that
 * select a request type, and string keys that name fields in request and response data. The
 * numbers come in pairs, an odd base value and an _A value exactly one higher, and only
 * ID_USERLOGIN and ID_QUERY_QUOTE have no _A partner. The string keys act only through their
 * values, so two constants holding the same string address the same field. There is no state and
 * no method, so nothing here depends on call order.
 */
package cn.branovel.http.trade.data;

/**
 * Every field in an interface is implicitly public static final, so entries written as only public
 * final are just as shared and unchangeable as the rest. All are compile-time constants. They work
 * as switch case labels and are copied into the classes that use them, so those classes need
 * recompiling when a value here changes.
 */
public interface TradeInterface {

	/**
	 * Values are declared as short, so any new number must stay within -32768 to 32767. The
	 * largest here is 4428, well inside that range, and a literal beyond it would not compile
	 * without a cast.
	 */
	public final short SFT_EXCH_TRADESET = 2001;
	/**
	 * Follows the pairing rule used throughout: 2001 plus one gives 2002. Code that turns a base
	 * number into its _A form by adding one, or back by subtracting one, relies on every pair
	 * keeping that gap.
	 */
	public final short SFT_EXCH_TRADESET_A = 2002;

	/** 用户登录 */
	public final short ID_USERLOGIN = 3001;
	/** 修改密码 */
	public final short ID_CHANGE_PWD = 3003;
	/** 交易委托 */
	public final short ID_ENTRUST = 3007;
	/** 交易委托-最大可委托量 */
	public final short ID_QUERY_MAX_AMOUNT = 3015;
	/** 交易撤单 */
	public final short ID_CANCEL = 3013;
	/** 个人参数设置 */
	public final short ID_MODIFY_USERINFO = 3071;
	/** 修改用户信息 */
	public static final short ID_CHANGE_USERINFO = 3073;
	/** 查询多只股票最大可委托量 */
	public final short ID_QUERY_MULTI_MAX_AMOUNT = 3075;
	/** 银证转账 */
	public final short ID_TRANSFER = 3023;
	/** 内部转账 */
	public final short ID_INNER_TRANSFER = 3025;
	/** 新股认购申报 */
	public static final short ID_SUBSCRIBE_NEWSTOCK = 3029;
	/**
	 * The INFUND numbers run 3031, 3033, 3035 and then 3039, each odd. Their _A partners further
	 * down are 3032, 3034, 3036 and 3040, one higher in each case.
	 */
	public static final short ID_INFUND_RG = 3031;
	public static final short ID_INFUND_SG = 3033;
	public static final short ID_INFUND_REDEEM = 3035;
	public static final short ID_INFUND_SHARESET = 3039;
	/**
	 * Open-fund actions occupy the 33xx range, from 3301 up to 3313, while the open-fund queries
	 * below sit in 34xx, so the hundreds digit separates the two groups.
	 */
	public static final short ID_OPENFUND_RG = 3301;
	public static final short ID_OPENFUND_SG = 3303;
	public static final short ID_OPENFUND_REDEEM = 3305;
	/** 开放式基金撤单 */
	public static final short ID_OPENFUND_CANCEL = 3307;
	/** 开放式基金转换 */
	public static final short ID_OPENFUND_EXCHANGE = 3309;
	/**
	 * Although it is listed among the queries, account opening is 3313 and belongs to the 33xx
	 * action range. Its _A partner is 3314.
	 */
	public static final short ID_OPENFUND_OPENACCOUNT = 3313;
	/**
	 * The query numbers are listed out of numeric order (3411, 3403, 3405, 3409, 3407, 3401), so a
	 * new value has to be checked against the whole list. The compiler accepts two constants with
	 * the same number without complaint.
	 */
	public static final short ID_OPENFUND_QUERYACCOUNTS = 3411;
	public static final short ID_OPENFUND_QUERYDEALS = 3403;
	public static final short ID_OPENFUND_QUERYORDERS = 3405;
	public static final short ID_OPENFUND_QUERYCOMPANY = 3409;
	public static final short ID_OPENFUND_QUERYFUND = 3407;
	public static final short ID_OPENFUND_QUERYPOSITION = 3401;
	/**
	 * Share setting is 3311, another 33xx action placed after the queries. Its _A partner is 3312.
	 */
	public static final short ID_OPENFUND_SHARESET = 3311;
	/** 基金定投 设置 */
	public static final short ID_PLANFUND_REGIST = 3321;
	/** 基金定投 修改 */
	public static final short ID_PLANFUND_MODIFY = 3323;
	/** 基金定投 取消 */
	public static final short ID_PLANFUND_UNREGIST = 3325;
	/** 基金定投 查询 */
	public static final short ID_PLANFUND_QUERYORDERS = 3417;
	/** 查询账户余额 */
	public final short ID_QUERY_BALANCE = 3201;
	/** 查询持仓 */
	public final short ID_QUERY_POSITION = 3203;
	/** 查询资金流水 */
	public final short ID_QUERY_MONEY_FLOW = 3209;
	/** 查询成交 */
	public final short ID_QUERY_DEALS = 3205;
	/** 新版今日委托 */
	public static final short ID_QUERY_ORDERS_NEW = 4405;
	/** 查询委托 */
	public final short ID_QUERY_ORDERS = 3207;
	/** 修改交易密码 */
	public static final short ID_CHANGE_PWD_A = 3004;
	/** 证券交易委托 */
	public static final short ID_ENTRUST_A = 3008;
	/** 撤单 */
	public static final short ID_CANCEL_A = 3014;
	/** 修改个人参数 */
	public static final short ID_MODIFY_USERINFO_A = 3072;
	/** 修改用户信息 */
	public static final short ID_CHANGE_USERINFO_A = 3074;
	/** 获取投资者个人多只股票最大可买量 */
	public static final short ID_QUERY_MULTI_MAX_AMOUNT_A = 3076;
	/** 查询证券交易委托可买数量 */
	public static final short ID_QUERY_MAX_AMOUNT_A = 3016;
	/** 银证转账 */
	public static final short ID_TRANSFER_A = 3024;
	/** 内部转账 */
	public static final short ID_INNER_TRANSFER_A = 3026;
	/** 新股认购申报 */
	public static final short ID_SUBSCRIBE_NEWSTOCK_A = 3030;
	/**
	 * The _A block repeats the base numbers plus one, but not in the same order, so match pairs by
	 * name rather than by position. ID_INFUND_RG 3031 pairs with 3032 here, and ID_INFUND_SHARESET
	 * 3039 pairs with 3040.
	 */
	public static final short ID_INFUND_RG_A = 3032;
	public static final short ID_INFUND_SG_A = 3034;
	public static final short ID_INFUND_REDEEM_A = 3036;
	public static final short ID_INFUND_SHARESET_A = 3040;
	/**
	 * These mirror the odd 33xx open-fund actions, from 3301 becoming 3302 up to 3313 becoming
	 * 3314 for account opening.
	 */
	public static final short ID_OPENFUND_RG_A = 3302;
	public static final short ID_OPENFUND_SG_A = 3304;
	public static final short ID_OPENFUND_REDEEM_A = 3306;
	public static final short ID_OPENFUND_CANCEL_A = 3308;
	public static final short ID_OPENFUND_EXCHANGE_A = 3310;
	public static final short ID_OPENFUND_SHARESET_A = 3312;
	public static final short ID_OPENFUND_OPENACCOUNT_A = 3314;
	/**
	 * The _A open-fund queries mirror the 34xx base queries, again one higher each. 3411 becomes
	 * 3412, 3407 becomes 3408, and so on down to 3401 becoming 3402 for positions.
	 */
	public static final short ID_OPENFUND_QUERYACCOUNTS_A = 3412;
	public static final short ID_OPENFUND_QUERYFUND_A = 3408;
	public static final short ID_OPENFUND_QUERYORDERS_A = 3406;
	public static final short ID_OPENFUND_QUERYDEALS_A = 3404;
	public static final short ID_OPENFUND_QUERYCOMPANY_A = 3410;
	public static final short ID_OPENFUND_QUERYPOSITION_A = 3402;
	/** 定投 A */
	public static final short ID_PLANFUND_REGIST_A = 3322;
	/** 定投 A */
	public static final short ID_PLANFUND_MODIFY_A = 3324;
	/** 定投 A */
	public static final short ID_PLANFUND_UNREGIST_A = 3326;
	/** 定投 A */
	public static final short ID_PLANFUND_QUERYORDERS_A = 3418;
	/** 基金风险等级 */
	public static final short ID_OPENFUND_RISKLEVEL = 3415;
	/** 基金风险等级 A */
	public static final short ID_OPENFUND_RISKLEVEL_A = 3416;
	/** 查询账户余额 */
	public final short ID_QUERY_BALANCE_A = 3202;
	/** 查询持仓 */
	public final short ID_QUERY_POSITION_A = 3204;
	/** 查询委托 */
	public final short ID_QUERY_ORDERS_A = 3208;
	/** 查询资金流水 */
	public final short ID_QUERY_MONEY_FLOW_A = 3210;
	/** 查询成交 */
	public final short ID_QUERY_DEALS_A = 3206;
	/** 新版今日委托 */
	public static final short ID_QUERY_ORDERS_NEW_A = 4406;

	/** 查询转账 */
	public static final short ID_QUERY_TRANSFERS = 3221;
	/** 查询转账 */
	public static final short ID_QUERY_TRANSFERS_A = 3222;
	/** 查询中签 */
	public static final short ID_QUERY_BALLOT = 3223;
	/** 查询中签 */
	public static final short ID_QUERY_BALLOT_A = 3224;
	/** 查询银行余额 */
	public static final short ID_QUERY_BANK_BALANCE = 3225;
	/** 查询银行余额 */
	public static final short ID_QUERY_BANK_BALANCE_A = 3226;
	/** 查询托管银行 */
	public static final short ID_QUERY_BANKS = 3229;
	/** 查询托管银行 */
	public static final short ID_QUERY_BANKS_A = 3230;
	/** 公钥 */
	public static final short ID_QUERY_PUBLICKEY = 1605;
	/** 公钥 */
	public static final short ID_QUERY_PUBLICKEY_A = 1606;
	/** 查询用户基本信息 */
	public static final short ID_QUERY_USERINFO = 3215;
	/** 查询用户基本信息 */
	public static final short ID_QUERY_USERINFO_A = 3216;
	/** 查询交割单 */
	public static final short ID_QUERY_DELIVERY_ORDERS = 3211;
	/** 查询交割单 */
	public static final short ID_QUERY_DELIVERY_ORDERS_A = 3212;
	/** 查询配号 */
	public static final short ID_QUERY_PEIHAO = 3213;
	/** 查询配号 */
	public static final short ID_QUERY_PEIHAO_A = 3214;
	/** 查询保证金比例 */
	public static final short ID_QUERY_BZJRATE = 4427;
	/** 查询保证金比例 */
	public static final short ID_QUERY_BZJRATE_A = 4428;
	/** 查询质押明细 */
	public static final short ID_QUERY_PLEDGE_DETAILS = 4401;
	/** 查询质押明细 */
	public static final short ID_QUERY_PLEDGE_DETAILS_A = 4402;
	/** 查询担保证券 */
	public static final short ID_QUERY_PLEDGES = 4413;
	/** 查询担保证券 */
	public static final short ID_QUERY_PLEDGES_A = 4414;
	/** 查询标的证券 */
	public static final short ID_QUERY_PLEDGE_OBJECTS = 4417;
	/** 查询标的证券 */
	public static final short ID_QUERY_PLEDGE_OBJECTS_A = 4418;
	/** 查询签署协议 */
	public static final short ID_QUERY_SIGNAGREEMENT = 4419;
	/** 查询签署协议 */
	public static final short ID_QUERY_SIGNAGREEMENT_A = 4420;
	/** 查询补充资金 */
	public static final short ID_QUERY_SUPPLYMONEY = 4415;
	/** 查询补充资金 */
	public static final short ID_QUERY_SUPPLYMONEY_A = 4416;
	/** 查询客户资信等级 */
	public static final short ID_QUERY_CREDIT_GRADE = 4421;
	/** 查询客户资信等级 */
	public static final short ID_QUERY_CREDIT_GRADE_A = 4422;
	/** 查询客户风险等级 */
	public static final short ID_QUERY_RISK_GRADE = 4423;
	/** 查询客户风险等级 */
	public static final short ID_QUERY_RISK_GRADE_A = 4424;
	/** 查询客户信用参数 */
	public static final short ID_QUERY_USERPARAM = 4425;
	/** 查询客户信用参数 */
	public static final short ID_QUERY_USERPARAM_A = 4426;
	/** 查询行情 */
	public static final short ID_QUERY_QUOTE = 523;
	/** 查询质押委托参数 */
	public static final short ID_QUERY_PLEDGE_PARAM = 4407;
	/** 查询质押委托参数 */
	public static final short ID_QUERY_PLEDGE_PARAM_A = 4408;
	/** 客户提交信用资料 */
	public static final short ID_SUBMIT_CREDIT = 4315;
	/** 客户提交信用资料 */
	public static final short ID_SUBMIT_CREDIT_A = 4316;
	/** 签署相关协议 */
	public static final short ID_SIGN_AGREEMENT = 4317;
	/** 签署相关协议 */
	public static final short ID_SIGN_AGREEMENT_A = 4318;
	/** 客户风险等级评测申请 */
	public static final short ID_SUBMIT_RISK = 4321;
	/** 客户风险等级评测申请 */
	public static final short ID_SUBMIT_RISK_A = 4322;
	/** 质押委托 */
	public static final short ID_ENTRUST_PLEDGE = 4301;
	/** 质押委托 */
	public static final short ID_ENTRUST_PLEDGE_A = 4302;
	/** 补充担保品 */
	public static final short ID_SUPPLY_PLEDGE = 4303;
	/** 补充担保品 */
	public static final short ID_SUPPLY_PLEDGE_A = 4304;
	/** 提前购回 */
	public static final short ID_AHEAD_PLEDGE = 4305;
	/** 提前购回 */
	public static final short ID_AHEAD_PLEDGE_A = 4306;
	/** 申请展期/延期 */
	public static final short ID_DELAY_PLEDGE = 4307;
	/** 申请展期/延期 */
	public static final short ID_DELAY_PLEDGE_A = 4308;
	/** 终止质押 */
	public static final short ID_TERM_PLEDGE = 4309;
	/** 终止质押 */
	public static final short ID_TERM_PLEDGE_A = 4310;
	/** 申请专项权限 */
	public static final short ID_APPLY_PLEDGERIGHT = 4323;
	/** 申请专项权限 */
	public static final short ID_APPLY_PLEDGERIGHT_A = 4324;
	/** 平仓(直接还款) */
	public static final short ID_REPAY_PLEDGE = 4325;
	/** 平仓(直接还款) */
	public static final short ID_REPAY_PLEDGE_A = 4326;
	/** TS登录 */
	public static final short ID_TSLOGIN = 1503;
	/** TS登录 */
	public static final short ID_TSLOGIN_A = 1504;

	/**
	 * From here on the constants are field keys. A key is matched by its exact string, case and
	 * underscores included, so renaming a constant is harmless but editing its value changes which
	 * field it reads. Names and values do not always match letter for letter, as KEY_OLD_PWD
	 * holding org_pwd shows, so use the constant rather than retyping a string from its name.
	 */
	public static final String KEY_APLLY_FLAG = "aplly_flag";
	public static final String KEY_BOOK_FEE = "book_fee";
	public static final String KEY_MARKET_ORDER_TYPE = "market_order_type";
	/**
	 * rate_days and the plain rate of KEY_RATE are distinct strings, so a lookup with one never
	 * returns the other's value.
	 */
	public static final String KEY_RATE_DAYS = "rate_days";
	/** 划款成功次数 */
	public static final String KEY_SUCCESS_CNT = "sucess_cnt";
	/** 划款失败次数 */
	public static final String KEY_FAILED_CNT = "failed_cnt";
	/** 定投协议号 */
	public static final String KEY_AUTO_INVEST = "auto_invest";
	/**
	 * Date keys here are plain strings. Nothing in this interface fixes the format or range of the
	 * dates they carry.
	 */
	public static final String KEY_MARGIN_TEST_DATE = "margin_test_date";
	/** 证券代码 */
	public static final String KEY_SEC_CODE = "sec_code";

	/** 证券账户 */
	public static final String KEY_SEC_ACCOUNT = "sec_account";
	public static final String KEY_PWD_TYPE = "pwd_type";
	public static final String KEY_AUTO_NAME = "auto_name";
	/** 可委托数量 */
	public static final String KEY_USABLE = "usable";
	/** 考试编号 */
	public static final String KEY_EXAM_CODE = "exam_code";
	/**
	 * charge_type and KEY_CHARGE_NAME further down share a prefix but are two separate fields.
	 */
	public static final String KEY_CHARGE_TYPE = "charge_type";
	/** 合约类型 */
	public static final String KEY_AGREEMENT_CATE = "agreement_cate";
	/** 最低委托执行期限 */
	public static final String KEY_MIN_TRADE_DAYS = "min_trade_days";
	/** 业务合约代码 */
	public static final String KEY_AGREEMENT_NO = "agreement_no";

	/** 查询多市场资金账户接口返回字段 */
	public static final String KEY_MAIN_ACCOUNT_NAME = "main_account_name";
	/** 交易市场返回字段 */
	public static final String KEY_MARKET_NAME = "market_name";
	/** 交易市场返回字段 */
	public static final String KEY_SEC_NATURE = "sec_nature";
	/** 交易市场返回字段 */
	public static final String KEY_SEC_NATURE_NAME = "sec_nature_name";
	/** 交易市场返回字段 */
	public static final String KEY_SEC_LEVEL = "sec_level";

	/**
	 * KEY_ENBALE_BALANCE and KEY_ENABLE_BALANCE below both hold enable_balance, so either one
	 * reads the same field. Because their values are equal, they cannot both be case labels in one
	 * switch over strings; the compiler rejects the duplicate label.
	 */
	public static final String KEY_ENBALE_BALANCE = "enable_balance";
	/**
	 * Holds the same enable_amt as KEY_ENABLE_AMT in the holdings group below, with the same
	 * switch restriction.
	 */
	public static final String KEY_ENBALE_AMT = "enable_amt";
	/**
	 * ret_msg is a different field from KEY_MSG, whose value is just msg, so reading one does not
	 * fill in the other.
	 */
	public static final String KEY_RET_MSG = "ret_msg";
	/** 银行帐号 */
	public static final String KEY_BANK_ACCOUNT = "bank_account";
	/** 银行密码 */
	public static final String KEY_BANK_PWD = "bank_pwd";
	/** 银行名称 */
	public static final String KEY_BANK_NAME = "bank_name";
	/** 联系人手机 */
	public static final String KEY_ATTN_MOBILE = "attn_mobile";
	/** 联系人 */
	public static final String KEY_ATTN_NAME = "attn_name";
	/** 资金账户 */
	public static final String KEY_FUND_ACCOUNT_IN = "fund_account_in";
	/** 资金账户 */
	public static final String KEY_FUND_ACCOUNT_OUT = "fund_account_out";
	public static final String KEY_IS_OPEN = "is_open";
	public static final String KEY_TRANSFER_TYPE = "transfe_type";
	/**
	 * Equal in value to KEY_ENBALE_BALANCE above, so both constants name one field.
	 */
	public static final String KEY_ENABLE_BALANCE = "enable_balance";
	/** 资金帐户 */
	public static final String KEY_FUND_ACCOUNT = "fund_account";
	/**
	 * duration_flag and expire_type have related keys, duration_name and expire_name, in the
	 * pledge block below. Each of the four is a separate field.
	 */
	public static final String KEY_DURATION_FLAG = "duration_flag";
	public static final String KEY_EXPIRE_TYPE = "expire_type";
	public static final String KEY_REPUR_DAYS = "repur_days";
	public static final String KEY_LOGIN_STR = "login_str";
	/**
	 * repur_date and the est_repur_date of KEY_EST_REPUR_DATE are distinct keys, as are repur_days
	 * and the later repur_price.
	 */
	public static final String KEY_REPUR_DATE = "repur_date";
	/** 基金市值 */
	public static final String KEY_FUND_VALUE = "fund_value";
	/** 质押市值 */
	public static final String KEY_PLEDGE_MK_VALUE = "pledge_mk_value";
	/** 邮编 */
	public static final String KEY_POST_NO = "post_no";
	/**
	 * ta_account, ta_code and ta_full_name, together with KEY_TA_NAME further down, share the ta_
	 * prefix but are four separate fields.
	 */
	public static final String KEY_TA_ACCOUNT = "ta_account";
	public static final String KEY_TA_CODE = "ta_code";
	public static final String KEY_TA_FULL_NAME = "ta_full_name";
	/** 银行代码 */
	public static final String KEY_BANK_CODE = "bank_code";
	public static final String KEY_OPEN_MOBILE = "open_mobile";
	public static final String KEY_FUND_TEST = "fund_test";
	public static final String KEY_FUND_TEST_DATE = "fund_test_date";
	/** 市值 */
	public static final String KEY_MARKET_VALUE = "market_value";
	public static final String KEY_IS_TODAY = "is_today";
	/** 证券帐号类别 */
	public static final String KEY_SEC_ACCOUNT_TYPE = "sec_account_type";
	public static final String KEY_MAIN_ACCOUNT_FLAG = "main_account_flag";
	/** 查询银行账号余额查询返回 */
	public static final String KEY_BANK_BALANCE = "bank_balance";
	/**
	 * These six keys combine chk_bkpwd or chk_fundpwd with _qry, _in or _out, giving one distinct
	 * field per combination. None of them shares a value with the password keys bank_pwd or
	 * fund_pwd.
	 */
	public static final String KEY_CHK_BKPWD_QRY = "chk_bkpwd_qry";
	public static final String KEY_CHK_BKPWD_IN = "chk_bkpwd_in";
	public static final String KEY_CHK_BKPWD_OUT = "chk_bkpwd_out";
	public static final String KEY_CHK_FUNDPWD_QRY = "chk_fundpwd_qry";
	public static final String KEY_CHK_FUNDPWD_IN = "chk_fundpwd_in";
	public static final String KEY_CHK_FUNDPWD_OUT = "chk_fundpwd_out";
	/**
	 * trade_unit, trade_fee and currency are independent keys. KEY_CURRENCY_NAME later is a
	 * separate field and is not derived from currency.
	 */
	public static final String KEY_TRADE_UNIT = "trade_unit";
	public static final String KEY_TRADE_FEE = "trade_fee";
	public static final String KEY_CURRENCY = "currency";
	/** 营业部代码 */
	public static final String KEY_BRANCH_NO = "branch_no";
	/** 席位号 */
	public static final String KEY_SEAT_NO = "seat_no";
	/** 市场代码 */
	public static final String KEY_MARKET_CODE = "market_code";
	/**
	 * deal_flag and deal_flag_name are two fields and follow a pattern seen throughout: a value
	 * key and a matching _name key. Reading one never supplies the other.
	 */
	public static final String KEY_DEAL_FLAG = "deal_flag";
	public static final String KEY_DEAL_FLAG_NAME = "deal_flag_name";
	/** 证券代码 */
	public static final String KEY_STOCK_CODE = "stock_code";
	/** 合约编号 */
	public static final String KEY_CONTRACT_NO = "contract_no";
	/** 委托价格 */
	public static final String KEY_ENTRUST_PRICE = "entrust_price";
	/** 委托数量 */
	public static final String KEY_ENTRUST_AMT = "entrust_amt";
	/** 成交数量 */
	public static final String KEY_BUSINESS_AMT = "business_amt";
	/** 备注 */
	public static final String KEY_NOTE = "note";
	/** 修改密码 */
	public static final String KEY_OLD_PWD = "org_pwd";
	/**
	 * Pairs with KEY_OLD_PWD, whose value is org_pwd rather than a name-based old_pwd, so the two
	 * keys differ in form.
	 */
	public static final String KEY_NEW_PWD = "new_pwd";
	public static final String KEY_AUTY_PWD = "auty_pwd";
	/** 客户信息 */
	public static final String KEY_CLIENT_ID = "client_id";
	/**
	 * id_no, id_type and id_type_name are distinct keys. id_type_name is its own field and is not
	 * computed from id_type.
	 */
	public static final String KEY_ID_NO = "id_no";
	public static final String KEY_ID_TYPE = "id_type";
	public static final String KEY_ID_TYPE_NAME = "id_type_name";
	public static final String KEY_CLIENT_NAME = "client_name";
	/**
	 * trade_pwd, fund_pwd below and the bank_pwd key above are three different fields.
	 */
	public static final String KEY_TRADE_PWD = "trade_pwd";
	public static final String KEY_MIN_SHARE = "min_share";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_FAX = "fax";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_BUSINESS_NAME = "business_name";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_FUND_PWD = "fund_pwd";
	public static final String KEY_MSG = "msg";
	/**
	 * ret_code is separate from ret_msg above and from the plain code of KEY_CODE below.
	 */
	public static final String KEY_RET_CODE = "ret_code";
	public static final String KEY_REDEEM_SHARE_MIN = "redeem_share_min";
	/** 新股相关字段 */
	public static final String KEY_IPO_BEGIN_DATE = "ipo_begin_date";
	/**
	 * Pairs with ipo_begin_date just above. The constants are only key names and place no ordering
	 * or range check on the two dates.
	 */
	public static final String KEY_IPO_END_DATE = "ipo_end_date";
	/** 证券请求参数 */
	public static final String KEY_SEC_LEVEL_NAME = "sec_level_name";
	/**
	 * sec_l_pass and sec_l_pass_name follow the same _l_pass and _l_pass_name suffix pattern as
	 * the credit, fund, margin, risk, anti-money and creative keys further down.
	 */
	public static final String KEY_SEC_L_PASS = "sec_l_pass";
	public static final String KEY_SEC_L_PASS_NAME = "sec_l_pass_name";
	public static final String KEY_SEC_BORROW_MAX = "sec_borrow_max";
	public static final String KEY_SEC_TEST_DATE = "sec_test_date";
	/**
	 * sec_test and sec_test_date mirror fund_test with fund_test_date above and margin_test with
	 * margin_test_date below. Each is a separate field.
	 */
	public static final String KEY_SEC_TEST = "sec_test";

	/** 开放式基金 */
	public static final String KEY_FUND_CODE = "fund_code";
	public static final String KEY_FUND_NAME = "fund_name";
	public static final String KEY_APPLY_STEP = "apply_step";
	public static final String KEY_SUBSCRIBE_STEP = "subscribe_step";
	public static final String KEY_REPUR_PRICE = "repur_price";
	public static final String KEY_BALANCE_RECEIVE = "balance_receive";
	public static final String KEY_END_DATE = "end_date";
	public static final String KEY_ORDER_TYPE_NAME = "order_type_name";
	public static final String KEY_FETCH_BALANCE = "fetch_balance";
	public static final String KEY_ENTRUST_NAME = "entrust_name";
	public static final String KEY_SUBSCRIBE_NAME = "subscribe_name";
	public static final String KEY_REPURED_AMT = "repured_amt";
	public static final String KEY_FUND_NAV = "fund_nav";
	public static final String KEY_PAY_BALANCE = "pay_balance";
	public static final String KEY_FUND_LEVEL = "fund_level";
	public static final String KEY_FUND_LEVEL_NAME = "fund_level_name";
	/**
	 * These _min keys, along with redeem_share_min and keep_ratio_min elsewhere, are names only.
	 * No minimum is enforced by the constants themselves.
	 */
	public static final String KEY_SUBSCRIBE_BALANCE_MIN = "subscribe_balance_min";
	public static final String KEY_APPLY_BALANCE_MIN = "apply_balance_min";
	public static final String KEY_EXPAND_MIN_DAYS = "expand_min_days";
	public static final String KEY_AUTO_BALANCE_MIN = "auto_balance_min";
	public static final String KEY_TRANSABLE_BALANCE = "transable_balance";

	/** 自动购买或赎货币基金 */
	public static final String KEY_AUTO_FLAG = "auto_flag";

	/** 基金公司 */
	public static final String KEY_TA_NAME = "ta_name";

	/** 货币基金相关 */
	public static final String KEY_AUTO_PRODUCT = "auto_product";
	public static final String KEY_AUTO_PRODUCT_NAME = "auto_product_name";
	public static final String KEY_AUTO_SAVE = "auto_save";
	public static final String KEY_AUTO_SAVE_NAME = "auto_save_name";
	public static final String KEY_KEEP_RATIO_MIN = "keep_ratio_min";

	/** 逆回购相关 */
	public static final String KEY_PLEDGE_NO = "pledge_no";
	public static final String KEY_CLEAR_BALANCE = "clear_balance";
	public static final String KEY_EST_REPUR_DATE = "est_repur_date";
	public static final String KEY_REPURED_BALANCE = "repured_balance";
	/**
	 * repured_amt, repured_balance and repured_interest share a prefix but are separate fields.
	 * repur_balance below is a different string from repured_balance.
	 */
	public static final String KEY_REPURED_INTEREST = "repured_interest";

	/** 证券成交相关 */
	public static final String KEY_CLIENT_BORROW_MAX = "client_borrow_max";
	public static final String KEY_ASSIGN_NO = "assign_no";
	public static final String KEY_PERMIT_BORROW_MIN = "permit_borrow_min";
	public static final String KEY_ASSIGN_DATE = "assign_date";
	public static final String KEY_PRODUCT_NO = "product_no";
	public static final String KEY_PRODUCT_NAME = "product_name";
	public static final String KEY_PENALTY_RATIO = "penalty_ratio";
	public static final String KEY_REPUR_BALANCE = "repur_balance";
	public static final String KEY_DILUTE_PROFIT_RATIO = "dilute_profit_ratio";
	public static final String KEY_RATE = "rate";
	public static final String KEY_DEAL_DATE = "deal_date";
	public static final String KEY_EXPIRE_PARAM = "expire_param";
	public static final String KEY_TRADE_DAYS = "trade_days";
	public static final String KEY_AGREEMENT_ID = "agreement_id";
	public static final String KEY_INITAITOR = "initaitor";
	/**
	 * The constant is named KEY_ABSTRACT because abstract is a Java keyword and cannot be an
	 * identifier. As a string value it is an ordinary key.
	 */
	public static final String KEY_ABSTRACT = "abstract";

	/** 补充抵押品相关 */
	public static final String KEY_DILUTE_BREAKEVEN = "dilute_breakeven";
	public static final String KEY_BREAKEVEN_PRICE = "breakeven_price";
	public static final String KEY_INIT_AGRMT_NO = "init_agrmt_no";
	public static final String KEY_CONTINUOUS_BREAK = "continuous_break";
	public static final String KEY_CONVERT_RATIO = "convert_ratio";
	public static final String KEY_SELF_PLEDGEABLE = "self_pledgable";

	/** 申请专项权限 相关 */
	public static final String KEY_CREATIVE_LEVEL = "creative_level";
	/**
	 * creative_level and creative_l_pass each have a _name partner, as does creative_limit_level,
	 * while creative_limit has none. That makes seven separate keys, none derived from another.
	 */
	public static final String KEY_CREATIVE_L_PASS = "creative_l_pass";
	public static final String KEY_CREATIVE_LIMIT = "creative_limit";
	public static final String KEY_CREATIVE_LEVEL_NAME = "creative_level_name";
	public static final String KEY_CREATIVE_L_PASS_NAME = "creative_l_pass_name";
	public static final String KEY_CREATIVE_LIMIT_LEVEL = "creative_limit_level";
	public static final String KEY_CREATIVE_LIMIT_LEVEL_NAME = "creative_limit_level_name";

	/** 通用相关 */
	public static final String KEY_BANK_SERIAL_NO = "bank_serial_no";
	public static final String KEY_SERIAL_NO = "serial_no";
	public static final String KEY_LAST_PRICE = "last_price";
	public static final String KEY_CLOSE_PRICE = "close_price";
	public static final String KEY_REALIZE_PROFIT = "realize_profit";
	/**
	 * begin_pos_str is a distinct key from login_str above, though both end in _str.
	 */
	public static final String KEY_BEGIN_POS_STR = "begin_pos_str";
	public static final String KEY_TOTAL_LIMIT = "total_limit";
	public static final String KEY_OCCUPY_LIMIT = "occupy_limit";
	public static final String KEY_CAREER = "career";
	public static final String KEY_TOTAL_MARKET_VALUE = "total_market_value";
	public static final String KEY_TOTAL_PROFIT = "total_profit";
	public static final String KEY_CREDIT_FLAG = "credit_flag";
	/**
	 * credit_level, risk_level and margin_level each pair with a _name key in this block, and
	 * finance pairs with finance_name in the same way.
	 */
	public static final String KEY_CREDIT_LEVEL = "credit_level";
	public static final String KEY_CREDIT_LEVEL_NAME = "credit_level_name";
	public static final String KEY_RISK_LEVEL = "risk_level";
	public static final String KEY_RISK_LEVEL_NAME = "risk_level_name";
	public static final String KEY_MARGIN_LEVEL = "margin_level";
	public static final String KEY_MARGIN_LEVEL_NAME = "margin_level_name";
	public static final String KEY_FINANCE = "finance";
	public static final String KEY_FINANCE_NAME = "finance_name";
	public static final String KEY_APPLY_TIME = "apply_time";
	public static final String KEY_ASSET = "asset";
	public static final String KEY_EXAM_NO = "exam_no";
	public static final String KEY_BALANCE_THIS_TIME = "balance_this_time";
	public static final String KEY_COST_PRICE = "cost_price";
	public static final String KEY_TOTAL_INTEREST = "total_interest";
	public static final String KEY_TRANSFER_BALANCE = "transfer_balance";
	public static final String KEY_INTEREST_BALANCE = "interest_balance";
	public static final String KEY_PLEDGABLE_BALANCE = "pledgable_balance";
	public static final String KEY_FROZEN_BALANCE = "frozen_balance";
	public static final String KEY_PAYMENT_DATE = "payment_date";
	public static final String KEY_PAYMENT_CYCLE = "payment_cycle";

	/** 账户与客户信息 */
	public static final String KEY_ACCOUNT_STATUS = "account_status";
	/**
	 * account_status pairs with account_status_name. account_type has no _name partner here, and
	 * sec_account_type above is a different field.
	 */
	public static final String KEY_ACCOUNT_STATUS_NAME = "account_status_name";
	public static final String KEY_ACCOUNT_TYPE = "account_type";
	public static final String KEY_ATTN_EMAIL = "attn_email";
	public static final String KEY_AUTH_TYPE = "auth_type";
	public static final String KEY_BANK_STATUS_PASS = "bank_status_pass";
	public static final String KEY_CLIENT_PROP = "client_prop";
	public static final String KEY_LOGIN_ACCOUNT = "login_account";
	public static final String KEY_MAIN_FUND_ACCOUNT = "main_fund_account";
	public static final String KEY_MAIN_FUND_ACC_FLAG = "main_fund_acc_flag";
	public static final String KEY_INNER_TRANSFER_FLAG = "inner_trafer_flag";
	public static final String KEY_OPEN_DAY = "open_day";
	public static final String KEY_SEX = "sex";
	public static final String KEY_STOCKHOLDER_RIGHT = "stockholder_rigth";
	/**
	 * currency_name is separate from currency above, so both keys must be used when both values
	 * are needed.
	 */
	public static final String KEY_CURRENCY_NAME = "currency_name";

	/** 等级评测相关 */
	public static final String KEY_ANTI_MONEY_LEVEL = "anti_money_level";
	/**
	 * The anti-money keys repeat the level, level_name, l_pass and l_pass_name pattern.
	 * credit_limit below has no _name key.
	 */
	public static final String KEY_ANTI_MONEY_LEVEL_NAME = "anti_money_level_name";
	public static final String KEY_ANTI_MONEY_L_PASS = "anti_money_l_pass";
	public static final String KEY_ANTI_MONEY_L_PASS_NAME = "anti_money_l_pass_name";
	public static final String KEY_CREDIT_LIMIT = "credit_limit";
	public static final String KEY_CREDIT_L_PASS = "credit_l_pass";
	public static final String KEY_CREDIT_L_PASS_NAME = "credit_l_pass_name";
	public static final String KEY_FUND_L_PASS = "fund_l_pass";
	public static final String KEY_FUND_L_PASS_NAME = "fund_l_pass_name";
	public static final String KEY_MARGIN_L_PASS = "margin_l_pass";
	public static final String KEY_MARGIN_L_PASS_NAME = "margin_l_pass_name";
	public static final String KEY_MARGIN_TEST = "margin_test";
	public static final String KEY_RISK_L_PASS = "risk_l_pass";
	public static final String KEY_RISK_L_PASS_NAME = "risk_l_pass_name";
	public static final String KEY_EXAM_SCORE = "exam_score";
	/**
	 * is_chk_risk has no relation in value to the chk_ keys above, so matching on a chk_ prefix
	 * would not pick it up.
	 */
	public static final String KEY_IS_CHK_RISK = "is_chk_risk";

	/** 委托与成交相关 */
	public static final String KEY_ENTRUST_BALANCE = "entrust_balance";
	/**
	 * These entrust keys sit beside the earlier entrust_price and entrust_amt. entrust_status and
	 * entrust_status_name form a value and _name pair.
	 */
	public static final String KEY_ENTRUST_DATE = "entrust_date";
	public static final String KEY_ENTRUST_METHOD = "entrust_method";
	public static final String KEY_ENTRUST_NO = "entrust_no";
	public static final String KEY_ENTRUST_STATUS = "entrust_status";
	public static final String KEY_ENTRUST_STATUS_NAME = "entrust_status_name";
	public static final String KEY_ENTRUST_TIME = "entrust_time";
	public static final String KEY_ENTRUST_TYPE = "entrust_type";
	/**
	 * The business_ keys cover balance, code, date, number, price and time separately.
	 * business_amt appears earlier, and business_name is yet another field.
	 */
	public static final String KEY_BUSINESS_BALANCE = "business_balance";
	public static final String KEY_BUSINESS_CODE = "business_code";
	public static final String KEY_BUSINESS_DATE = "business_date";
	public static final String KEY_BUSINESS_NO = "business_no";
	public static final String KEY_BUSINESS_PRICE = "business_price";
	public static final String KEY_BUSINESS_TIME = "business_time";
	/**
	 * withdraw_amt, withdraw_cate and withdraw_flag are three separate keys.
	 */
	public static final String KEY_WITHDRAW_AMT = "withdraw_amt";
	public static final String KEY_WITHDRAW_CATE = "withdraw_cate";
	public static final String KEY_WITHDRAW_FLAG = "withdraw_flag";
	public static final String KEY_SEC_NAME = "sec_name";
	/**
	 * code is distinct from sec_code, stock_code and fund_code, so a lookup on one of these never
	 * falls back to another.
	 */
	public static final String KEY_CODE = "code";

	/** 持仓与资金相关 */
	public static final String KEY_ACTUAL_BALANCE = "actual_balance";
	public static final String KEY_CURRENT_AMT = "current_amt";
	public static final String KEY_CURRENT_BALANCE = "current_balance";
	/**
	 * Same value as KEY_ENBALE_AMT near the top, so both constants refer to the enable_amt field.
	 */
	public static final String KEY_ENABLE_AMT = "enable_amt";
	public static final String KEY_FROZEN_AMT = "frozen_amt";
	public static final String KEY_HOLD_AMT = "hold_amt";
	public static final String KEY_HOLD_PRICE = "hold_price";
	public static final String KEY_INIT_BALANCE = "init_balance";
	/**
	 * profit and profit_ratio are separate from realize_profit and total_profit in the general
	 * block.
	 */
	public static final String KEY_PROFIT = "profit";
	public static final String KEY_PROFIT_RATIO = "profit_ratio";
	public static final String KEY_DIS_MARKET_VALUE = "dis_market_value";
	public static final String KEY_MONEY_FLOW = "money_flow";
	/**
	 * occur_balance, occur_date and occur_time are each separate fields, and money_flow above is
	 * another.
	 */
	public static final String KEY_OCCUR_BALANCE = "occur_balance";
	public static final String KEY_OCCUR_DATE = "occur_date";
	public static final String KEY_OCCUR_TIME = "occur_time";

	/** 交割单相关 */
	public static final String KEY_CLEAR_DATE = "clear_date";
	public static final String KEY_COMMISSION = "commission";
	public static final String KEY_DELIVERY_DATE = "delivery_date";
	public static final String KEY_DELIVERY_FLAG = "delivery_flag";
	public static final String KEY_DELIVERY_NAME = "delivery_name";
	public static final String KEY_OTHER_FEE = "other_fee";
	/**
	 * stamp_duty, commission and other_fee are distinct keys, and trade_fee above is yet another
	 * field.
	 */
	public static final String KEY_STAMP_DUTY = "stamp_duty";

	/** 新股与中签相关 */
	public static final String KEY_SUBSCRIBE_AMT = "subscribe_amt";
	public static final String KEY_SUBSCRIBE_BALANCE = "subscribe_balance";
	public static final String KEY_SUBSCRIBE_DATE = "subscribe_date";
	public static final String KEY_SUBSCRIBE_METHOD = "subscribe_method";
	/**
	 * Each win_ key is a separate field, so win_amt and subscribe_amt are not interchangeable.
	 */
	public static final String KEY_WIN_AMT = "win_amt";
	public static final String KEY_WIN_BALANCE = "win_balance";
	public static final String KEY_WIN_DATE = "win_date";
	public static final String KEY_WIN_PRICE = "win_price";

	/** 基金相关 */
	public static final String KEY_APPLY_NO = "apply_no";
	public static final String KEY_CHARGE_NAME = "charge_name";
	public static final String KEY_DIV_METHOD = "div_method";
	public static final String KEY_DIV_NAME = "div_name";
	/**
	 * fund_status pairs with fund_status_name, while the plain status_name below has no partner in
	 * this interface.
	 */
	public static final String KEY_FUND_STATUS = "fund_status";
	public static final String KEY_FUND_STATUS_NAME = "fund_status_name";
	public static final String KEY_FUND_TOTAL_SHARE = "fund_total_share";
	public static final String KEY_FUND_TRANS_CODE = "fund_trans_code";
	public static final String KEY_LARGE_REDEEM = "large_redeem";
	/**
	 * start_date and the end_date in the open-fund block are separate keys.
	 */
	public static final String KEY_START_DATE = "start_date";
	public static final String KEY_STATUS_NAME = "status_name";
	public static final String KEY_TOTAL_BONUS = "total_bonus";

	/** 质押相关 */
	public static final String KEY_AMT_THIS_TIME = "amt_this_time";
	public static final String KEY_ANNUAL_RATE = "annual_rate";
	/**
	 * current_ratio, keep_ratio and warning_keep_ratio are three separate fields, and
	 * keep_ratio_min above is a fourth.
	 */
	public static final String KEY_CURRENT_RATIO = "current_ratio";
	public static final String KEY_DURATION_NAME = "duration_name";
	public static final String KEY_EXPIRE_NAME = "expire_name";
	public static final String KEY_EXP_INTEREST_BALANCE = "exp_interest_balance";
	public static final String KEY_EXP_INTEREST_DATE = "exp_interest_date";
	public static final String KEY_KEEP_RATIO = "keep_ratio";
	public static final String KEY_PLEDGABLE_AMT = "pledgable_amt";
	public static final String KEY_PLEDGE_ECT_CONTRACT = "pledge_ect_contract";
	public static final String KEY_TOTAL_BREAK = "total_break";
	public static final String KEY_TRANSING_INTEREST = "transing_interest";
	public static final String KEY_WARNING_KEEP_RATIO = "warning_keep_ratio";

	/** 报文与查询控制 */
	public static final String KEY_DATA = "data";
	/**
	 * extend_data is a separate key from data just above it.
	 */
	public static final String KEY_EXTEND_DATA = "extend_data";
	public static final String KEY_FUNCID = "funcid";
	public static final String KEY_HEAD = "head";
	/**
	 * isleft is written in lower case with no underscore, unlike most keys here, and must be
	 * matched exactly as written.
	 */
	public static final String KEY_ISLEFT = "isleft";
	public static final String KEY_PAGE_COUNT = "page_count";
	/**
	 * qry_logical and page_count are independent keys.
	 */
	public static final String KEY_QRY_LOGICAL = "qry_logical";
	/**
	 * The value is visible, and that string is what lookups match.
	 */
	public static final String KEY_VISIABLE = "visible";
}
