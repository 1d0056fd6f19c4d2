/*
 * Maps a trade-home menu id to a new page instance and wraps it in a PageIntent, attaching a
 * Bundle of arguments for the entries that need one. Most ids map to a single page; some build a
 * QuoteGroupPage whose tabs are added by class with their labels, so the group page creates each
 * tab later. Stock buy and sell share one entry page and differ only by the entrust type string.
 * Ids that match no case, and two that set the page to null explicitly, still yield an intent,
 * built with a null page and null arguments.
 */
package cn.branovel.page.trade;

import android.os.Bundle;

import cn.branovel.R;
import cn.branovel.page.PageImpl;
import cn.branovel.page.fundin.InFundRG;
import cn.branovel.page.fundin.InFundRedeem;
import cn.branovel.page.fundin.InFundSG;
import cn.branovel.page.fundopen.OpenFundCancel;
import cn.branovel.page.fundopen.OpenFundDeals;
import cn.branovel.page.fundopen.OpenFundExchange;
import cn.branovel.page.fundopen.OpenFundOpenAccount;
import cn.branovel.page.fundopen.OpenFundOrders;
import cn.branovel.page.fundopen.OpenFundPosition;
import cn.branovel.page.fundopen.OpenFundQuote;
import cn.branovel.page.fundopen.OpenFundRG;
import cn.branovel.page.fundopen.OpenFundRedeem;
import cn.branovel.page.fundopen.OpenFundRiskLevel;
import cn.branovel.page.fundopen.OpenFundSG;
import cn.branovel.page.fundopen.OpenFundShareSet;
import cn.branovel.page.fundplan.PlanFundCancel;
import cn.branovel.page.fundplan.PlanFundModify;
import cn.branovel.page.fundplan.PlanFundOrders;
import cn.branovel.page.fundplan.PlanFundRegist;
import cn.branovel.page.mine.RiskTestPage;
import cn.branovel.page.quote.QuoteGroupPage;

import com.gallenia.libs.page.PageContext;
import com.gallenia.libs.page.PageIntent;

/**
 * 股票交易，PageIntent工厂
 * 
 *
 */
public class TradeFactory {

	/**
	 * Single shared factory, created lazily; it holds no other state, so every call to
	 * createIntent is independent.
	 */
	private static TradeFactory mInstance = null;
	
	private TradeFactory(){
		super();
	}
	
	/**
	 * Created on the first call and the same instance returned afterwards.
	 */
	public static TradeFactory getInstance() {
		if (mInstance == null) {
			mInstance = new TradeFactory();
		}
		return mInstance;
	}
	
