/*
 * Builds outgoing trade request packages. A public createPackage overload takes a request type and
 * request data. The private overload maps the type through a switch to one TradePackageImpl
 * subclass, built around a new TradeHead. The public overload then stores the request rows and
 * paging start and calls Create(true) to encrypt and serialise the frame. The single shared
 * instance also holds state that packages read while building frames: the RSA key strings, the
 * random data and the session id, plus the static serial id. Types not in the switch yield null
 * from every overload, with no data set.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.http.trade.data.GB2Uni;
import cn.branovel.http.trade.data.GB2Uni2;
import cn.branovel.http.trade.data.TradeHead;
import cn.branovel.http.trade.data.TradeInterface;

import java.util.List;
import java.util.Map;

public class TradePackageFactory implements TradeInterface {

	// 序列号
	public static int m_nSerialID = 0;

	// 公钥
	public String m_strPublicKeyE = null;
	/**
	 * Exponent in E and modulus in N, as hex strings parsed base 16 by RSA_Crypt. A login built
	 * without usable random data, or whose RSA step yields nothing, sets both back to null.
	 */
	public String m_strPublicKeyN = null;

	// 时间戳
	public short m_uTimeStamp = 0;

	// 过期时间
	public long m_nExitTime = 0;

	/**
	 * Copied into m_iCoCode of every header filled by CreatePackage and
	 * CreatePackageWithSignature.
	 */
	public int m_nSessionID = 0;

	/**
	 * Counts only at a length of exactly 24. Then a login is RSA-signed with it and DES-encrypted
	 * with it as key, and CreatePackage switches encryption id 1020 to 1110. A login without it,
	 * or with a failed RSA step, clears it together with the key strings.
	 */
	public byte m_byRandData[] = null;
	
	private static TradePackageFactory mInstance = null;
	
	public static GB2Uni m_GB2Uni = null;
	public static GB2Uni2 m_GB2Uni2 = null;

	
	/**
	 * Private, so instances come only through getInstance.
	 */
	private TradePackageFactory(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards. Every
	 * package therefore reads one shared set of key and session fields.
	 */
	public static TradePackageFactory getInstance(){
		if(mInstance == null){
			mInstance = new TradePackageFactory();
		}
		
		return mInstance;
	}
	
	/**
	 * Map overload. The map becomes the single request row (null gives no rows) and start_num
	 * becomes the paging start. Create(true) then encrypts the JSON and writes the frame into the
	 * package's byte buffer. Example: createPackage((short)3023, map, 0) returns a TransferPackage
	 * whose getEntity wraps the finished bytes.
	 */
	public TradePackageImpl createPackage(short iRequestType, Map<String, String> request, int start_num){
		TradePackageImpl packageImpl = createPackage(iRequestType);
		if(packageImpl != null){
			packageImpl.setRequestData(request, start_num);
			packageImpl.Create(true);
		}
		
		return packageImpl;
	}
	
	/**
	 * List overload, same path. Each map in the list is added in order as one request row; a null
	 * list leaves no rows.
	 */
	public TradePackageImpl createPackage(short iRequestType, List<Map<String, String>> request, int start_num){
		TradePackageImpl packageImpl = createPackage(iRequestType);
		if(packageImpl != null){
			packageImpl.setRequestData(request, start_num);
			packageImpl.Create(true);
		}
		
		return packageImpl;
	}
	
	/**
	 * Picks the subclass purely from the request type. The same value goes into the new TradeHead
	 * passed to the subclass constructor. Callers must check the result for null; the public
	 * overloads already skip setup in that case.
	 */
	private TradePackageImpl createPackage(short iRequestType){
		TradePackageImpl packageImpl = null;
		TradeHead frameHead = new TradeHead(iRequestType);
		
		// Each supported type needs its own case here; any other value leaves packageImpl null.
		switch(iRequestType){
		case 1605:
			packageImpl = new QueryKeyPackage(frameHead);
			break;
		case 1503:
			packageImpl = new TSLoginPackage(frameHead);
			break;
		case 3001:
			packageImpl = new LoginPackage(frameHead);
			break;			
		case 3215:
			packageImpl = new QueryUserInfoPackage(frameHead);
			break;
		case 3201:
			packageImpl = new QueryBalancePackage(frameHead);
			break;
		case 3203:
			packageImpl = new QueryPositionPackage(frameHead);
			break;
		case 3205:
			packageImpl = new QueryDealsPackage(frameHead);
			break;
		case 3207:
			packageImpl = new QueryOrdersPackage(frameHead);
			break;
		case 3209:
			packageImpl = new QueryMoneyFlowPackage(frameHead);
			break;
		case 3211:
			packageImpl = new QueryDeliveryOrdersPackage(frameHead);
			break;
		case 3015:
			packageImpl = new QueryMaxAmountPackage(frameHead);
			break;
		case 3007:
			packageImpl = new EntrustPackage(frameHead);
			break;	
		case 3013:
			packageImpl = new CancelPackage(frameHead);
			break;
		case 3003:
			packageImpl = new ChangePwdPackage(frameHead);
			break;
		case 3213:
			packageImpl = new QueryPeiHaoPackage(frameHead);
			break;
		case 3023:
			packageImpl = new TransferPackage(frameHead);
			break;
		case 3221:
			packageImpl = new QueryTransfersPackage(frameHead);
			break;
		case 3223:
			packageImpl = new QueryBallotPackage(frameHead);
			break;
		case 3025:
			packageImpl = new InnerTransferPackage(frameHead);
			break;
		case 3225:
			packageImpl = new QueryBankBalancePackage(frameHead);
			break;
		case 3073:
			packageImpl = new ChangeUserInfoPackage(frameHead);
			break;
		case 3029:
			packageImpl = new SubscribeNewStockPackage(frameHead);
			break;
		case 3071:
			packageImpl = new ModifyUserInfoPackage(frameHead);
			break;
		case 3229:
			packageImpl = new QueryBanksPackage(frameHead);
			break;
		case 3075:
			packageImpl = new QueryMultiMaxAmountPackage(frameHead);
			break;
		case 3031:
			packageImpl = new InFundRGPackage(frameHead);
			break;
		case 3033:
			packageImpl = new InFundSGPackage(frameHead);
			break;
		case 3035:
			packageImpl = new InFundRedeemPackage(frameHead);
			break;
		case 3039:
			packageImpl = new InFundShareSetPackage(frameHead);
			break;
		case 3301:
			packageImpl = new OpenFundRGPackage(frameHead);
			break;
		case 3303:
			packageImpl = new OpenFundSGPackage(frameHead);
			break;
		case 3305:
			packageImpl = new OpenFundRedeemPackage(frameHead);
			break;
		case 3307:
			packageImpl = new OpenFundCancelPackage(frameHead);
			break;
		case 3309:
			packageImpl = new OpenFundExchangePackage(frameHead);
			break;
		case 3311:
			packageImpl = new OpenFundShareSetPackage(frameHead);
			break;
		case 3313:
			packageImpl = new OpenFundOpenAccountPackage(frameHead);
			break;
		case 3401:
			packageImpl = new OpenFundQueryPositionPackage(frameHead);
			break;
		case 3403:
			packageImpl = new OpenFundQueryDealsPackage(frameHead);
			break;
		case 3405:
			packageImpl = new OpenFundQueryOrdersPackage(frameHead);
			break;
		case 3407:
			packageImpl = new OpenFundQueryFundPackage(frameHead);
			break;
		case 3409:
			packageImpl = new OpenFundQueryCompanyPackage(frameHead);
			break;
		case 3411:
			packageImpl = new OpenFundQueryAccountsPackage(frameHead);
			break;
		case 3415:
			packageImpl = new OpenFundRiskLevelPackage(frameHead);
			break;
			
		case 4301:
			packageImpl = new EntrustPledgePackage(frameHead);
			break;
		case 4303:
			packageImpl = new SupplyPledgePackage(frameHead);
			break;
		case 4305:
			packageImpl = new AheadPledgePackage(frameHead);
			break;
		case 4307:
			packageImpl = new DelayPledgePackage(frameHead);
			break;
		case 4309:
			packageImpl = new TermPledgePackage(frameHead);
			break;
		case 4315:
			packageImpl = new SubmitCreditPackage(frameHead);
			break;
		case 4317:
			packageImpl = new SignAgreementPackage(frameHead);
			break;
		case 4321:
			packageImpl = new SubmitRiskPackage(frameHead);
			break;
		case 4323:
			packageImpl = new ApplyPledgeRightPackage(frameHead);
			break;
		case 4325:
			packageImpl = new RepayPledgePackage(frameHead);
			break;
		case 4401:
			packageImpl = new QueryPledgeDetailsPackage(frameHead);
			break;
		case 4413:
			packageImpl = new QueryPledgesPackage(frameHead);
			break;
		case 4407:
			packageImpl = new QueryPledgeParamPackage(frameHead);
			break;
		case 4415:
			packageImpl = new QuerySupplyMoneyPackage(frameHead);
			break;
		case 4417:
			packageImpl = new QueryPledgeObjectsPackage(frameHead);
			break;
		case 4419:
			packageImpl = new QuerySignAgreementPackage(frameHead);
			break;
		case 4421:
			packageImpl = new QueryCreditGradePackage(frameHead);
			break;
		case 4423:
			packageImpl = new QueryRiskGradePackage(frameHead);
			break;
		case 4425:
			packageImpl = new QueryUserParamPackage(frameHead);
			break;
		case 4427:
			packageImpl = new QueryBZJRatePackage(frameHead);
			break;
			
		case 3321:
			packageImpl = new PlanFundRegistPackage(frameHead);
			break;
		case 3323:
			packageImpl = new PlanFundModifyPackage(frameHead);
			break;
		case 3325:
			packageImpl = new PlanFundUnregistPackage(frameHead);
			break;
		case 3417:
			packageImpl = new PlanFundQueryOrdersPackage(frameHead);
			break;
		// Unlisted types fall through with packageImpl still null.
		default:
			break;
		}
		return packageImpl;
	}		
}
