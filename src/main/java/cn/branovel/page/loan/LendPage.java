/*
 * Shows the user's pledgeable stock holdings, lets them pick one holding and a financing product,
 * works out the loan amount, share count, interest and fees, and submits an initial pledge trade
 * after eligibility checks and a confirmation dialog. Loading is a chain: requestData asks for
 * user parameters, whose reply sets the bank-status flag and asks for pledge parameters, whose
 * reply fills the product list and asks for pledgeable holdings, whose reply rebuilds the row
 * views. Replies arrive either in updateFromTrade, dispatched by package type, or through the JSON
 * handlers of the three doRequest methods, and both routes run the same chain. mLstRawData,
 * mLstData and mLstViewHolders share one index per displayed row. The totals fields are recomputed
 * by updateLendAndInterest and then read by the confirmation dialog and the contract view.
 */
package cn.branovel.page.loan;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.DeviceUtil;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.dialog.ContractDialog;
import cn.branovel.dialog.NewCustomDialog;
import cn.branovel.dialog.NoticeDialog;
import cn.branovel.http.trade.data.PledgesComparator;
import cn.branovel.http.trade.pkg.EntrustPledgePackage;
import cn.branovel.http.trade.pkg.QueryPledgeParamPackage;
import cn.branovel.http.trade.pkg.QueryPledgesPackage;
import cn.branovel.http.trade.pkg.QueryUserParamPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.LoginPage;
import cn.branovel.page.PageImpl;
import cn.branovel.page.mine.RiskTestPage;
import cn.branovel.page.utils.DataUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.page.PageIntent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LendPage extends PageImpl {
	public final static String EXREA_KEY_PRODUCT_NO = "key_product_no";
	public final static String EXTRA_KEY_TRADE_DAYS = "key_trade_days";

	/**
	 * One display map per row, built from mLstRawData at the same index; values are typed objects
	 * keyed by the ITEM_ constants.
	 */
	private List<Map<String, Object>> mLstData = new ArrayList<Map<String, Object>>(); // 显示
	/**
	 * Holdings rows that passed the minimum-balance filter, sorted by PledgesComparator. The index
	 * of each row matches mLstData and ViewHolder.mIndex.
	 */
	private List<Map<String, String>> mLstRawData = new ArrayList<Map<String, String>>();// 接口返回数据

	private TextView mTvPeriod = null; // 融资期限
	private LinearLayout mPeriodArea = null;

	/**
	 * One entry per row of the latest non-empty pledge-parameter reply, in reply order, so the
	 * popup position and mCurrPledgeParamIndex index it directly.
	 */
	private List<PledgeParam> mLstPledgeParams = new ArrayList<PledgeParam>(); // 用来显示所有融资期限的列表
	/**
	 * Index into both mLstPledgeParams and mLstPledgeParamData. updatePeriodList resets it to 0
	 * and a popup pick sets it.
	 */
	private int mCurrPledgeParamIndex = 0;
	/**
	 * Stays null until a pledge-parameter reply with at least one row arrives. calcInterest treats
	 * null as a zero rate and period, but other readers dereference it directly.
	 */
	private PledgeParam mCurrPledgeParam = null; // 当前选中的融资期限

	private TextView mTvOk = null; // 初始交易按钮

	/**
	 * The casts elsewhere depend on the value types stored under these keys: ITEM_PLEDGE_BALANCE
	 * holds a Long, ITEM_CONVERT_RATIO, ITEM_SEC_PRICE and the fee keys hold Float, ITEM_RATE_DAYS
	 * holds an Integer, ITEM_INTEREST holds a Double, and ITEM_ISCHECKED holds a Boolean.
	 */
	private final String ITEM_STOCKNAME = "item_stockname"; // 股票名称
	private final String ITEM_STOCKCODE = "item_stockcode"; // 股票代码
	private final String ITEM_STOCKACCOUNT = "item_stockaccount"; // 股票账户
	private final String ITEM_ISCHECKED = "item_ischecked"; // 是否选中
	private final String ITEM_PLEDGE_BALANCE = "item_pledge_balance"; // 可抵押金额
	private final String ITEM_PLEDGE_AMT = "item_pledge_amt"; // 可抵押数量
	private final String ITEM_MARKET_CODE = "item_market_code"; // 市场代码
	private final String ITEM_CONVERT_RATIO = "item_convert_ratio"; // 折算率
	private final String ITEM_INTEREST = "item_interest"; // 利息
	private final String ITEM_SEC_PRICE = "item_sec_price";// 当前股价
	private final String ITEM_FEE = "item_fee";
	private final String ITEM_BOOK_FEE = "item_book_fee";
	private final String ITEM_TRADE_FEE = "item_trade_fee";
	private final String ITEM_RATE_DAYS = "item_rate_days"; // 一年/天数？
	/**
	 * Container that receives one inflated row view per mLstData entry; updatePledgeList empties
	 * it before every rebuild.
	 */
	private LinearLayout mListContent = null;

	/**
	 * Filled in createLine in the same order as mLstData, so position i here and mLstData.get(i)
	 * describe the same row.
	 */
	private List<ViewHolder> mLstViewHolders = new ArrayList<ViewHolder>();

	private TextView mTvLendMoney = null; // 融资金额
	private TextView mTvInterest = null; // 利息
	private TextView mTvTradeFee = null; // 交易经手费
	private TextView mTvBookFee = null; // 登记过户费

	private BarMenuGroupItem mRefreshItem = null; // 刷新按钮
	private AnimationDrawable mAnimRefresh = null; // 刷新动画

	/**
	 * Running totals over the checked rows, reset and summed by updateLendAndInterest.
	 * showEntrustDlg and the contract link read the values from the last recompute.
	 */
	double interest = 0.0;
	double lendMoney = 0.0;
	double tradeFee = 0.0;
	double bookFee = 0.0;

	private TextView mTvLendHint = null; // 融资信息

	/**
	 * Assigned only when the confirmation dialog is built; the contract link treats null as
	 * auto-renew off.
	 */
	private CheckBox mCbIsAutoSave = null; // 自动续借

	@Override
	public void receiveData(Bundle params) {

	}

	/**
	 * Binds the views and wires the period selector to the popup. It also wires the OK button to a
	 * chain of eligibility checks, where only a user who passes every check reaches doPledge.
	 */
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_lendpage);

		mTvEmpty = (TextView) findViewById(R.id.lendpage_tv_empty);

		mTvLendHint = (TextView) findViewById(R.id.lendpage_tv_lendhint);

		mListContent = (LinearLayout) findViewById(R.id.lendpage_ll_content);

		mTvLendMoney = (TextView) findViewById(R.id.lendpage_tv_lendmoney);
		mTvInterest = (TextView) findViewById(R.id.lendpage_tv_interest);
		mTvTradeFee = (TextView) findViewById(R.id.lendpage_tv_tradefee);
		mTvBookFee = (TextView) findViewById(R.id.lendpage_tv_bookfee);

		mPeriodArea = (LinearLayout) findViewById(R.id.lendpage_ll_period);
		mTvPeriod = (TextView) findViewById(R.id.lendpage_tv_period);
		if (mTvPeriod != null) {
			mTvPeriod.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCheckTypeWin(v);
				}
			});
		}

		mTvOk = (TextView) findViewById(R.id.lendpage_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The checks run in a fixed order: institutional client, anti-money-laundering
					// level, custody bank status, then risk level. Only the first failing check
					// shows its message.
					UserInfo userInfo = DataModule.getInstance().getUserInfo();

					// 机构不允许
					if (userInfo.isMajorClient()) {
						NoticeDialog alertDlg = new NoticeDialog();
						alertDlg.setMessage("融资业务暂时仅对个人用户开放，机构用户无法做融资操作!");
						alertDlg.show(getFragmentManager());
					} else { // 投资者反洗钱等级为中高等级，不合适做股票质押业务
						if (userInfo.isAntiMoneyHighEnough()) {
							NoticeDialog alertDlg = new NoticeDialog();
							alertDlg.setMessage("您的反洗钱等级为中高等级，不合适做股票质押业务，请您联系示例公司客服，电话："
									+ DataModule.G_HOT_LINE);
							alertDlg.show(getFragmentManager());
						} else if (!mIsBankOk) { // 三方存管状态不正常
							NoticeDialog alertDlg = new NoticeDialog();
							alertDlg.setMessage("您的三方存管状态不正常，请联系示例公司客服电话" + DataModule.G_HOT_LINE);
							alertDlg.show(getFragmentManager());

						} else if (!userInfo.isRiskHighEnough()) { // 风险等级不满足股票质押交易要求
							// Confirming opens the risk test with request code 2. onPageResult
							// calls doPledge again when that page returns result 4000.
							showConfirm("温馨提示", "您的风险等级不允许开通股票质押业务，请重做风险测评！", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									PageIntent intent = new PageIntent(LendPage.this, RiskTestPage.class);
									startPageForResult(R.id.mainpage_content, intent, 2);
								}
							});
						} else {
							doPledge();

						}
					}
				}
			});
		}

		bindBar(R.id.mainpage_titlebar);
	}

	/**
	 * Gate before building the entrust request. It needs at least one account, at least one
	 * A-share account with pledge rights, at least one displayed holding and one checked row. The
	 * first missing requirement shows a tip or the open-rights dialog and stops.
	 */
	private void doPledge() {
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<AccountInfo> allAccounts = userInfo.getAccounts();
		if (allAccounts.size() == 0) {
			showTip("没有可用于股票质押业务的股东账号!");
			return;
		}

		List<AccountInfo> openedAccounts = new ArrayList<AccountInfo>();
		// Only A-share accounts are examined here. If none of them has pledge rights, every one of
		// them is offered for opening, not just the accounts in the selected markets.
		List<AccountInfo> canOpenAccounts = userInfo.getAStockAccounts();
		for (int i = 0; i < canOpenAccounts.size(); i++) {
			AccountInfo account = canOpenAccounts.get(i);
			if (account.hasPledgeRight()) {
				openedAccounts.add(account);
			}
		}

		if (openedAccounts.size() == 0) {
			showOpenDlg(canOpenAccounts);
			return;
		}

		// 是否有持仓
		if (mLstViewHolders.size() == 0) {
			showTip("您没有可用于质押的持仓！");
			return;
		}

		// Rows whose holder still has mIndex -1 are skipped. Since the rows act as radio buttons,
		// count is 0 or 1 in practice.
		int count = 0;
		for (int i = 0; i < mLstViewHolders.size(); i++) {
			ViewHolder holder = mLstViewHolders.get(i);
			if (holder.mCbIsChecked.isChecked() && holder.mIndex >= 0) {
				count++;
			}
		}

		if (count == 0) {
			showTip("请选择质押股票！");
			return;
		}

		requestPledgeEntrust();
	}

	/**
	 * Fills the hint with the user's permitted loan range in units of ten thousand. For example, a
	 * minimum of "50000" shows as 5.00万. It also stores the raw minimum in mMinVal for the
	 * holdings filter.
	 */
	@Override
	protected void initData() {
		if (mTvLendHint != null) {
			DecimalFormat format = new DecimalFormat("0.00万");
			UserInfo userInfo = DataModule.getInstance().getUserInfo();
			double minVal = 0.0;
			try {
				// A missing or unparsable value is swallowed. mMinVal then keeps its previous
				// value (0.0 at first), and the hint shows 0.00万.
				mMinVal = Double.parseDouble(userInfo.getPermitBorrowMin());
				minVal = mMinVal / 10000.0;
			} catch (Exception e) {
			}

			double maxVal = 0.0;
			try {
				maxVal = Double.parseDouble(userInfo.getClientBorrowMax()) / 10000.0;
			} catch (Exception e) {
			}
			String hint = "最低融资" + format.format(minVal) + "，最高融资" + format.format(maxVal);
			mTvLendHint.setText(hint);
		}
	}

	/**
	 * Any package with a non-zero error code only shows its message and stops the load chain.
	 * Successful replies are dispatched by package type, and each handler triggers the next
	 * request.
	 */
	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			/* 失败 */
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof QueryPledgesPackage) {
				List<Map<String, String>> data = pkg.getResponseData();

				mLstData.clear();
				mLstRawData.clear();

				for (int i = 0; i < data.size(); i++) {
					Map<String, String> d = data.get(i);
					double balance = Double.parseDouble(d.get("pledgable_balance"));
					// Drops holdings whose pledgeable balance is below the user's minimum. For
					// example, with mMinVal 50000 a row with balance 30000 is left out. The same
					// steps are repeated in updatePledgeView.
					if (mMinVal >= 0 && balance >= mMinVal) {
						mLstRawData.add(d);
					}
				}
				// Sorting happens after filtering and before the display maps are built, so
				// display order, raw order and holder indexes all agree.
				Collections.sort(mLstRawData, new PledgesComparator());

				for (int i = 0; i < mLstRawData.size(); i++) {
					Map<String, String> d = mLstRawData.get(i);
					double balance = Double.parseDouble(d.get("pledgable_balance"));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(ITEM_STOCKCODE, d.get("sec_code")); // 股票代码
					map.put(ITEM_STOCKNAME, d.get("sec_name")); // 股票名字
					map.put(ITEM_ISCHECKED, false); // 是否选中
					// The balance is truncated to a whole number here, for example 12345.67
					// becomes 12345, and that figure pre-fills the row's editable loan amount.
					map.put(ITEM_PLEDGE_BALANCE, new Double(balance).longValue()); // 可抵押金额
					map.put(ITEM_PLEDGE_AMT, d.get("pledgable_amt")); // 可抵押数量
					map.put(ITEM_MARKET_CODE, d.get("market_code")); // 市场代码
					map.put(ITEM_INTEREST, 0d); // 利息
					map.put(ITEM_STOCKACCOUNT, d.get("sec_account")); // 股票账户
					map.put(ITEM_CONVERT_RATIO, Float.parseFloat(d.get("convert_ratio"))); // 折算率
					map.put(ITEM_SEC_PRICE, Float.parseFloat(d.get("close_price"))); // 股票当前价格
					float tradeFee = Float.parseFloat(d.get("trade_fee")); // 经手费
					float bookFee = Float.parseFloat(d.get("book_fee")); // 过户费
					// Trade and book fees are kept both separately and as a sum;
					// updateLendAndInterest reads only the separate values.
					map.put(ITEM_FEE, tradeFee + bookFee);
					map.put(ITEM_BOOK_FEE, bookFee);
					map.put(ITEM_TRADE_FEE, tradeFee);
					map.put(ITEM_RATE_DAYS, Integer.parseInt(d.get("rate_days")));

					mLstData.add(map);
				}

				updatePledgeList();
			} else if (pkg instanceof QueryPledgeParamPackage) {
				// An empty reply keeps the previous product list and selection. In both cases the
				// holdings request that follows still runs.
				List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() > 0) {
					mLstPledgeParams.clear();
					mLstPledgeParamData.clear();
					mLstPledgeParamData.addAll(data);

					for (int i = 0; i < data.size(); i++) {
						Map<String, String> map = data.get(i);
						float rate = Float.parseFloat(map.get("rate"));
						String days = map.get("trade_days");
						String productNo = map.get("product_no");
						String productName = map.get("product_name");
						PledgeParam param = new PledgeParam(rate, days, productNo, productName);

						mLstPledgeParams.add(param);
					}

					updatePeriodList();
				}

				requestPledgeList();
			} else if (pkg instanceof EntrustPledgePackage) {
				// The alert shows the first row's entrust number. Dismissing it reloads from the
				// pledge-parameter step, which resets the selected product to the first one. An
				// empty reply shows nothing.
				List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() > 0) {
					String entrustNo = data.get(0).get("entrust_no");
					showAlert("您的委托已提交，委托号:" + entrustNo, new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							requestPledgeParam();
						}
					});
				}
			} else if (pkg instanceof QueryUserParamPackage) {
				// Only "1" in the first row's bank_status_pass counts as a working custody link;
				// any other value, including a missing one, blocks the OK button. An empty reply
				// ends the chain here.
				List<Map<String, String>> data = pkg.getResponseData();

				if (data.size() > 0) {
					String bankStatus = data.get(0).get("bank_status_pass");
					mIsBankOk = "1".equals(bankStatus);

					requestPledgeParam();
				}

			}
		}
	}

	/**
	 * Builds the confirmation dialog. It lists one row per selected holding from data, and the
	 * message includes the current lendMoney and interest totals. The trade is submitted only if
	 * the agreement box is ticked when OK is pressed.
	 */
	private void showEntrustDlg(final List<Map<String, String>> data) {

		String hint1 = "温馨提示：您的初始交易成功后，次一交易日资金可以使用，请留意您的融资信息.";

		String money = DataUtils.formatMoney(lendMoney);
		DataUtils.formatMoney(bookFee);
		DataUtils.formatMoney(tradeFee);
		DataUtils.formatMoney(lendMoney - bookFee - tradeFee);
		String lixi = DataUtils.formatMoney(interest);

		// The fee rules in this text are fixed wording and are not computed from the fee values
		// returned by the server.
		String hint2 = "融资金额为" + money + "元，" + "另收取经手费（上海按照初始交易金额的0.001%收取，起点5元，不超过100元。深圳按照质押股数的千分之一计算不超过100元）和质押登记费。预计利息为" + lixi + "元。";

		final NewCustomDialog dlg = new NewCustomDialog();
		View view = View.inflate(getContext(), R.layout.layout_lendpage_dlg, null);
		ListView listView = (ListView) view.findViewById(R.id.lendpage_dlg_listview);
		final CheckBox cbAgreement = (CheckBox) view.findViewById(R.id.lendpage_dlg_cb_agreement);
		// Kept in a field so the contract view opened from this dialog's list can read the same
		// auto-renew choice before submission.
		mCbIsAutoSave = (CheckBox) view.findViewById(R.id.lendpage_dlg_cb_autodelay);
		// Each map in data must carry these four keys; missing keys leave the matching text view
		// unfilled by SimpleAdapter.
		MySimpleAdapter adapter = new MySimpleAdapter(getActivity(), data, R.layout.layout_lendpage_dlg_listitem, new String[] { "sec_name", "sec_code", "product_name", "entrust_balance" }, new int[] { R.id.item_tv_stockname, R.id.item_tv_stockcode, R.id.item_tv_productname, R.id.item_tv_entrustbalance });
		listView.setAdapter(adapter);

		dlg.setCustomView(view);
		dlg.setTitle("初始交易确认");
		dlg.setMessage(hint1 + "\n" + hint2);
		dlg.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbAgreement.isChecked()) {
					String autoSave = "0";
					if (mCbIsAutoSave.isChecked()) {
						autoSave = "1";
					}

					// The auto-renew choice is written into every entrust row, overwriting the "0"
					// set in requestPledgeEntrust.
					for (int i = 0; i < data.size(); i++) {
						Map<String, String> map = data.get(i);
						map.put("auto_save", autoSave);
					}

					// 质押委托
					requestTrade((short) 4301, data);

					// The dialog closes right after the request is sent; the outcome is shown by
					// the entrust reply handler.
					dlg.finish();

				} else {
					showAlert("您未阅读并同意《股票质押交易协议书》");
				}
			}
		});
		dlg.show(getFragmentManager());
	}

	/**
	 * Rebuilds all row views from mLstData. It clears the holders first so that index alignment
	 * with mLstData holds, then refreshes totals, and shows the empty hint when no holdings passed
	 * the filter.
	 */
	private void updatePledgeList() {
		mLstViewHolders.clear();
		mListContent.removeAllViews();
		mListContent.removeAllViewsInLayout();

		for (int i = 0; i < mLstData.size(); i++) {
			Map<String, Object> map = mLstData.get(i);
			View v = createLine(i, map);
			mListContent.addView(v);
		}

		updateLendAndInterest();

		// 无数据时显示空白提示
		mTvEmpty.setVisibility(mLstData.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Inflates one holdings row and wires its radio button, amount field and row click so that at
	 * most one row is checked. It then registers the holder, whose position in mLstViewHolders
	 * equals index.
	 */
	private View createLine(final int index, final Map<String, Object> map) {
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.mIndex = index;

		View convertView = View.inflate(getContext(), R.layout.layout_lendpage_listitem, null);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on an already checked row does nothing, so a row cannot be unchecked by
				// tapping it.
				if (viewHolder.mCbIsChecked.isChecked()) {

				} else {
					// Unchecking the other rows fires their change listeners, which zero their
					// share counts and recompute the totals.
					for (int i = 0; i < mLstViewHolders.size(); i++) {
						ViewHolder holder = mLstViewHolders.get(i);
						if (holder.mCbIsChecked != viewHolder.mCbIsChecked) {
							holder.mCbIsChecked.setChecked(false);
						}
					}
					viewHolder.mCbIsChecked.setChecked(true);
				}

			}
		});
		// The pledgeable share count is stored as the server string; later code parses it as an
		// int, so it must be a whole number.
		String pledgeAmt = (String) map.get(ITEM_PLEDGE_AMT);

		viewHolder.mTvLendableAmt = (TextView) convertView.findViewById(R.id.item_tv_lendableamt);
		viewHolder.mTvLendableAmt.setText(pledgeAmt);

		viewHolder.mTvLendAmt = (TextView) convertView.findViewById(R.id.item_tv_lendamt);
		viewHolder.mTvLendAmt.setText("0");

		viewHolder.mEdtLendBalance = (EditText) convertView.findViewById(R.id.item_edt_lendbalance);
		// The text is set before the watcher is attached, and the watcher reads
		// viewHolder.mCbIsChecked, which is assigned further down. This order keeps the watcher
		// from firing during construction.
		viewHolder.mEdtLendBalance.setText(String.valueOf(map.get(ITEM_PLEDGE_BALANCE)));
		viewHolder.mEdtLendBalance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An unchecked row always gets zero shares and zero interest, whatever the text
				// typed.
				if (!viewHolder.mCbIsChecked.isChecked()) {
					viewHolder.mTvLendAmt.setText("0");
					map.put(ITEM_INTEREST, 0d);
				} else {
					String strAmt;
					if (s.toString().length() == 0) {
						strAmt = "0";
					} else {
						strAmt = s.toString();
					}
					// Empty text counts as 0. Any other text must be a plain integer for
					// Long.parseLong, and this path also requires mCurrPledgeParam to be set.
					long amt = Long.parseLong(strAmt);
					float price = (Float) map.get(ITEM_SEC_PRICE); // 股票当前价格
					float convertRatio = (Float) map.get(ITEM_CONVERT_RATIO); // 抵押比率
					int days = (Integer) map.get(ITEM_RATE_DAYS); // 一年/天数
					float rate = mCurrPledgeParam.getRate();
					int period = mCurrPledgeParam.getDays();
					double lendMoney = Double.valueOf(amt);
					// Interest scales linearly with the product's period over the row's rate_days.
					// For example, rate 0.06, amount 100000, period 180 and rate_days 360 give
					// 0.06 × 100000 × 180 / 360 = 3000.
					double interest = rate * lendMoney * period / days;
					long amount = 0;
					int maxAmount = Integer.parseInt(String.valueOf(map.get(ITEM_PLEDGE_AMT)));
					if (amt != 0) {
						// Shares needed = amount / convert ratio / price. For example, 10000 / 0.5
						// / 10 = 2000 shares.
						float a1 = amt / convertRatio;
						double a = a1 / price;
						// Unless the quotient equals the full pledgeable count exactly, one share
						// is added after truncation. For example, 2000.4 becomes 2001, and a whole
						// 2000 with a maximum of 5000 also becomes 2001.
						if (a != maxAmount)
							amount = Double.valueOf(a).longValue() + 1l;
						else
							amount = Double.valueOf(a).longValue();

					}

					// The pledgeable balance was stored as a Long, so it is read back through its
					// string form.
					double maxbalance = Double.parseDouble(String.valueOf(map.get(ITEM_PLEDGE_BALANCE)));

					// If the shares' collateral value exceeds the pledgeable balance, only a
					// notice is shown; the interest and share count below are still updated.
					if (amount * price * convertRatio > maxbalance) {
						NoticeDialog dlg = new NoticeDialog();
						dlg.setMessage("您输入的融资金额超出了可抵金额，请重新输入！");
						dlg.show(getFragmentManager());
					}

					map.put(ITEM_INTEREST, interest);

					viewHolder.mTvLendAmt.setText(String.valueOf(amount));
				}

				updateLendAndInterest();
			}
		});

		// The row's selector is a RadioButton, although the field and key names speak of checking.
		viewHolder.mCbIsChecked = (RadioButton) convertView.findViewById(R.id.item_cb_ischecked);
		String stockName = String.valueOf(map.get(ITEM_STOCKNAME));
		String stockCode = String.valueOf(map.get(ITEM_STOCKCODE));
		viewHolder.mCbIsChecked.setText(stockName + "\n" + stockCode);
		boolean isChecked = (Boolean) map.get(ITEM_ISCHECKED);
		// The state is applied before the change listener is attached, so it does not call
		// calcInterest; the direct call below handles the initial state.
		viewHolder.mCbIsChecked.setChecked(isChecked);
		viewHolder.mCbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calcInterest(isChecked, viewHolder, map);
				updateLendAndInterest();
			}
		});
		// Runs while this holder is not yet in mLstViewHolders, so the uncheck loop in
		// calcInterest never touches the row being built. Since every display map starts
		// unchecked, this sets the share count to 0.
		calcInterest(isChecked, viewHolder, map);
		mLstViewHolders.add(viewHolder);
		return convertView;
	}

	/**
	 * Recomputes interest for the checked row after the product changes. It looks up the display
	 * map by holder position, which relies on holders and mLstData being aligned.
	 */
	private void calcAllInterest() {
		for (int i = 0; i < mLstViewHolders.size(); i++) {
			ViewHolder holder = mLstViewHolders.get(i);
			if (holder.mCbIsChecked.isChecked()) {
				calcInterest(true, holder, mLstData.get(i));
				updateLendAndInterest();
			}
		}
	}

	/**
	 * For a checked row, it makes this the only checked row, reads the typed amount, and stores
	 * interest in the map. It also shows the required share count, using the same formulas as the
	 * row's text watcher. Unchecking only zeroes the shown count and leaves the stored interest in
	 * place.
	 */
	private void calcInterest(boolean isChecked, ViewHolder viewHolder, Map<String, Object> map) {
		if (isChecked) {
			// setChecked(false) on another row fires that row's listener, which calls this method
			// with false for that row.
			for (int i = 0; i < mLstViewHolders.size(); i++) {
				ViewHolder holder = mLstViewHolders.get(i);
				if (holder.mCbIsChecked != viewHolder.mCbIsChecked) {
					holder.mCbIsChecked.setChecked(false);
				}
			}
			viewHolder.mCbIsChecked.setChecked(true);

			// Empty text counts as 0, which gives zero interest and zero shares. Any other text
			// must parse as a long.
			String balance = viewHolder.mEdtLendBalance.getText().toString();
			long amt = 0l;
			if (balance.length() > 0)
				amt = Long.parseLong(balance);

			float price = (Float) map.get(ITEM_SEC_PRICE); // 股票当前价格
			float convertRatio = (Float) map.get(ITEM_CONVERT_RATIO); // 抵押比率
			int days = (Integer) map.get(ITEM_RATE_DAYS); // 一年/天数
			// mCurrPledgeParam is set only after the pledge-parameter reply has at least one
			// product; until then rate and period count as zero.
			float rate = mCurrPledgeParam != null ? mCurrPledgeParam.getRate() : 0f;
			int period = mCurrPledgeParam != null ? mCurrPledgeParam.getDays() : 0;

			double lendMoney = Double.valueOf(amt);
			double interest = rate * lendMoney * period / days; // 利息

			long amount = 0;
			int maxAmount = Integer.parseInt(String.valueOf(map.get(ITEM_PLEDGE_AMT)));
			if (amt != 0) {
				// The ratio divides first and the result is then divided by price; with amount 0
				// this block is skipped and the count stays 0.
				float a1 = amt / convertRatio;
				double a = a1 / price;// 抵押数量 （融资金额/股票现价/折算率）

				// Same rounding rule as in the text watcher: one share is added unless the
				// quotient equals the pledgeable count exactly.
				if (a != maxAmount)
					amount = Double.valueOf(a).longValue() + 1l;
				else
					amount = Double.valueOf(a).longValue();

			}

			map.put(ITEM_INTEREST, interest);

			viewHolder.mTvLendAmt.setText(String.valueOf(amount));
		} else {
			viewHolder.mTvLendAmt.setText("0");
		}
	}

	/**
	 * Sums interest, typed loan amount and the two fees over checked rows. It writes each total to
	 * its view, using one colour when the total is positive and another when it is zero.
	 */
	private void updateLendAndInterest() {
		interest = 0d;
		lendMoney = 0d;
		tradeFee = 0d;
		bookFee = 0d;
		for (int i = 0; i < mLstViewHolders.size(); i++) {
			ViewHolder holder = mLstViewHolders.get(i);
			// Holder position i and mLstData index i must refer to the same row, which
			// updatePledgeList guarantees by rebuilding both together.
			Map<String, Object> map = mLstData.get(i);

			if (holder.mCbIsChecked.isChecked()) {
				String strLendBalance = holder.mEdtLendBalance.getText().toString();

				// The interest comes from the value last stored in the map by calcInterest or the
				// text watcher, not from a fresh calculation.
				interest += (Double) map.get(ITEM_INTEREST);
				if (strLendBalance.length() != 0) {
					lendMoney += Double.parseDouble(strLendBalance);
				}
				float feeTrade = (Float) map.get(ITEM_TRADE_FEE);
				tradeFee += feeTrade;
				float feeBook = (Float) map.get(ITEM_BOOK_FEE);
				bookFee += feeBook;

			}
		}

		mTvInterest.setText(DataUtils.formatMoney(interest));
		if (interest > 0) {
			mTvInterest.setTextColor(0xFF0D891D);
		} else {
			mTvInterest.setTextColor(0xFF8A8A8A);
		}

		mTvLendMoney.setText(DataUtils.formatMoney(lendMoney));
		if (lendMoney > 0) {
			mTvLendMoney.setTextColor(0xFFD80F0F);
		} else {
			mTvLendMoney.setTextColor(0xFF8A8A8A);
		}

		mTvTradeFee.setText(DataUtils.formatMoney(tradeFee));
		if (tradeFee > 0) {
			mTvTradeFee.setTextColor(0xFF0D891D);
		} else {
			mTvTradeFee.setTextColor(0xFF8A8A8A);
		}

		mTvBookFee.setText(DataUtils.formatMoney(bookFee));
		if (bookFee > 0) {
			mTvBookFee.setTextColor(0xFF0D891D);
		} else {
			mTvBookFee.setTextColor(0xFF8A8A8A);
		}

	}

	/**
	 * Selects the first product after each non-empty parameter reply and shows its name. Rows
	 * already on screen keep their interest until the next recalculation.
	 */
	private void updatePeriodList() {
		mCurrPledgeParamIndex = 0;
		if (mLstPledgeParams.size() > 0) {
			mCurrPledgeParam = mLstPledgeParams.get(mCurrPledgeParamIndex); // 金额及期限

			mTvPeriod.setText(mCurrPledgeParam.getProductName());
		}
	}

	/**
	 * First step of the load chain; the reply's bank status gates the OK button.
	 */
	private void requestUserParams() {
		// 查询用户参数
		requestTrade((short) 4425);
	}

	/**
	 * Posts the device IMSI to the user-parameter endpoint and shows progress while the request
	 * runs. A status of "1" passes the body to readJSONStringTrade, "-99" opens the login page,
	 * and any other status toasts the server message.
	 */
	private void doRequestTrade() {
		HttpModel param = new HttpModel(DataModule.HTTP_JR + "100130.ha");
		HttpModelParams params = new HttpModelParams();
		params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
		param.setRequestParams(params);
		param.setMethod(1);
		getHttpClient().requestTextData(param, new HttpTextResponseHandler() {
			@Override
			public void onRequestStart(int reqCount) {
				super.onRequestStart(reqCount);
				showProgress();
			}

			@Override
			public void onRequestFinish(int reqCount) {
				super.onRequestFinish(reqCount);
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(String response) {
				super.onRequestSuccess(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("status"))) {
						readJSONStringTrade(response);
					} else {
						if ("-99".equals(jsonObject.getString("status"))) {
							PageIntent intent = new PageIntent(LendPage.this, LoginPage.class);
							startPage(R.id.mainpage_content, intent);
						} else {
							Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Log.e("RiskTestPage", e.toString());
					Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(String msg) {
				super.onRequestFailure(msg);
				Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Maps each column name in head to its position, then reads the listed columns from every row
	 * in data by that position. Every listed name must appear in head. It then sets mIsBankOk from
	 * the first row and continues with the pledge-parameter request, as updateFromTrade does.
	 */
	public void readJSONStringTrade(String result) {
		try {
			List<Map<String, String>> mResponseData = new ArrayList<Map<String, String>>();
			JSONObject jsObj = new JSONObject(result);
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				keys.put(headArr.getString(i), i);
			}
			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// Each pass writes the same fixed set of keys, so a row yields one map however
				// many columns it has.
				for (int j = 0; j < data.length(); j++) {
					map.put("client_name", data.getString(keys.get("client_name")));
					map.put("client_prop", data.getString(keys.get("client_prop")));
					map.put("id_type", data.getString(keys.get("id_type")));
					map.put("id_type_name", data.getString(keys.get("id_type_name")));
					map.put("id_no", data.getString(keys.get("id_no")));
					map.put("address", data.getString(keys.get("address")));
					map.put("post_no", data.getString(keys.get("post_no")));
					map.put("phone", data.getString(keys.get("phone")));
					map.put("mobile", data.getString(keys.get("mobile")));
					map.put("email", data.getString(keys.get("email")));
					map.put("fax", data.getString(keys.get("fax")));
					map.put("open_day", data.getString(keys.get("open_day")));
					map.put("agreement_cate", data.getString(keys.get("agreement_cate")));
					map.put("exam_score", data.getString(keys.get("exam_score")));
					map.put("credit_limit", data.getString(keys.get("credit_limit")));
					map.put("credit_level", data.getString(keys.get("credit_level")));
					map.put("credit_level_name", data.getString(keys.get("credit_level_name")));
					map.put("credit_l_pass", data.getString(keys.get("credit_l_pass")));
					map.put("credit_l_pass_name", data.getString(keys.get("credit_l_pass_name")));
					map.put("risk_level", data.getString(keys.get("risk_level")));
					map.put("risk_level_name", data.getString(keys.get("risk_level_name")));
					map.put("risk_l_pass", data.getString(keys.get("risk_l_pass")));
					map.put("risk_l_pass_name", data.getString(keys.get("risk_l_pass_name")));
					map.put("client_borrow_max", data.getString(keys.get("client_borrow_max")));
					map.put("sec_borrow_max", data.getString(keys.get("sec_borrow_max")));
					map.put("permit_borrow_min", data.getString(keys.get("permit_borrow_min")));
					map.put("anti_money_level", data.getString(keys.get("anti_money_level")));
					map.put("anti_money_level_name", data.getString(keys.get("anti_money_level_name")));
					map.put("anti_money_l_pass", data.getString(keys.get("anti_money_l_pass")));
					map.put("anti_money_l_pass_name", data.getString(keys.get("anti_money_l_pass_name")));
					map.put("bank_status_pass", data.getString(keys.get("bank_status_pass")));
				}

				mResponseData.add(map);
			}

			if (mResponseData.size() > 0) {
				String bankStatus = mResponseData.get(0).get("bank_status_pass");
				mIsBankOk = "1".equals(bankStatus);
				requestPledgeParam();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends every entry of data as a request parameter plus the IMSI. The reply follows the same
	 * status handling as doRequestTrade, with a successful body parsed by
	 * readJSONStringPledgeParam.
	 */
	private void doRequestPledgeParam(Map<String, String> data) {
		HttpModel param = new HttpModel(DataModule.HTTP_JR + "100025.ha");
		HttpModelParams params = new HttpModelParams();
		Set<String> keys = data.keySet();
		for (String key : keys) {
			params.addParam(key, data.get(key));
		}
		params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
		param.setRequestParams(params);
		param.setMethod(1);
		getHttpClient().requestTextData(param, new HttpTextResponseHandler() {
			@Override
			public void onRequestStart(int reqCount) {
				super.onRequestStart(reqCount);
				showProgress();
			}

			@Override
			public void onRequestFinish(int reqCount) {
				super.onRequestFinish(reqCount);
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(String response) {
				super.onRequestSuccess(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("status"))) {
						readJSONStringPledgeParam(response);
					} else {
						if ("-99".equals(jsonObject.getString("status"))) {
							PageIntent intent = new PageIntent(LendPage.this, LoginPage.class);
							startPage(R.id.mainpage_content, intent);
						} else {
							Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Log.e("RiskTestPage", e.toString());
					Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(String msg) {
				super.onRequestFailure(msg);
				Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Parses the pledge-parameter reply by header position into one map per product row and hands
	 * the list to updatePledgeParamView.
	 */
	public void readJSONStringPledgeParam(String result) {
		try {
			List<Map<String, String>> mResponseData = new ArrayList<Map<String, String>>();
			JSONObject jsObj = new JSONObject(result);
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				keys.put(headArr.getString(i), i);
			}
			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				for (int j = 0; j < data.length(); j++) {
					map.put("trade_days", data.getString(keys.get("trade_days")));
					map.put("product_no", data.getString(keys.get("product_no")));
					map.put("product_name", data.getString(keys.get("product_name")));
					map.put("min_trade_days", data.getString(keys.get("min_trade_days")));
					map.put("rate", data.getString(keys.get("rate")));
					map.put("total_limit", data.getString(keys.get("total_limit")));
					map.put("occupy_limit", data.getString(keys.get("occupy_limit")));
					map.put("usable", data.getString(keys.get("usable")));
					map.put("trade_fee", data.getString(keys.get("trade_fee")));
					map.put("book_fee", data.getString(keys.get("book_fee")));
					map.put("penalty_ratio", data.getString(keys.get("penalty_ratio")));
					map.put("keep_ratio_min", data.getString(keys.get("keep_ratio_min")));
					map.put("warning_keep_ratio", data.getString(keys.get("warning_keep_ratio")));
				}

				mResponseData.add(map);
			}

			updatePledgeParamView(mResponseData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the pledge-parameter branch of updateFromTrade. It keeps the raw rows and the
	 * PledgeParam list in matching order, selects the first product, and always continues to the
	 * holdings request.
	 */
	private void updatePledgeParamView(List<Map<String, String>> mResponseData3) {
		List<Map<String, String>> data = mResponseData3;
		if (data.size() > 0) {
			mLstPledgeParams.clear();
			mLstPledgeParamData.clear();
			mLstPledgeParamData.addAll(data);

			for (int i = 0; i < data.size(); i++) {
				Map<String, String> map = data.get(i);
				// rate and trade_days must be numeric strings; PledgeParam parses the days with
				// Integer.parseInt.
				float rate = Float.parseFloat(map.get("rate"));
				String days = map.get("trade_days");
				String productNo = map.get("product_no");
				String productName = map.get("product_name");
				PledgeParam param = new PledgeParam(rate, days, productNo, productName);

				mLstPledgeParams.add(param);
			}

			updatePeriodList();
		}

		requestPledgeList();
	}

	/**
	 * Sends the holdings query parameters plus the IMSI. A successful body goes to
	 * readJSONStringPledges; other statuses are handled as in doRequestTrade.
	 */
	private void doRequestPledges(Map<String, String> data) {
		HttpModel param = new HttpModel(DataModule.HTTP_JR + "100128.ha");
		HttpModelParams params = new HttpModelParams();
		Set<String> keys = data.keySet();
		for (String key : keys) {
			params.addParam(key, data.get(key));
		}
		params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
		param.setRequestParams(params);
		param.setMethod(1);
		getHttpClient().requestTextData(param, new HttpTextResponseHandler() {
			@Override
			public void onRequestStart(int reqCount) {
				super.onRequestStart(reqCount);
				showProgress();
			}

			@Override
			public void onRequestFinish(int reqCount) {
				super.onRequestFinish(reqCount);
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(String response) {
				super.onRequestSuccess(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("status"))) {
						readJSONStringPledges(response);
					} else {
						if ("-99".equals(jsonObject.getString("status"))) {
							PageIntent intent = new PageIntent(LendPage.this, LoginPage.class);
							startPage(R.id.mainpage_content, intent);
						} else {
							Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Log.e("RiskTestPage", e.toString());
					Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(String msg) {
				super.onRequestFailure(msg);
				Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Parses the holdings reply by header position and passes the rows to updatePledgeView. It
	 * reads close_price and the other columns that updatePledgeView requires.
	 */
	public void readJSONStringPledges(String result) {
		try {
			List<Map<String, String>> mResponseData = new ArrayList<Map<String, String>>();
			JSONObject jsObj = new JSONObject(result);
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				keys.put(headArr.getString(i), i);
			}
			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				for (int j = 0; j < data.length(); j++) {
					map.put("market_code", data.getString(keys.get("market_code")));
					map.put("market_name", data.getString(keys.get("market_name")));
					map.put("pledgable_balance", data.getString(keys.get("pledgable_balance")));
					map.put("last_price", data.getString(keys.get("last_price")));
					map.put("pledgable_amt", data.getString(keys.get("pledgable_amt")));
					map.put("trade_unit", data.getString(keys.get("trade_unit")));
					map.put("convert_ratio", data.getString(keys.get("convert_ratio")));
					map.put("usable", data.getString(keys.get("usable")));
					map.put("sec_code", data.getString(keys.get("sec_code")));
					map.put("sec_name", data.getString(keys.get("sec_name")));
					map.put("sec_account", data.getString(keys.get("sec_account")));
					map.put("trade_fee", data.getString(keys.get("trade_fee")));
					map.put("book_fee", data.getString(keys.get("book_fee")));
					map.put("rate_days", data.getString(keys.get("rate_days")));
					map.put("sec_nature", data.getString(keys.get("sec_nature")));
					map.put("sec_nature_name", data.getString(keys.get("sec_nature_name")));
					map.put("close_price", data.getString(keys.get("close_price")));
				}

				mResponseData.add(map);
			}

			updatePledgeView(mResponseData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same filter, sort and display-map steps as the holdings branch of updateFromTrade, ending in
	 * a full rebuild of the row views.
	 */
	private void updatePledgeView(List<Map<String, String>> mResponseData2) {
		List<Map<String, String>> data = mResponseData2;
		mLstData.clear();
		mLstRawData.clear();

		for (int i = 0; i < data.size(); i++) {
			Map<String, String> d = data.get(i);
			double balance = Double.parseDouble(d.get("pledgable_balance"));
			if (mMinVal >= 0 && balance >= mMinVal) {
				mLstRawData.add(d);
			}
		}
		Collections.sort(mLstRawData, new PledgesComparator());

		for (int i = 0; i < mLstRawData.size(); i++) {
			Map<String, String> d = mLstRawData.get(i);
			double balance = Double.parseDouble(d.get("pledgable_balance"));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ITEM_STOCKCODE, d.get("sec_code")); // 股票代码
			map.put(ITEM_STOCKNAME, d.get("sec_name")); // 股票名字
			map.put(ITEM_ISCHECKED, false); // 是否选中
			map.put(ITEM_PLEDGE_BALANCE, new Double(balance).longValue()); // 可抵押金额
			map.put(ITEM_PLEDGE_AMT, d.get("pledgable_amt")); // 可抵押数量
			map.put(ITEM_MARKET_CODE, d.get("market_code")); // 市场代码
			map.put(ITEM_INTEREST, 0d); // 利息
			map.put(ITEM_STOCKACCOUNT, d.get("sec_account")); // 股票账户
			map.put(ITEM_CONVERT_RATIO, Float.parseFloat(d.get("convert_ratio"))); // 折算率
			map.put(ITEM_SEC_PRICE, Float.parseFloat(d.get("close_price"))); // 股票当前价格
			float tradeFee = Float.parseFloat(d.get("trade_fee")); // 经手费
			float bookFee = Float.parseFloat(d.get("book_fee")); // 过户费
			map.put(ITEM_FEE, tradeFee + bookFee);
			map.put(ITEM_BOOK_FEE, bookFee);
			map.put(ITEM_TRADE_FEE, tradeFee);
			map.put(ITEM_RATE_DAYS, Integer.parseInt(d.get("rate_days")));

			mLstData.add(map);
		}

		updatePledgeList();
	}

	/**
	 * Builds one entrust row for each checked holding using the current product, and copies the
	 * matching raw holding row into mLstCheckedData. If any account in the selected markets still
	 * lacks pledge rights, the open-rights dialog is shown instead of the confirmation.
	 */
	public void requestPledgeEntrust() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		List<String> lstMarketCodes = new ArrayList<String>();
		// Cleared before each build, and filled in step with data so that list position in the
		// dialog equals position here.
		mLstCheckedData.clear();
		for (int i = 0; i < mLstViewHolders.size(); i++) {
			ViewHolder holder = mLstViewHolders.get(i);
			if (holder.mCbIsChecked.isChecked() && holder.mIndex >= 0) {
				Map<String, Object> map = mLstData.get(holder.mIndex);
				Map<String, String> d = new HashMap<String, String>();
				String marketCode = String.valueOf(map.get(ITEM_MARKET_CODE));
				d.put("market_code", marketCode);
				if (!lstMarketCodes.contains(marketCode)) {
					lstMarketCodes.add(marketCode);
				}
				d.put("sec_account", String.valueOf(map.get(ITEM_STOCKACCOUNT)));
				d.put("sec_code", String.valueOf(map.get(ITEM_STOCKCODE)));
				d.put("sec_name", String.valueOf(map.get(ITEM_STOCKNAME)));
				d.put("agreement_no", "");
				d.put("product_no", mCurrPledgeParam.getProductNo());
				d.put("product_name", mCurrPledgeParam.getProductName());
				d.put("auto_save", "0");
				// The share count is taken from the row's display text as last computed, not
				// recalculated here.
				d.put("entrust_amt", holder.mTvLendAmt.getText().toString());

				String balance = holder.mEdtLendBalance.getText().toString();
				double dblBalance = 0l;
				if (balance.length() > 0) {
					try {
						dblBalance = Double.parseDouble(balance);
					} catch (Exception e) {
					}
				}
				// A zero, empty or unparsable amount stops the whole request with a tip; rows
				// already gathered are discarded.
				if (dblBalance == 0) {
					showTip("融资金额输入不正确，请确认后重新输入！");
					return;
				}

				d.put("entrust_balance", DataUtils.formatMoney(dblBalance));

				data.add(d);

				// mIndex is also the position in mLstRawData, which holds the unformatted server
				// fields that the contract view later extends.
				mLstCheckedData.add(mLstRawData.get(holder.mIndex));
			}
		}
		/* 判断是否开通质押权限 */
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<AccountInfo> allAccounts = new ArrayList<AccountInfo>();
		// Market codes were collected without duplicates, so each market's accounts are added only
		// once.
		for (int i = 0; i < lstMarketCodes.size(); i++) {
			List<AccountInfo> accounts = userInfo.getAccountsByMarket(lstMarketCodes.get(i));
			allAccounts.addAll(accounts);
		}

		List<AccountInfo> notOpenedAccounts = new ArrayList<AccountInfo>();
		for (int i = 0; i < allAccounts.size(); i++) {
			// Only Shanghai or Shenzhen A-share accounts without pledge rights count as blocking;
			// other account types are ignored.
			if (!allAccounts.get(i).hasPledgeRight() && allAccounts.get(i).isSHAOrSZA()) {
				notOpenedAccounts.add(allAccounts.get(i));
			}
		}

		if (notOpenedAccounts.size() == 0) {
			showEntrustDlg(data);
			return;
		}

		showOpenDlg(notOpenedAccounts);

	}

	/**
	 * Lists each account as market name and securities account. Choosing to open calls openPledge,
	 * and the cancel button has no listener.
	 */
	private void showOpenDlg(List<AccountInfo> allAccounts) {
		ConfirmListDialog dlg = new ConfirmListDialog();
		dlg.setTitle("系统提示");
		for (int i = 0; i < allAccounts.size(); i++) {
			AccountInfo account = allAccounts.get(i);
			dlg.addPair(new NameValuePair(account.getMarketName(), account.getSecAccount()));
		}

		dlg.setMessage("您的" + allAccounts.size() + "个账号尚未开通质押权限，是否马上开通?");
		dlg.setOnOkListener("立即开通", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPledge();
			}
		});
		dlg.setOnCancelListener("暂不开通", null);
		dlg.show(getFragmentManager());
	}

	/**
	 * Empty product_no and sec_code are sent as the query filters for the holdings request.
	 */
	public void requestPledgeList() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("product_no", "");
		data.put("sec_code", "");

		// 查询可质押持仓
		requestTrade((short) 4413, data);
	}

	/**
	 * Empty product_no and trade_days are sent as the query filters for the pledge-parameter
	 * request.
	 */
	private void requestPledgeParam() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("product_no", "");
		data.put("trade_days", "");

		// 查询质押参数
		requestTrade((short) 4407, data);
	}

	/**
	 * Each resume restarts the whole load chain from the user-parameter step.
	 */
	@Override
	protected void onPageResume() {
		super.onPageResume();

		requestData();
	}

	/**
	 * Once the bar menu exists, progress is shown by switching the refresh group to its animated
	 * item (id 3) and starting the animation; before that, the base page's progress indicator is
	 * used.
	 */
	@Override
	public void showProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else {
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			// Switches back to the refresh button item (id 2) built in onCreatePageBarMenu and
			// stops the animation.
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else {
			super.dismissProgress();
		}
	}

	@Override
	public void requestData() {
		requestUserParams();
	}

	/**
	 * Item ids match those created in onCreatePageBarMenu: 0 is the back button and 2 is the
	 * refresh button, which reloads from the first step.
	 */
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			requestData();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {

		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		// The refresh group holds the button and the animation view, and is kept in a field so
		// that showProgress and dismissProgress can toggle between them.
		mRefreshItem = new BarMenuGroupItem();

		BarMenuImgItem item1 = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(item1);

		BarMenuCustomItem item2 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());

		iv.setImageResource(R.drawable.anim_refresh);
		// The animation drawable is taken from the ImageView after setting the resource, so start
		// and stop act on the drawable the bar shows.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();

		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);

		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		BarMenuTextItem centerItem = new BarMenuTextItem(1, "初始交易");
		centerItem.setTag(TitleBar.Position.CENTER);
		centerItem.setTextSize(18);
		menu.addItem(centerItem);

		return true;
	}

	/**
	 * Raw holding rows for the entries in the confirmation dialog, in the same order; the contract
	 * link indexes it by list position.
	 */
	private List<Map<String, String>> mLstCheckedData = new ArrayList<Map<String, String>>(); // 选中数据

	/**
	 * Raw pledge-parameter rows in the same order as mLstPledgeParams; the contract view merges
	 * the selected one into its data.
	 */
	private List<Map<String, String>> mLstPledgeParamData = new ArrayList<Map<String, String>>();

	/**
	 * Only the return from the risk test (request code 2) with result 4000 re-runs the pledge
	 * gate.
	 */
	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle data) {
		super.onPageResult(requestCode, resultCode, data);

		if (resultCode == 4000) {
			if (requestCode == 2) {
				doPledge();
			}
		}
	}

	/**
	 * SimpleAdapter for the confirmation list that also wires each row's contract link to open a
	 * ContractDialog for that holding.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		/**
		 * Calls super first so the standard text binding is done, then attaches a fresh click
		 * listener to the row view, which may be recycled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			/* 查看质押合约 */
			TextView tvSeeAgreement = (TextView) v.findViewById(R.id.item_tv_checkagreement);
			if (tvSeeAgreement != null) {
				final int index = position;
				final Map<String, String> map = (Map<String, String>) this.getItem(position);
				tvSeeAgreement.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The position in the dialog list is used directly as an index into
						// mLstCheckedData, which requestPledgeEntrust filled in the same order.
						Map<String, String> m = mLstCheckedData.get(index);

						if (mCurrPledgeParamIndex >= 0 && mCurrPledgeParamIndex <= mLstPledgeParamData.size() - 1) {
							Map<String, String> pledgeParam = mLstPledgeParamData.get(mCurrPledgeParamIndex);
							// Writes into the stored raw holding map itself, so the selected
							// product's fields stay in mLstCheckedData after the dialog closes.
							m.putAll(pledgeParam);
						}

						// The rate is shown as a percentage; for example, 0.06 becomes "6.0".
						m.put("repur_price", String.valueOf(mCurrPledgeParam.getRate() * 100f)); // 融资利率
						mCurrPledgeParam.getDays();
						if (mCbIsAutoSave != null) {
							m.put("auto_save", mCbIsAutoSave.isChecked() ? "1" : "0");
						} else {
							m.put("auto_save", "0");
						}

						// Share count and loan amount come from this row's entrust map, while the
						// repayment total is the page-wide interest plus loan totals.
						m.put("business_amt", map.get("entrust_amt"));
						m.put("business_balance", map.get("entrust_balance"));
						m.put("repured_balance", DataUtils.formatMoney(interest + lendMoney));
						m.put("entrust_name", "初始交易");

						ContractDialog dlg = new ContractDialog();
						dlg.setData(m);
						dlg.setFirstPledge(true);
						dlg.show(getFragmentManager());
					}
				});
			}
			return v;
		}

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

	}

	/**
	 * Starts true and is changed only by a user-parameter reply; false blocks the OK button with a
	 * custody-status notice.
	 */
	private boolean mIsBankOk = true;

	/**
	 * One financing product from the pledge-parameter reply: annual rate, period in days, product
	 * number and name. It also holds optional fee and ratio fields.
	 */
	public static class PledgeParam {
		float mPledgeRate = 0;
		int mPledgeDays = 1;
		String mPledgeProductNo = "";
		String mPledgeProductName = "";

		float mTradeFee = 0.0f;
		float mBookFee = 0.0f;
		float mFee = 0.0f;

		String mMinRatio = "";
		String mWarningRatio = "";

		/**
		 * days must be a numeric string; Integer.parseInt throws NumberFormatException otherwise.
		 */
		public PledgeParam(float rate, String days, String productNo, String productName) {
			mPledgeRate = rate;
			mPledgeDays = Integer.parseInt(days);
			mPledgeProductNo = productNo;
			mPledgeProductName = productName;
		}

		public float getRate() {
			return mPledgeRate;
		}

		public int getDays() {
			return mPledgeDays;
		}

		public String getProductName() {
			return mPledgeProductName;
		}

		public String getProductNo() {
			return mPledgeProductNo;
		}

		/**
		 * Stores both fees and caches their sum, which getFee returns.
		 */
		public void setFee(float tradeFee, float bookFee) {
			mTradeFee = tradeFee;
			mBookFee = bookFee;
			mFee = mTradeFee + mBookFee;
		}

		public float getFee() {
			return mFee;
		}

		public void setMinRatio(String minRatio) {
			mMinRatio = minRatio;
		}

		public String getMinRatio() {
			return mMinRatio;
		}

		public void setWarningRatio(String warningRatio) {
			mWarningRatio = warningRatio;
		}

		public String getWarningRatio() {
			return mWarningRatio;
		}

	}

	/**
	 * View references for one holdings row. mIndex is the row's position in mLstData and
	 * mLstRawData.
	 */
	class ViewHolder {
		RadioButton mCbIsChecked = null;
		TextView mTvLendableAmt = null; // 可抵押数量
		TextView mTvLendAmt = null; // 融资数量
		EditText mEdtLendBalance = null; // 融资金额

		TextView mTvStockName = null;
		TextView mTvStockCode = null;

		/**
		 * Stays -1 until createLine assigns the row index; doPledge and requestPledgeEntrust skip
		 * holders with a negative index.
		 */
		int mIndex = -1;
	}

	/**
	 * Created once on first use and reused afterwards, so its width is measured only on that first
	 * opening.
	 */
	private PopupWindow mCheckTypeWin = null;

	private ListView mLvChoose = null;

	private SimpleAdapter mChooseAdapter = null;

	private TextView mTvEmpty = null;

	/**
	 * Popup rows, one "name" entry per PledgeParam, rebuilt from mLstPledgeParams each time the
	 * popup opens.
	 */
	private List<Map<String, String>> mLstChooseData = new ArrayList<Map<String, String>>();

	/**
	 * Raw minimum loan amount set by initData; holdings with a pledgeable balance below it are not
	 * shown.
	 */
	private double mMinVal = 0.0;

	/**
	 * Opens the product popup under the period view, or does nothing if no products have loaded or
	 * the popup is already showing. Picking an item switches the current product, recalculates the
	 * checked row's interest and closes the popup.
	 */
	private void showCheckTypeWin(View v) {
		if (mLstPledgeParams.size() == 0) {
			return;
		}

		mTvPeriod.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowup, 0);
		// Lazy creation: the list, adapter and dismiss listener that restores the down arrow are
		// set up only once.
		if (mCheckTypeWin == null) {
			mCheckTypeWin = new PopupWindow(getActivity());
			// Uses the measured width of the period area at first opening; if the area has not
			// been measured yet, the width is 0.
			mCheckTypeWin.setWidth(mPeriodArea.getMeasuredWidth());
			mCheckTypeWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mCheckTypeWin.setTouchable(true);
			mCheckTypeWin.setOutsideTouchable(true);
			mCheckTypeWin.setFocusable(true);

			mCheckTypeWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_white));

			mLvChoose = new ListView(getActivity());

			mChooseAdapter = new SimpleAdapter(getActivity(), mLstChooseData, R.layout.layout_myloanspage_poplistitem, new String[] { "name" }, new int[] { R.id.item_tv_name });
			mLvChoose.setAdapter(mChooseAdapter);

			mCheckTypeWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mTvPeriod.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowdown, 0);
				}
			});

			mCheckTypeWin.setContentView(mLvChoose);
		}

		if (mCheckTypeWin.isShowing()) {
			return;
		}

		// Re-attached on each opening, and reads mLstPledgeParams, which the rebuild below keeps
		// in the same order as the popup rows.
		mLvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				mCurrPledgeParamIndex = index;
				mCurrPledgeParam = mLstPledgeParams.get(mCurrPledgeParamIndex);
				Map<String, String> map = mLstChooseData.get(index);
				String name = map.get("name");

				// Must come after mCurrPledgeParam is updated so that the interest uses the newly
				// picked product's rate and period.
				calcAllInterest();

				mTvPeriod.setText(name);

				mCheckTypeWin.dismiss();
			}
		});

		// Rebuilt on every opening so the popup reflects the latest parameter reply.
		mLstChooseData.clear();
		for (int i = 0; i < mLstPledgeParams.size(); i++) {
			PledgeParam param = mLstPledgeParams.get(i);
			Map<String, String> m = new HashMap<String, String>();
			m.put("name", param.getProductName());

			mLstChooseData.add(m);
		}
		mChooseAdapter.notifyDataSetChanged();

		// Restores the label for the current index before showing; the index is always within
		// range because it was set from this same list.
		mTvPeriod.setText(mLstChooseData.get(mCurrPledgeParamIndex).get("name"));

		mCheckTypeWin.showAsDropDown(v);
	}
}
