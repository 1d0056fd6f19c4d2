/*
 * Runs a stock order-entry screen where the user picks an account, stock, order type, price and
 * quantity, then submits a buy or sell order after a confirmation dialog. receiveData sets the
 * code, direction, preset price and Shanghai order tables, and initData fills accounts and labels.
 * When the stock code field loses focus, requestStockData looks up the matching account and then
 * requestData asks for a quote. updateFromQuote fills the five-level book, volume bars and labels,
 * switches order tables when the market changes, and can trigger requestMaxAmount. updateFromTrade
 * handles the max-amount, position and order-submission replies. Shared indexes (mIndexAccount,
 * mIndexEntrustType, mIndexAmount, mIndexStockList) tie the radio lists to the parallel name and
 * flag arrays.
 */
package cn.branovel.page.trade;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.DeviceUtil;
import cn.branovel.data.Goods;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.quote.pkg.FiveNewPackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.http.trade.data.TradeUtils;
import cn.branovel.http.trade.pkg.EntrustPackage;
import cn.branovel.http.trade.pkg.QueryMaxAmountPackage;
import cn.branovel.http.trade.pkg.QueryPositionPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.FontUtils;
import cn.branovel.page.view.ColumnarView;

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
import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 委托买卖页
 */
public class EntrustPage extends PageImpl {

	/**
	 * Bundle keys read by receiveData to preset the stock code, order direction and price.
	 */
	public static final String EXTRA_KEY_STOCKCODE = "key_stockcode";
	public static final String EXTRA_KEY_ENTRUST_TYPE = "key_entrust_type";
	public static final String EXTRA_KEY_ENTRUST_PRICE = "key_entrust_price";

	/**
	 * The direction values compared against mEntrustType and sent as "entrust_type" in trade
	 * requests.
	 */
	public static final String ENTRUST_TYPE_BUY = "1", ENTRUST_TYPE_SELL = "2";

	/**
	 * View tags of price cells in the quote area; each matching TextView becomes a tap-to-fill
	 * price button coloured against the "LC" value in updateFromQuote.
	 */
	private static String[] S_KEYS = { "PB1", "PB2", "PB3", "PB4", "PB5",
			"PS1", "PS2", "PS3", "PS4", "PS5", "H", "L", "ZT", "DT" };
	/**
	 * Volume keys in the same order as mChartViewIds (five buy levels, then five sell levels),
	 * parsed into mFiveValues to size the bars.
	 */
	private static String[] S_VOL_KEYS = { "VB1", "VB2", "VB3", "VB4", "VB5",
			"VS1", "VS2", "VS3", "VS4", "VS5" };

	private TitleBar mTitleBar = null;

	private KeyboardUtils mKeyboardUtils = null;

	private TextView mTvEntrust = null;// 委托买卖按钮

	private String mStockCode = "";
	private String mStockName = "";

	/**
	 * Five parallel arrays share one index order: 0 account, 1 stock, 2 order type, 3 price, 4
	 * amount; each handle toggles the content panel at the same index.
	 */
	private int[] mViewAreas = new int[] { R.id.buypage_accountarea,
			R.id.buypage_stockarea, R.id.buypage_entrusttypearea,
			R.id.buypage_entrustpricearea, R.id.buypage_entrustamountarea };

	private int[] mViewHandles = new int[] { R.id.buypage_accounthandle,
			R.id.buypage_stockhandle, R.id.buypage_entrusttypehandle,
			R.id.buypage_entrustpricehandle, R.id.buypage_entrustamounthandle };

	/**
	 * Filled in initPage from mViewHandles; entry 3 is also hidden or shown when the order type
	 * needs no price.
	 */
	private View[] mViewHandlesHolder = new View[5];

	private int[] mViewContents = new int[] { R.id.buypage_rg_accountlist,
			R.id.buypage_rg_stocklist, R.id.buypage_rg_entrusttypelist,
			R.id.buypage_ll_entrustpricelist, R.id.buypage_rg_amountlist };
	/**
	 * Content panels found in initPage; closeOthersExcept iterates over all of them, so each id
	 * must resolve to a view.
	 */
	private ViewGroup[] mViewContentsHolder = new ViewGroup[5];

	/**
	 * Labels in the same index order as the panels; their right-hand arrow icon flips as the panel
	 * opens or closes.
	 */
	private TextView[] mViewLabels = new TextView[5];

	private BarMenuGroupItem mRefreshItem = null;

	private EditText mEdtStockCode = null;// 证券代码输入框
	private EditText mEdtPrice = null;// 委托价格输入框
	private EditText mEdtAmount = null;// 委托数量输入框

	private TextView mTvAccountLbl = null;// 股东账户提示框
	private TextView mTvPriceLbl = null;// 委托价格提示框
	private TextView mTvAmountLbl = null;// 委托数量提示框
	private TextView mTvStockLbl = null;// 委托证券提示框
	private TextView mTvEntrustTypeLbl = null;// 委托方式

	/**
	 * Quantity fraction labels paired with AMOUNT_CW_VALUES divisors, so "全仓" divides the max
	 * amount by 1 and "1/3" by 3.
	 */
	private final String[] AMOUNT_CW = { "全仓", "1/2", "1/3", "1/4", "1/5" };
	private final int[] AMOUNT_CW_VALUES = { 1, 2, 3, 4, 5 };