	/**
	 * 构造PageIntent，根据模块Id
	 */
	public PageIntent createIntent(PageContext context, int moduleId){
		// Both stay null unless a case sets them; param is passed to setArguments as is.
		PageImpl page = null;
		Bundle param = null;
		switch (moduleId) {
		case R.id.tradehome_trade_buy:// 买入
			param = new Bundle();
			// "1" marks a buy for EntrustPage; the sell case below passes "2" under the same key.
			param.putString("key_entrust_type", "1");
			page = new EntrustPage();
			break;
		case R.id.tradehome_trade_sell:// 卖出
			param = new Bundle();
			param.putString("key_entrust_type", "2");
			page = new EntrustPage();
			break;
		case R.id.tradehome_trade_cancel:// 撤单	
			page = new CancelsPage();
			break;
		case R.id.tradehome_trade_modifyuserinfo:// 修改用户信息
			page = new ChangeUserInfoPage();
			break;
		case R.id.tradehome_trade_bjzr:
			page = null;
			break;
		case R.id.tradehome_trade_position:// 当前持仓
			page = new PositionPage();
			break;
		case R.id.tradehome_trade_mybalance:// 我的资金
			page = new MoneyFlowPage();
			break;
		case R.id.tradehome_trade_mmxg:// 修改密码
			page = new ChangePwdPage();
			break;
			
		case R.id.tradehome_trade_zjgl:// 资金管理
			QuoteGroupPage qgpage = new QuoteGroupPage();
			// Tabs are added in display order: balance, deposit, withdrawal, transfer records,
			// internal transfer.
			qgpage.addPage(" 我的资金 ", MyBalancePage.class);
			
			// A fresh Bundle for each TransferPage tab, so the deposit tab keeps type 0 and the
			// withdrawal tab type 1 instead of both reading one shared, later-overwritten bundle.
			param = new Bundle();
			param.putInt("key_transfertype", 0);
			qgpage.addPage(" 　充值　 ", TransferPage.class, param);
			
			param = new Bundle();
			param.putInt("key_transfertype", 1);
			qgpage.addPage(" 　取现　 ", TransferPage.class, param);
			
			qgpage.addPage(" 转账流水 ", TransferRecordsPage.class);
			qgpage.addPage(" 资金内转 ", InnerTransferPage.class);
			qgpage.setTitle("资产管理");
			page = qgpage;
			break;
			
		case R.id.tradehome_trade_orders:// 当日委托
			page = new OrdersPage();
			break;
		case R.id.tradehome_trade_deals:// 当日成交
			page = new DealsPage();
			break;
		case R.id.tradehome_trade_cnjj:// 场内基金
			QuoteGroupPage qgfund = new QuoteGroupPage();
			qgfund.addPage(" 　认购 　", InFundRG.class);
			qgfund.addPage(" 　申购 　", InFundSG.class);
			qgfund.addPage(" 　赎回 　", InFundRedeem.class);
			qgfund.setTitle("场内基金");
			// Unlike the asset management group, this group has refresh turned off through
			// needRefresh(false).
			qgfund.needRefresh(false);
			page = qgfund;
			break;
		case R.id.tradehome_trade_do:// 交割单
			page = new DeliveryOrdersPage();
			break;
		case R.id.tradehome_trade_xjb:// 现金宝
			page = null;
			break;
		
		// 场外基金
		case R.id.tradehome_fund_rg:
			page = new OpenFundRG();
			break;
		case R.id.tradehome_fund_sg:
			page = new OpenFundSG();
			break;
		case R.id.tradehome_fund_sh:
			page = new OpenFundRedeem();
			break;
		case R.id.tradehome_fund_cd:
			page = new OpenFundCancel();
			break;
		case R.id.tradehome_fund_cc:
			page = new OpenFundPosition();
			break;
		case R.id.tradehome_fund_wtjl:
			page = new OpenFundOrders();
			break;
		case R.id.tradehome_fund_cjjl:
			page = new OpenFundDeals();
			break;
		case R.id.tradehome_fund_hq:
			page = new OpenFundQuote();
			break;
		case R.id.tradehome_fund_zh:
			page = new OpenFundExchange();
			break;
		case R.id.tradehome_fund_fhsz:
			page = new OpenFundShareSet();
			break;
		case R.id.tradehome_fund_dt:
			QuoteGroupPage qgopenfund_dt = new QuoteGroupPage();
			qgopenfund_dt.addPage(" 定投登记 ", PlanFundRegist.class);
			qgopenfund_dt.addPage(" 定投修改 ", PlanFundModify.class);
			qgopenfund_dt.addPage(" 定投查询 ", PlanFundOrders.class);
			qgopenfund_dt.addPage(" 定投中止 ", PlanFundCancel.class);
			qgopenfund_dt.setTitle("基金定投");
			page = qgopenfund_dt;
			break;
		case R.id.tradehome_fund_fxcp:
			// 测评风险（单次）
			param = new Bundle();
			// Tells RiskTestPage that it was opened for a single test run from this menu.
			param.putBoolean("key_is_single_test", true);
			page = new RiskTestPage();
			break;
		case R.id.tradehome_fund_fxdj:
			page = new OpenFundRiskLevel();
			break;
		case R.id.tradehome_fund_kh:
			page = new OpenFundOpenAccount();
			break;
		default:
			break;
		}
		// page may be null here for bjzr, xjb or any unmatched id; the intent is built the same
		// way in every case.
		PageIntent intent = new PageIntent(context, page);
		intent.setArguments(param);
		return intent;
	}
}