	/**
	 * Display strings of market name plus securities account, parallel to mLstAccounts; null when
	 * the user has no accounts.
	 */
	private String[] mAccountList = null;
	private List<AccountInfo> mLstAccounts = new ArrayList<AccountInfo>();

	/**
	 * Indexes both mAccountList and mLstAccounts; the request builders check it against
	 * mLstAccounts before use.
	 */
	private int mIndexAccount = 0;

	/**
	 * Indexes mOrderNames and mOrderFlags; 0 is the only type that requires and sends a typed
	 * price, other values hide the price area.
	 */
	private int mIndexEntrustType = 0;
	/**
	 * -1 means no radio button is pre-checked when the list is rebuilt by createList.
	 */
	private int mIndexAmount = -1;
	private int mIndexStockList = -1;

	/**
	 * Set from "enable_amt" in the max-amount reply and divided by the fraction values; reset to 0
	 * when the stock code becomes invalid.
	 */
	private long mMaxAmount = 0;// 最大可委托数量

	/**
	 * Market code from the latest quote; a change there swaps the order-type tables, and it is the
	 * fallback market when no account is selected.
	 */
	private String mMarketCode = "0";
	private String mEntrustType = ENTRUST_TYPE_BUY;
	private String mEntrustPrice = "";

	private final int[] mChartViewIds = { R.id.item_v_b1, R.id.item_v_b2,
			R.id.item_v_b3, R.id.item_v_b4, R.id.item_v_b5, R.id.item_v_s1,
			R.id.item_v_s2, R.id.item_v_s3, R.id.item_v_s4, R.id.item_v_s5 };

	private final ColumnarView[] mChartViews = new ColumnarView[10];

	/**
	 * Order-type names and flags swapped together by receiveData and updateFromQuote; the same
	 * index picks the label shown and the flag sent.
	 */
	private String[] mOrderNames = DataModule.ENTRUST_SH_BUY_NAMES;// 委托方式
	private String[] mOrderFlags = DataModule.ENTRUST_SH_BUY_FLAGS;

	/**
	 * Raw volumes for the ten levels, normalised to the largest one before setting bar rates.
	 */
	private float[] mFiveValues = new float[10];

	private View mPriceAreaDivider = null;

	private AnimationDrawable mAnimRefresh = null;

	/**
	 * Held positions from the position query, listed as sell candidates in the stock panel.
	 */
	private List<Goods> mLstGoods = new ArrayList<Goods>();

	/**
	 * Set after the first position reply; while true, requestPosition sends nothing.
	 */
	private boolean mHasQueryPosition = false;

	@Override
	protected void initPage() {
		// Every view lookup below depends on this layout being inflated first.
		setContentView(R.layout.layout_entrustpage);

		mPriceAreaDivider = findViewById(R.id.buypage_entrustprice_divider);

		mTvEntrust = (TextView) findViewById(R.id.buypage_tv_entrust);
		if (mTvEntrust != null) {
			// 点击委托提交按钮
			mTvEntrust.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Validation reads the edit fields directly, while the confirm dialog shows
					// mStockCode and mStockName, which the text watcher and quote reply keep in
					// step.
					final String stockCode = mEdtStockCode.getText().toString();
					final String stockPrice = mEdtPrice.getText().toString();
					final String stockAmount = mEdtAmount.getText().toString();

					if (stockCode.length() == 0) {
						showTip("证券代码不能为空！");
						return;
					}

					// Only 5- or 6-character codes pass, the same length test the text watcher
					// uses to accept mStockCode.
					if (stockCode.length() != 6 && stockCode.length() != 5) {
						showTip("证券代码不正确！");
						return;
					}

					// Price is checked only for order type 0; other types hide the price area, so
					// whatever the price box holds is passed through unchecked.
					if (mIndexEntrustType == 0) {
						if (stockPrice.length() == 0) {
							showTip("委托价格不能为空!");
							return;
						}

						// A parse failure and a zero value are rejected separately, so "0.00" gets
						// the zero message and "abc" the invalid-format message.
						try {
							float price = Float.parseFloat(stockPrice);

							if (price == 0) {
								showTip("委托价格不能为0!");
								return;
							}
						} catch (Exception e) {
							showTip("委托价格不正确，请重新输入!");
							return;
						}
					}

					if (stockAmount.length() == 0) {
						showTip("委托数量不能为空!");
						return;
					}

					// Long.parseLong refuses decimals, so "100.5" reaches the invalid-quantity
					// message rather than being rounded.
					try {
						long amount = Long.parseLong(stockAmount);

						if (amount == 0) {
							showTip("委托数量不能为0!");
							return;
						}
					} catch (Exception e) {
						showTip("委托数量不正确，请重新输入!");
						return;
					}

					// The dialog receives its rows through the "key_namevaluepairs" bundle entry;
					// nothing is sent unless its OK button is pressed.
					final ConfirmListDialog dlg = new ConfirmListDialog();

					final Bundle bundle = new Bundle();
					final ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

					pairs.add(new NameValuePair("证券代码", mStockCode));
					pairs.add(new NameValuePair("证券名称", mStockName));

					String title = "";

					if (ENTRUST_TYPE_BUY.equals(mEntrustType)) {
						title = "买入委托确认";
						pairs.add(new NameValuePair("委托方向", "委托买入"));
					} else {
						title = "卖出委托确认";
						pairs.add(new NameValuePair("委托方向", "委托卖出"));
					}

					if (mIndexEntrustType == 0) {
						pairs.add(new NameValuePair("委托价格", mEdtPrice.getText()
								.toString()));
					}

					pairs.add(new NameValuePair("委托数量", mEdtAmount.getText()
							.toString()));
					pairs.add(new NameValuePair("委托方式",
							mOrderNames[mIndexEntrustType]));

					bundle.putParcelableArrayList("key_namevaluepairs", pairs);
					dlg.setArguments(bundle);
					dlg.setTitle(title);
					dlg.setOnOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sends the strings captured when the submit button was tapped, not
							// the fields as they read when OK is pressed.
							requestEntrust(stockCode, stockPrice, stockAmount);
						}
					});
					dlg.show(getFragmentManager());
				}
			});
		}

		// Returning true consumes the touch, so the page's own KeyboardView appears with the
		// symbols layout instead of the system input method.
		mEdtPrice = (EditText) findViewById(R.id.item_edt_price);
		if (mEdtPrice != null) {
			mEdtPrice.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// mKeyboardUtils is assigned at the end of initPage; this listener runs only
					// on a later touch, by which time it is set.
					mKeyboardUtils.showKeyboard(mEdtPrice,
							R.xml.keyboard_symbols);
					return true;
				}
			});
		}

		mEdtAmount = (EditText) findViewById(R.id.item_edt_amount);
		if (mEdtAmount != null) {
			mEdtAmount.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtAmount,
							R.xml.keyboard_number);
					return true;
				}
			});

			// Gaining focus refreshes the max amount, so the fraction list reflects the current
			// price and order type.
			mEdtAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						requestMaxAmount();
					}
				}
			});
		}

		mEdtStockCode = (EditText) findViewById(R.id.item_edt_stockcode);
		if (mEdtStockCode != null) {
			mEdtStockCode.addTextChangedListener(mTextWatcher);

			// Leaving the code field starts the account lookup and quote request for the entered
			// code.
			mEdtStockCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						requestStockData();
					}
				}
			});

			mEdtStockCode.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtStockCode,
							R.xml.keyboard_number);

					return true;
				}
			});

		}

		mTvAccountLbl = (TextView) findViewById(R.id.item_tv_accountlbl);
		mTvPriceLbl = (TextView) findViewById(R.id.item_tv_pricelbl);
		mTvEntrustTypeLbl = (TextView) findViewById(R.id.item_tv_entrusttypelbl);
		mTvAmountLbl = (TextView) findViewById(R.id.item_tv_amountlbl);
		mTvStockLbl = (TextView) findViewById(R.id.item_tv_stocklbl);

		mViewLabels[0] = mTvAccountLbl;
		mViewLabels[1] = mTvStockLbl;
		mViewLabels[2] = mTvEntrustTypeLbl;
		mViewLabels[3] = mTvPriceLbl;
		mViewLabels[4] = mTvAmountLbl;

		for (int i = 0; i < mViewContents.length; i++) {
			mViewContentsHolder[i] = (ViewGroup) findViewById(mViewContents[i]);
		}

		// Each handle toggles its own panel; index is copied to a final local so every listener
		// keeps its own position.
		for (int i = 0; i < mViewHandles.length; i++) {
			mViewHandlesHolder[i] = findViewById(mViewHandles[i]);
			final int index = i;
			if (mViewHandlesHolder[i] != null) {
				mViewHandlesHolder[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ViewGroup content = mViewContentsHolder[index];
						final int contentId = mViewContents[index];
						// Closing the price panel also stops its periodic quote refresh started
						// when it opened.
						if (content.getVisibility() == View.VISIBLE) {
							content.setVisibility(View.GONE);

							if (contentId == R.id.buypage_ll_entrustpricelist) {
								stopRequest();
							}

							// Equivalent to "index != 1 or selling": the stock label's arrow is
							// only managed in sell mode, where the stock panel lists positions.
							if (index != 1
									|| (index == 1 && !mEntrustType
											.equals(ENTRUST_TYPE_BUY))) {
								mViewLabels[index]
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0,
												R.drawable.icon_arrowdown, 0);
							}
						} else {
							// Opening hides the custom keyboard, rebuilds the panel from current
							// state, then closes every other panel so only one is open.
							content.setVisibility(View.VISIBLE);
							mKeyboardUtils.hideKeyboard();

							if (contentId == R.id.buypage_ll_entrustpricelist) {
								// The price panel polls quotes every DataModule.G_REFRESHTIME
								// while it is open.
								startRequestTask(DataModule.G_REFRESHTIME);
							} else if (contentId == R.id.buypage_rg_accountlist) {
								updateAccountList(content);
							} else if (contentId == R.id.buypage_rg_entrusttypelist) {
								updateEntryTypeList(content);
							} else if (contentId == R.id.buypage_rg_amountlist) {
								updateAmountList(content);
							} else if (contentId == R.id.buypage_rg_stocklist) {
								updateStockList(content);
							}

							if (index != 1
									|| (index == 1 && !mEntrustType
											.equals(ENTRUST_TYPE_BUY))) {
								mViewLabels[index]
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, R.drawable.icon_arrowup, 0);
							}

							closeOthersExcept(content);
						}
					}
				});
			}
		}

		for (int i = 0; i < mChartViewIds.length; i++) {
			mChartViews[i] = (ColumnarView) findViewById(mChartViewIds[i]);
		}

		// Created after all listeners are registered; the touch listeners above rely on it being
		// set by the time a touch arrives.
		mKeyboardUtils = new KeyboardUtils(getContext(),
				(KeyboardView) findViewById(R.id.buypage_keyboardview));
		bindBar(R.id.mainpage_titlebar);

	}

	// 根据输入的证券代码联网获取数据
	private void requestStockData() {
		// Looks up which account the entered code trades under, then asks for its quote; codes not
		// 5 or 6 long are ignored.
		if (mStockCode.length() == 6 || mStockCode.length() == 5) {// 是股票
			HttpModel param = new HttpModel(DataModule.HTTP_JR + "100118.ha");
			HttpModelParams params = new HttpModelParams();
			params.addParam("code", mStockCode);
			params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
			param.setRequestParams(params);
			param.setMethod(1);
			getHttpClient().requestTextData(param,
					new HttpTextResponseHandler() {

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
							Log.e("result", "result:" + response.toString());

							try {
								JSONObject jsonObject = new JSONObject(response);
								// A reply without "status" defaults to "1" and is treated as
								// success.
								String flag = jsonObject.optString("status", "1");
								if ("1".equals(flag)) {
									String jysm = jsonObject.optString("jysm",
											"");
									String gdh = jsonObject.optString("gdh", "");
									// Built as "jysm gdh" to compare against mAccountList entries,
									// which are "market name + space + account".
									String name = jysm + " " + gdh;

									if (mAccountList != null) {
										// The loop does not stop at a match, so with duplicate
										// entries the last matching account becomes selected.
										for (int i = 0; i < mAccountList.length; i++) {
											if (name.equals(mAccountList[i])) {
												mIndexAccount = i;
												// Uses the down-arrow variant because the account
												// panel is refreshed here without the user opening
												// it.
												updateAccountList2(mViewContentsHolder[0]);
											}
										}
									}

									// The quote request follows only a successful lookup; an error
									// status or bad JSON ends with a toast and no quote.
									requestData();

								} else {
									String errMsg = jsonObject
											.optString("msg", "");
									Toast.makeText(getActivity(), errMsg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Log.e("EntrustPage", e.toString());
								Toast.makeText(getActivity(), "获取数据失败！",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onRequestFailure(String msg) {
							super.onRequestFailure(msg);
							Toast.makeText(getActivity(), "网络连接错误！",
									Toast.LENGTH_SHORT).show();
						}

					});
		}
	}

	// 联网提交委托数据
	private void requestEntrust(final String stockCode,
			final String stockPrice, final String stockAmount) {
		// Builds the order request; without a valid selected account it falls back to the quote's
		// market code and an empty securities account.
		final Map<String, String> data = new HashMap<String, String>();

		if (mLstAccounts.size() > 0
				&& mIndexAccount <= mLstAccounts.size() - 1) {
			final AccountInfo accountInfo = mLstAccounts.get(mIndexAccount);
			data.put("market_code", accountInfo.getMarketCode());
			data.put("sec_account", accountInfo.getSecAccount());
		} else {
			data.put("market_code", mMarketCode);
			data.put("sec_account", "");
		}

		data.put("entrust_type", mEntrustType);

		data.put("sec_code", stockCode);

		data.put("entrust_price", stockPrice);

		data.put("entrust_amt", stockAmount);

		// The flag comes from the same index as the order-type name shown in the confirm dialog.
		data.put("market_order_type", mOrderFlags[mIndexEntrustType]);

		data.put("seat_no", "");

		// Disabled to block repeat submissions; updateFromTrade (on the order reply) or
		// updateWhenNetworkError turns it back on.
		mTvEntrust.setEnabled(false);
		requestTrade((short) 3007, data);
	}

	private void updateStockList(View content) {
		// Each entry reads "name code"; with no positions the list ends up empty.
		final String[] names = new String[mLstGoods.size()];

		for (int i = 0; i < mLstGoods.size(); i++) {
			final Goods g = mLstGoods.get(i);

			names[i] = g.getGoodsName() + " " + g.getGoodsCode();
		}

		final RadioGroup rg = (RadioGroup) content;

		createList(mIndexStockList, names, rg);
	}

	/**
	 * Labels each fraction with its share count, using the same formula createList uses when one
	 * is picked.
	 */
	private void updateAmountList(View content) {
		final String[] names = AMOUNT_CW;

		final RadioGroup rg = (RadioGroup) content;
		final String[] newNames = new String[names.length];

		for (int i = 0; i < names.length; i++) {
			long amount;

			// 买入数量取整到100股
			if (ENTRUST_TYPE_BUY.equals(mEntrustType)) {
				// Buy amounts round down to whole 100-share lots: with mMaxAmount 1250 and "1/3",
				// 1250/3 = 416, /100 = 4, *100 = 400; a sell keeps 416.
				amount = mMaxAmount / AMOUNT_CW_VALUES[i] / 100 * 100;
			} else {
				amount = mMaxAmount / AMOUNT_CW_VALUES[i];
			}

			newNames[i] = names[i] + "(" + amount + ")";
		}

		createList(mIndexAmount, newNames, rg);
	}

	private void updateEntryTypeList(View content) {
		final String[] names = mOrderNames;

		final RadioGroup rg = (RadioGroup) content;

		createList(mIndexEntrustType, names, rg);

		// Keeps the label in line with the currently selected order type whenever the list is
		// rebuilt.
		mTvEntrustTypeLbl.setText(names[mIndexEntrustType]);
	}

	/**
	 * Used when the user opens the account panel, so the label shows the up arrow; mIndexAccount
	 * must be a valid index into mAccountList.
	 */
	private void updateAccountList(View content) {
		if (mAccountList != null && mAccountList.length > 0) {
			mTvAccountLbl.setText(mAccountList[mIndexAccount]);
			mTvAccountLbl.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrowup, 0);
			final RadioGroup rg = (RadioGroup) content;

			createList(mIndexAccount, mAccountList, rg);
		} else {
			mTvAccountLbl.setText("无股东账户");
		}
	}

	/**
	 * Same as updateAccountList but sets the down arrow, for refreshes that leave the panel
	 * closed.
	 */
	private void updateAccountList2(View content) {
		if (mAccountList != null && mAccountList.length > 0) {
			mTvAccountLbl.setText(mAccountList[mIndexAccount]);
			mTvAccountLbl.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrowdown, 0);// 放下箭头图标
			final RadioGroup rg = (RadioGroup) content;

			createList(mIndexAccount, mAccountList, rg);
		} else {
			mTvAccountLbl.setText("无股东账户");
		}
	}

	/**
	 * Rebuilds the group from scratch, pre-checks the button at index (none when it is -1), and
	 * routes picks by the group's view id.
	 */
	private void createList(int index, String[] names, final RadioGroup rg) {
		rg.removeAllViews();
		rg.removeAllViewsInLayout();
		final ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < names.length; i++) {
			final RadioButton rb = new RadioButton(getActivity());
			rb.setBackgroundResource(R.drawable.selector_listitem);
			rb.setLayoutParams(p);
			rb.setText(names[i]);
			rb.setButtonDrawable(R.drawable.selector_radiobutton);
			rb.setTextColor(getResources().getColor(R.color.txt_normal));

			// The check is set before the listener is attached, so pre-selecting a button does not
			// run the selection handler.
			if (i == index) {
				rb.setChecked(true);
			}

			final int idx = i;
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Unchecks every sibling by hand so only the tapped button stays checked;
						// the resulting unchecked callbacks are ignored by the isChecked test.
						for (int i = 0; i < rg.getChildCount(); i++) {
							final RadioButton rb = (RadioButton) rg
									.getChildAt(i);

							if (rb != buttonView) {
								rb.setChecked(false);
							}
						}

						if (rg.getId() == R.id.buypage_rg_accountlist) {
							mIndexAccount = idx;
							mTvAccountLbl
									.setText(mAccountList[mIndexAccount]);
						} else if (rg.getId() == R.id.buypage_rg_stocklist) {
							// resetData runs before the new code is written, since it clears the
							// code field; the setText below then fires the text watcher, which
							// sets mStockCode.
							resetData();
							mIndexStockList = idx;

							final Goods g = mLstGoods.get(mIndexStockList);

							mEdtStockCode.setText(g.getGoodsCode());
							mTvStockLbl.setText(g.getGoodsName());
						} else if (rg.getId() == R.id.buypage_rg_amountlist) {
							// Fills the quantity field with the computed fraction and puts the
							// cursor at its end.
							mIndexAmount = idx;

							long l = mMaxAmount;
							long amount;
							if (ENTRUST_TYPE_BUY.equals(mEntrustType)) {
								amount = mMaxAmount
										/ AMOUNT_CW_VALUES[mIndexAmount] / 100 * 100;
							} else {
								amount = mMaxAmount
										/ AMOUNT_CW_VALUES[mIndexAmount];
							}
							String strAmount = String.valueOf(amount);
							mEdtAmount.setText(strAmount);

							mEdtAmount.setSelection(strAmount.length());
						} else if (rg.getId() == R.id.buypage_rg_entrusttypelist) {
							mIndexEntrustType = idx;
							mTvEntrustTypeLbl
									.setText(mOrderNames[mIndexEntrustType]);

							// Order types other than 0 hide the price handle and divider, matching
							// the price check skipped on submit.
							if (mIndexEntrustType != 0) {
								mViewHandlesHolder[3]
										.setVisibility(View.GONE);
								mPriceAreaDivider
										.setVisibility(View.GONE);
							} else {
								mViewHandlesHolder[3]
										.setVisibility(View.VISIBLE);
								mPriceAreaDivider
										.setVisibility(View.VISIBLE);
							}

							// In buy mode the order type affects the buyable amount, so the max
							// amount is queried again.
							if (ENTRUST_TYPE_BUY.equals(mEntrustType)) {
								requestMaxAmount();
							}
						}

						// Passing null closes every panel once any choice is made.
						closeOthersExcept(null);
					}
				}
			});

			rg.addView(rb);
		}
	}

	/**
	 * Hides every panel except currView (all of them when it is null) and resets their label
	 * arrows, leaving the stock label alone in buy mode.
	 */
	private void closeOthersExcept(View currView) {
		for (int i = 0; i < mViewContentsHolder.length; i++) {
			if (currView != mViewContentsHolder[i]) {
				mViewContentsHolder[i].setVisibility(View.GONE);

				// 放下箭头图标
				if (i != 1 || (i == 1 && !mEntrustType.equals(ENTRUST_TYPE_BUY))) {
					mViewLabels[i].setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.icon_arrowdown, 0);
				}
			}
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Only a 5- or 6-character code is kept; any other length clears the stock label, price,
		// amount and max-amount state so nothing stale is submitted.
		@Override
		public void afterTextChanged(Editable s) {
			final String inputText = mEdtStockCode.getText().toString();
			if (inputText.length() == 5 || inputText.length() == 6) {// 是股票
				mStockCode = inputText;
			} else {
				mStockCode = "";
				mTvStockLbl.setText("--");
				mEdtAmount.setText("");
				mEdtPrice.setText("");

				mMaxAmount = 0;
				mIndexAmount = -1;

			}
		}
	};

	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		// A non-zero error code only shows the message; the quote fields keep their previous
		// values.
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof FiveNewPackage) {
			final List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0) {
				final Map<String, String> map = data.get(0);
				mStockName = map.get("NM");
				float maxVal = 0;

				for (int i = 0; i < S_VOL_KEYS.length; i++) {
					// Bars are scaled against the largest of the ten volumes: with volumes 200,
					// 500 and 100, the max is 500 and the rates are 0.4, 1.0 and 0.2.
					mFiveValues[i] = Float.parseFloat(map.get(S_VOL_KEYS[i]));

					if (i == 0) {
						maxVal = mFiveValues[i];
					} else {
						if (mFiveValues[i] > maxVal) {
							maxVal = mFiveValues[i];
						}
					}
				}

				// If every volume is zero, the bars keep their previous rates, which also avoids
				// dividing by zero.
				if (maxVal > 0) {
					for (int i = 0; i < S_VOL_KEYS.length; i++) {
						final ColumnarView v = mChartViews[i];
						float w = mFiveValues[i] / maxVal;
						v.setRate(w);
						v.postInvalidate();
					}
				}

				final float lastPrice = Float.parseFloat(map.get("LC"));

				// Each reply key is matched to a view carrying that tag; keys without a tagged
				// view are skipped.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					final String key = entry.getKey();
					final String val = entry.getValue();
					final View v = findViewByTag(key);
					if (v instanceof EditText) {
						EditText edt = (EditText) v;

						// An EditText is filled only while empty, so a price the user already
						// typed is not overwritten by a refresh.
						if (edt.getText().toString().length() == 0) {
							edt.setText(val);
						}
					} else if (v instanceof TextView) {
						final TextView tv = (TextView) v;
						tv.setText(val);

						for (int i = 0; i < S_KEYS.length; i++) {
							if (S_KEYS[i].equals(key)) {
								// Tapping a book price copies it into the price field, closes the
								// panels and, when buying, re-queries the max amount for that
								// price.
								tv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										final TextView t = (TextView) v;
										final String price = t.getText()
												.toString();
										mEdtPrice.setText(price);
										closeOthersExcept(null);
										if (ENTRUST_TYPE_BUY.equals(mEntrustType)) {
											requestMaxAmount();
										}
									}
								});

								final float price = Float.parseFloat(val);

								// Prices above the "LC" value turn red, below it green, and equal
								// grey.
								if (price > lastPrice) {
									tv.setTextColor(0xffd80f0f);
								} else if (price < lastPrice) {
									tv.setTextColor(0xff0d891d);
								} else {
									tv.setTextColor(0xff8a8a8a);
								}

								break;
							}
						}

						if (key.equals("ZD")) {// 涨跌
							float zd = Float.parseFloat(val);
							tv.setTextColor(FontUtils.getColorByZD(zd));
						} else if (key.equals("ZF")) {// 涨幅
							tv.setTextColor(FontUtils.getColorByZDF(Float
									.parseFloat(val)));
						}
					}
				}

				String marketCode = map.get("M");
				UserInfo useInfo = DataModule.getInstance().getUserInfo();
				List<AccountInfo> accounts = useInfo.getAccounts();

				// Selects the first account whose market code equals the quote's "M" value; with
				// no match the previous index stays.
				for (int i = 0; i < accounts.size(); i++) {
					if (marketCode.equals(accounts.get(i).getMarketCode())) {
						mIndexAccount = i;
						break;
					}
				}

				// Order tables are swapped only when the market changes, between the Shenzhen and
				// Shanghai sets by TradeUtils.IsSZ and by direction, and the type resets to 0.
				if (!marketCode.equals(mMarketCode)) {
					mMarketCode = marketCode;

					if (mEntrustType.equals(ENTRUST_TYPE_SELL)) {
						if (TradeUtils.IsSZ(mMarketCode)) {
							mOrderNames = DataModule.ENTRUST_SZ_SELL_NAMES;
							mOrderFlags = DataModule.ENTRUST_SZ_SELL_FLAGS;
						} else {
							mOrderNames = DataModule.ENTRUST_SH_SELL_NAMES;
							mOrderFlags = DataModule.ENTRUST_SH_SELL_FLAGS;
						}
					} else {
						if (TradeUtils.IsSZ(mMarketCode)) {
							mOrderNames = DataModule.ENTRUST_SZ_BUY_NAMES;
							mOrderFlags = DataModule.ENTRUST_SZ_BUY_FLAGS;
						} else {
							mOrderNames = DataModule.ENTRUST_SH_BUY_NAMES;
							mOrderFlags = DataModule.ENTRUST_SH_BUY_FLAGS;
						}
					}

					mIndexEntrustType = 0;

					if (mIndexEntrustType != 0) {
						mViewHandlesHolder[3].setVisibility(View.GONE);
						mPriceAreaDivider.setVisibility(View.GONE);
					} else {
						mViewHandlesHolder[3].setVisibility(View.VISIBLE);
						mPriceAreaDivider.setVisibility(View.VISIBLE);
					}

					mTvEntrustTypeLbl.setText(mOrderNames[mIndexEntrustType]);
				}

				if (mAccountList != null) {
					mTvAccountLbl.setText(mAccountList[mIndexAccount]);
				}

				// With the amount field focused, the max amount is refreshed; otherwise, if the
				// price panel is closed, the cursor and custom keyboard move to the amount field.
				if (mEdtAmount.isFocused()) {
					requestMaxAmount();
				} else if (mViewContentsHolder[3].getVisibility() == View.GONE) {
					mEdtAmount.setSelection(mEdtAmount.getText().toString()
							.length());
					if (mKeyboardUtils != null) {
						mKeyboardUtils.showKeyboard(mEdtAmount,
								R.xml.keyboard_number);
					}
				}

				// The periodic refresh continues only while the price panel is open.
				if (mViewContentsHolder[3].getVisibility() == View.GONE) {
					cancelRequestTask();
				}
			}
		}
	}

	@Override
	protected void updateWhenNetworkError() {
		super.updateWhenNetworkError();
		// Re-enables submission after a network failure, matching the disable in requestEntrust.
		mTvEntrust.setEnabled(true);
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// Re-enabled before the error check, so a rejected order also unlocks the button.
		if (pkg instanceof EntrustPackage) {
			mTvEntrust.setEnabled(true);
		}

		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof EntrustPackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0) {
				Map<String, String> map = data.get(0);
				// Shows the returned "entrust_no" and clears the form once the alert is dismissed.
				showAlert("您的委托已提交，委托号:" + map.get("entrust_no"),
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								resetData();
							}
						});
			}
		} else if (pkg instanceof QueryMaxAmountPackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0) {
				// The new max amount invalidates any earlier fraction pick, so mIndexAmount
				// returns to -1.
				mMaxAmount = Long.parseLong(data.get(0).get("enable_amt"));
				mIndexAmount = -1;
			}

			// In sell mode a max-amount reply also triggers the one-time position query.
			if (mEntrustType.equals(ENTRUST_TYPE_SELL)) {
				requestPosition();
			}
		} else if (pkg instanceof QueryPositionPackage) {
			List<Map<String, String>> data = pkg.getResponseData();

			// The list is rebuilt from each reply row, with TradeUtils.getGoodsIdByMarket
			// combining market and code into an integer id for Goods.
			mLstGoods.clear();

			for (int i = 0; i < data.size(); i++) {
				final Map<String, String> map = data.get(i);
				final String stockCode = map.get("sec_code");
				final String stockName = map.get("sec_name");
				final String marketCode = map.get("market_code");
				final String goodsId = TradeUtils.getGoodsIdByMarket(
						marketCode, stockCode);
				mLstGoods.add(new Goods(Integer.parseInt(goodsId), stockName));
			}

			mHasQueryPosition = true;

			final RadioGroup rg = (RadioGroup) findViewById(R.id.buypage_rg_stocklist);
			// The stock panel is rebuilt only if it is already open; otherwise it is built the
			// next time it opens.
			if (rg.getVisibility() == View.VISIBLE) {
				updateStockList(rg);
			}
		}
	}

	@Override
	public void receiveData(Bundle bundle) {
		if (bundle != null)

		{
			if (bundle.containsKey(EXTRA_KEY_STOCKCODE)) {
				mStockCode = bundle.getString(EXTRA_KEY_STOCKCODE);
			}

			if (bundle.containsKey(EXTRA_KEY_ENTRUST_TYPE)) {
				mEntrustType = bundle.getString(EXTRA_KEY_ENTRUST_TYPE);
			}

			if (bundle.containsKey(EXTRA_KEY_ENTRUST_PRICE)) {
				mEntrustPrice = bundle.getString(EXTRA_KEY_ENTRUST_PRICE);
			}

			// Always starts from the Shanghai tables; updateFromQuote switches to Shenzhen ones
			// once a quote shows a different market.
			if (mEntrustType.equals(ENTRUST_TYPE_SELL)) {
				mOrderNames = DataModule.ENTRUST_SH_SELL_NAMES;
				mOrderFlags = DataModule.ENTRUST_SH_SELL_FLAGS;
			} else {
				mOrderNames = DataModule.ENTRUST_SH_BUY_NAMES;
				mOrderFlags = DataModule.ENTRUST_SH_BUY_FLAGS;
			}
		}
	}

	@Override
	public void showProgress() {
		// Until the title bar menu is built, mRefreshItem is null and the base progress display is
		// used; afterwards item 3 (the animation) replaces item 2 (the refresh button).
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
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else {
			super.dismissProgress();
		}
	}

	/**
	 * Queries the buyable or sellable amount (trade code 3015); it needs a 5- or 6-character code
	 * and a non-empty price, and uses the same account fallback as requestEntrust.
	 */
	private void requestMaxAmount() {
		final String stockCode = mEdtStockCode.getText().toString();

		if (stockCode.length() == 6 || stockCode.length() == 5) {
			final String stockPrice = mEdtPrice.getText().toString();

			if (stockPrice.length() == 0) {
				return;
			}

			final Map<String, String> data = new HashMap<String, String>();

			if (mLstAccounts.size() > 0
					&& mIndexAccount <= mLstAccounts.size() - 1) {
				final AccountInfo accountInfo = mLstAccounts.get(mIndexAccount);
				data.put("market_code", accountInfo.getMarketCode());
				data.put("sec_account", accountInfo.getSecAccount());
			} else {
				data.put("market_code", mMarketCode);
				data.put("sec_account", "");
			}

			data.put("entrust_type", mEntrustType);

			data.put("sec_code", stockCode);

			data.put("entrust_price", stockPrice);

			data.put("market_order_type", mOrderFlags[mIndexEntrustType]);

			data.put("seat_no", "");

			requestTrade((short) 3015, data);
		}
	}

	@Override
	public void requestData() {

		// Requests a quote (code 9801) only for a 5- or 6-character code, sent under the "Codes"
		// key.
		if (mStockCode.length() == 6 || mStockCode.length() == 5) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("Codes", mStockCode);

			requestQuote((short) 9801, m);
		}
	}

	@Override
	protected void initData() {
		final UserInfo userInfo = DataModule.getInstance().getUserInfo();
		final List<AccountInfo> accounts = userInfo.getAccounts();

		// Copies the user's accounts and builds matching display strings; the label starts on the
		// first account.
		mLstAccounts.clear();
		mLstAccounts.addAll(accounts);

		if (mLstAccounts.size() > 0) {
			mAccountList = new String[accounts.size()];
			for (int i = 0; i < accounts.size(); i++) {
				final AccountInfo account = accounts.get(i);
				mAccountList[i] = account.getMarketName() + " "
						+ account.getSecAccount();
			}

			mTvAccountLbl.setText(mAccountList[0]);
		} else {
			mTvAccountLbl.setText("无股东账户");
		}
		mTvEntrustTypeLbl.setText(mOrderNames[0]);
		mEdtPrice.setText(mEntrustPrice);// 打开键盘
		// With a preset price the keyboard goes to the amount field, otherwise to the stock code
		// field.
		if (mEntrustPrice.length() > 0) {
			mKeyboardUtils.showKeyboard(mEdtAmount, R.xml.keyboard_number);
		} else {
			mKeyboardUtils
					.showKeyboard(mEdtStockCode, R.xml.keyboard_number);
		}

		// Setting the code text fires the text watcher, which copies a valid code back into
		// mStockCode or clears related state.
		mEdtStockCode.setText(mStockCode);

		if (mEntrustType.equals(ENTRUST_TYPE_BUY)) {
			mTvEntrust.setText("买入");
			mTvEntrust.setBackgroundResource(R.drawable.btn_common);

			// Buy mode shows no arrow on the stock label because the stock panel only lists
			// positions for selling.
			mTvStockLbl.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (mEntrustType.equals(ENTRUST_TYPE_SELL)) {
			mTvEntrust.setText("卖出");
			mTvEntrust.setBackgroundResource(R.drawable.btn_sell);

			mTvStockLbl.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrowdown, 0);

			// Selling without a valid preset code fetches positions so the user can pick one from
			// the stock panel.
			if (mStockCode == null
					|| (mStockCode.length() != 6 && mStockCode.length() != 5))
			{
				requestPosition();
			}
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item ids match those created in onCreatePageBarMenu: 0 is back, and 2 refreshes the
		// quote only while the price panel is open.
		if (menuitem.getItemId() == 0) {// 返回
			finish();
		} else if (menuitem.getItemId() == 2)// 刷新
		{
			if (mViewContentsHolder[3].getVisibility() == View.VISIBLE) {
				requestData();
			}
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		String str = "委托买入";

		if (mEntrustType.equals(ENTRUST_TYPE_BUY)) {
			str = "委托买入";
		} else if (mEntrustType.equals(ENTRUST_TYPE_SELL)) {
			str = "委托卖出";
		}

		BarMenuTextItem centerItem = new BarMenuTextItem(1, str);
		centerItem.setTag(TitleBar.Position.CENTER);
		centerItem.setTextSize(18);
		menu.addItem(centerItem);

		// The group holds the refresh button (id 2) and an animated image (id 3); showProgress and
		// dismissProgress switch between them.
		mRefreshItem = new BarMenuGroupItem();

		BarMenuImgItem item11 = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(item11);

		BarMenuCustomItem item2 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// Keeps the AnimationDrawable so the spinner can be started and stopped while requests
		// run.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		return true;
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();

	}

	private void requestPosition() {
		if (!mHasQueryPosition) {
			// Position query with trade code 3203, sent at most until the first reply sets
			// mHasQueryPosition.
			requestTrade((short) 3203);
		}
	}

	@Override
	protected void resetData() {
		// Clears the form, then returns the keyboard to the stock code field for the next order.
		clearData();
		mKeyboardUtils
				.showKeyboard(mEdtStockCode, R.xml.keyboard_number);
	}

	@Override
	protected void clearData() {
		mEdtAmount.setText("");
		mEdtPrice.setText("");
		// Clearing the code fires the text watcher, which also zeroes mMaxAmount and mIndexAmount.
		mEdtStockCode.setText("");
		mTvStockLbl.setText("--");

		mStockCode = "";
		mStockName = "";

		// Resets to "0" so the next quote counts as a market change and reloads the order-type
		// tables.
		mMarketCode = "0";
		mEntrustPrice = "";
	}

	@Override
	protected void onPageDestroy() {
		super.onPageDestroy();

		// Hides the custom keyboard and drops the reference when the page goes away.
		if (mKeyboardUtils != null) {
			mKeyboardUtils.hideKeyboard();
			mKeyboardUtils = null;
		}
	}

}
