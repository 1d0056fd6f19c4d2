/*
 * Shows new-stock offerings as selectable rows, lets the user pick one row and enter an amount,
 * and sends that choice as a trade request after a confirmation dialog. Resuming the page sends a
 * quote request and, depending on login state, a balance request; requestData sends both. The
 * quote reply rebuilds the rows, and when the user is logged in it triggers one max-amount query
 * whose answers are written into each row. mLstData and mLstViewHolders are cleared and refilled
 * together in row order, so index i in one refers to the same row in the other. updateFromTrade
 * routes each trade reply by package type to update the balance, update the per-row maxima or show
 * submission results, and closing the results dialog reloads everything.
 */
package cn.branovel.page.newstock;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.dialog.NewCustomDialog;
import cn.branovel.dialog.ResponseListDialog;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.http.quote.pkg.NewStockSubscribePackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.QueryMultiMaxAmountPackage;
import cn.branovel.http.trade.pkg.SubscribeNewStockPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribePage extends PageImpl{

	private LinearLayout mContent = null;
	/**
	 * Rows from the latest new-stock quote reply, after updateFromQuote has added "stock_code" and
	 * rewritten "CC"; index-aligned with mLstViewHolders.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	private TextView mTvOk = null;
	private TextView mTvBalance = null;
	private TextView mTvMoney = null;
	/**
	 * One holder per row of mLstData at the same index; the radio listener also walks this list to
	 * keep at most one row checked.
	 */
	private List<ViewHolder> mLstViewHolders = new ArrayList<ViewHolder>();
	
	/**
	 * Set when onPageResume opens the login screen and cleared on a later resume that still finds
	 * the user logged out, so the login screen is not reopened straight after returning from it.
	 */
	private boolean mHasRequestLogin = false;
	/**
	 * Same role as mHasRequestLogin, but for the screen opened by gotoCheck.
	 */
	private boolean mHasRequestCheck = false;
	
	private TextView mTvEmpty = null;
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_subscribepage);
		mContent = (LinearLayout) findViewById(R.id.subscribepage_content);
		
		mTvBalance = (TextView) findViewById(R.id.subscribepage_tv_balance);
		mTvMoney = (TextView) findViewById(R.id.subscribepage_tv_money);
		
		// The OK view is optional in the layout; requestSubscribe is only reached through its
		// click listener.
		mTvOk = (TextView) findViewById(R.id.subscribepage_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestSubscribe();
				}
			});
		}
		mTvEmpty = (TextView) findViewById(R.id.subscribepage_tv_empty);
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * Delegates to the parent page when this page is embedded, so the indicator belongs to the
	 * containing page; a standalone page uses PageImpl's own.
	 */
	public void showProgress() {
		if (getParent() != null)
			((PageImpl)getParent()).showProgress();
		else
			super.showProgress();
	}
	
	/**
	 * Mirrors showProgress so dismissal reaches the same page that showed the indicator.
	 */
	public void dismissProgress() {
		if (getParent() != null)
			((PageImpl)getParent()).dismissProgress();
		else
			super.dismissProgress();
	}
	
	/**
	 * Called on every resume and from requestData, so the offering list is requested again each
	 * time.
	 */
	private void requestNewStock() {
		requestQuote((short) 10002);
	}
	
	/**
	 * Builds the order for the first checked row, shows it in a confirmation dialog and sends
	 * trade request 3029 with it on OK. It expects the amount text to be a number;
	 * requestSubscribe rejects empty text before calling. Example: amount "1000" at "C" = "9.5"
	 * gives 9500.0, which formatMoney turns into entrust_balance.
	 */
	private void doSubscribe(){
		int size = mLstViewHolders.size();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		int count = 0;
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		for (int i = 0; i < size; i++) {
			ViewHolder viewHolder = mLstViewHolders.get(i);
			Map<String, String> m = mLstData.get(i);
			
			if (viewHolder.mRbChecked.isChecked()) {
				String strAmount = viewHolder.mEdtAmount.getText().toString();
				long amount = Long.parseLong(strAmount);
				String strPrice = m.get("C");
				float price = Float.parseFloat(strPrice);
				String strMoney = DataUtils.formatMoney(amount*price);
				count++;
				
				Map<String, String> map = new HashMap<String, String>();
				String goodsId = m.get("NC");
				// The market code selects the user's securities account: the first account for
				// that market is used, or an empty string when there is none.
				String marketCode = QuoteUtils.getMarketByGoodsId(goodsId);
				map.put("market_code", marketCode);
				map.put("sec_code", m.get("CC"));
				map.put("sec_name", m.get("NM"));
				map.put("entrust_amt", strAmount);
				map.put("entrust_price", m.get("C"));
				map.put("entrust_balance", strMoney);
				//显示使用
				map.put("stock_code", m.get("stock_code"));
				List<AccountInfo> lstAccounts = userInfo.getAccountsByMarket(marketCode);
				if (lstAccounts.size() > 0)
					map.put("sec_account", lstAccounts.get(0).getSecAccount());
				else
					map.put("sec_account", "");
				map.put("seat_no", "");
				data.add(map);
				// The radio listener keeps at most one row checked, so stopping after the first
				// checked row keeps data to a single entry.
				break;
			}
		}
		
		if (count == 0) {
			showTip("请选择你需要申购的新股!");
		} else {
			final NewCustomDialog dlg = new NewCustomDialog();
			View view = View.inflate(getContext(), R.layout.layout_subscribepage_dlg, null);
			ListView listView = (ListView) view.findViewById(R.id.subscribepage_dlg_listview);
			
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.layout_subscribepage_dlglistitem, 
					new String[]{"sec_name", "stock_code", "entrust_amt", "entrust_balance"}, 
					new int[]{R.id.item_tv_stockname, R.id.item_tv_stockcode, R.id.item_tv_amount, R.id.item_tv_money});
			listView.setAdapter(adapter);
			
			dlg.setCustomView(view);
			dlg.setTitle("新股申购确认");
			dlg.setMessage("是否确认提交以上新股申请？");
			dlg.setOnOkListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The list shown in the dialog is the one sent, including the display-only
					// stock_code entry; the dialog is closed after requestTrade returns.
					requestTrade((short) 3029, data);
					dlg.finish();
				}
			});
			dlg.show(getFragmentManager());
		}
	}
	
	/**
	 * Validates the checked row before subscribing. No rows, not logged in, an empty or zero
	 * amount, or no checked row each end with a tip. An amount above the row's maximum asks for
	 * confirmation and goes on only on OK. Example: with enable_amt "1000" and amount 1500, the
	 * confirm dialog opens, and doSubscribe runs only if the user confirms.
	 */
	private void requestSubscribe(){
		int size = mLstViewHolders.size();
		if (size == 0) {
			showTip("没有可申购新股！");
		} else {
			if (isLogined()) {
				int count = 0;
				for (int i = 0; i < size; i++) {
					ViewHolder viewHolder = mLstViewHolders.get(i);
					if (viewHolder.mRbChecked.isChecked()) {
						String strAmount = viewHolder.mEdtAmount.getText().toString();
						String strMaxAmount = viewHolder.mTvMoney.getText().toString();
						
						if (strAmount.length() == 0) {
							showTip("申购份额不能为空!");
							return;
						} else {
							long amount = Long.parseLong(strAmount);
							if (amount == 0) {
								showTip("申购份额不能为0!");
								return;
							}
							// Each row's mTvMoney holds the "enable_amt" value set from the
							// max-amount response, not money. If that text is empty or not a
							// number, for example before that response arrives, no maximum is
							// applied.
							long maxAmount;
							try {
								// Parsed as a double and then truncated, so text such as "1000.0"
								// compares as 1000.
								maxAmount = (long) Double.parseDouble(strMaxAmount);
							} catch (NumberFormatException e) {
								maxAmount = Long.MAX_VALUE;
							}
							if (amount > maxAmount) {
								final ConfirmDialog dlg = new ConfirmDialog();
								dlg.setMessage("您输入的申购份额大于最大可申购数量，可能会造成申购失败，您确认要继续申购吗？");
								dlg.setOnOkListener("确认", new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										doSubscribe();
									}
								});
								// Cancel adds nothing beyond ConfirmDialog's own handling, so no
								// order is sent on this path.
								dlg.setOnCancelListener("取消", new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
									}
								});
								dlg.show(getFragmentManager());
								// Returns whichever button is pressed; on OK, doSubscribe is
								// called from the dialog rather than at the end of this method.
								return;
							}
						}
						
						count++;
					}
				}
				if (count == 0) {
					showTip("请选择你需要申购的新股!");
					return;
				}
				
				doSubscribe();
			} else {
				showTip("您尚未登录交易，请登录后再进行申购操作！");
			}	
		}
	}
	
	/**
	 * Asks for the balance with currency "0"; updateFromTrade writes the reply into mTvBalance.
	 */
	public void requestBalance(){
		Map<String, String> data = new HashMap<String, String>();
		data.put("currency", "0");
		requestTrade((short) 3201, data);
	}
	
	/**
	 * Sends one max-amount entry per listed row in a single trade request 3075, with the rewritten
	 * "CC" as sec_code and "C" as price; an empty list sends nothing. updateFromTrade matches
	 * replies back to rows by sec_code.
	 */
	public void requestMaxAmount(){
		if (mLstData.size() == 0)
			return;
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		for (int i = 0; i < mLstData.size(); i++) {
			Map<String, String> map = mLstData.get(i);
			Map<String, String> m = new HashMap<String, String>();
			
			m.put("entrust_type", "1");
			m.put("sec_code", map.get("CC"));
			m.put("entrust_price", map.get("C"));
			
			String goodsId = map.get("NC");
			String marketCode = QuoteUtils.getMarketByGoodsId(goodsId);
			m.put("market_code", marketCode);
			
			List<AccountInfo> accounts = userInfo.getAccountsByMarket(marketCode);
			if (accounts.size() > 0) 
				m.put("sec_account", accounts.get(0).getSecAccount());
			else
				m.put("sec_account", "");
			
			m.put("market_order_type", "");
			m.put("seat_no", "");
			
			data.add(m);
		}
		requestTrade((short) 3075, data);
	}
	
	/**
	 * Requests the offering list again on every resume, then loads the balance, opens the login
	 * screen or calls gotoCheck. The two flags record which screen was opened last, so that coming
	 * back from it without success clears the flag instead of reopening that screen at once.
	 * Example: with isChecked() true, the user logged out and both flags clear, mHasRequestLogin
	 * is set and login opens; if the user returns still logged out, the flag is cleared and the
	 * next resume opens login again.
	 */
	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestNewStock();
		
		// The check screen was already opened, so a false isChecked() clears the flag instead of
		// reopening it.
		if (mHasRequestCheck) {
			if (mHasRequestLogin) {
				if (isChecked()) {
					if (isLogined()) {
						requestBalance();
					} else {
						mHasRequestLogin = false;
					}
				} else {
					mHasRequestCheck = false;
				}
			} else {
				if (isChecked()) {
					if (isLogined()) {
						requestBalance();
					} else {
						mHasRequestLogin = true;
						gotoLoginForResult(1000);
					}
				} else {
					mHasRequestCheck = false;
				}
			}
		} else {
			// The check screen has not been opened yet, so a false isChecked() sends the user
			// there now.
			if (mHasRequestLogin) {
				if (isChecked()) {
					if (isLogined()) {
						requestBalance();
					} else {
						mHasRequestLogin = false;
					}
				} else {
					mHasRequestCheck = true;
					gotoCheck();
				}
			} else {
				if (isChecked()) {
					if (isLogined()) {
						requestBalance();
					} else {
						mHasRequestLogin = true;
						gotoLoginForResult(1000);
					}
				} else {
					mHasRequestCheck = true;
					gotoCheck();
				}
			}	
		}
	}

	/**
	 * Reloads the offering list and the balance; also runs when the subscription results dialog is
	 * dismissed.
	 */
	@Override
	public void requestData() {
		requestNewStock();
		requestBalance();
	}
	
	/**
	 * A nonzero error code shows the server message and skips any update; otherwise the package
	 * type selects which part of the page changes.
	 */
	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof QueryBalancePackage) {
				// 响应包
				List<Map<String, String>> data = pkg.getResponseData();
				
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					// Only the row flagged as the main account is shown; if no row has the flag,
					// the balance text stays unchanged.
					String flag = map.get("main_account_flag");
					if ("1".equals(flag)) {
						String balance = map.get("fetch_balance");
						double val = Double.parseDouble(balance);
						
						mTvBalance.setText(balance);
						// A positive balance shows in red, and zero or a negative balance in grey.
						if (val > 0) {
							mTvBalance.setTextColor(Color.rgb(216, 15, 15));
						} else {
							mTvBalance.setTextColor(Color.rgb(138, 138, 138));
						}
						
						break;
					}
				}
			} else if(pkg instanceof QueryMultiMaxAmountPackage){
				List<Map<String, String>> lstData = pkg.getResponseData();
				// Matches each listed row to a reply by sec_code, which equals the row's rewritten
				// "CC"; rows without a matching reply keep their previous text. Index i is valid
				// for mLstViewHolders because both lists are built in the same order.
				for (int i = 0; i < mLstData.size(); i++) {
					Map<String, String> map = mLstData.get(i);
					String cc = map.get("CC");
					for (int j = 0; j < lstData.size(); j++) {
						Map<String, String> m = lstData.get(j);
						String code = m.get("sec_code");
						String amount = m.get("enable_amt");
						
						if (cc.equals(code)) {
							mLstViewHolders.get(i).mTvMoney.setText(amount);
							break;
						}
					}
				}
			} else if (pkg instanceof SubscribeNewStockPackage) {
				// 响应包
				List<Map<String, String>> lstData = pkg.getResponseData();
				
				ResponseListDialog dlg = new ResponseListDialog();
				// The first pair serves as the header of the results list, followed by one
				// entrust_no and ret_msg pair per reply row.
				dlg.addPair(new NameValuePair("委托号", "申购结果"));
				
				for (int i = 0; i < lstData.size(); i++) {
					Map<String, String> map = lstData.get(i);
					String entrustNo = map.get("entrust_no");
					String result = map.get("ret_msg");
					
					dlg.addPair(new NameValuePair(entrustNo, result));
				}
				
				// Closing the results reloads the offering list and the balance so the page
				// reflects the submission.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestData();
					}
				});
				
				dlg.setTitle("申购结果提示");
				dlg.show(getFragmentManager());
			}
		}	

	}

	/**
	 * Rebuilds the page from a new-stock quote reply: it clears the rows, holders and total, then
	 * creates one row per reply entry. The reply maps are changed in place before being kept:
	 * "stock_code" is added from "NC", and "CC" is replaced by the code derived from it, which
	 * later requests send as sec_code.
	 */
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof NewStockSubscribePackage) {
				mContent.removeAllViews();
				mContent.removeAllViewsInLayout();
				
				List<Map<String, String>> data = pkg.getResponseData();
				mLstData.clear();
				mLstViewHolders.clear();
				// The total resets because all rows, and with them any checked selection, are
				// discarded.
				mTvMoney.setText("0.00");
				
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					String nc = map.get("NC");
					String stockCode = QuoteUtils.getStockCodeByGoodsId(nc);
					map.put("stock_code", stockCode);
					String cc = map.get("CC");
					String sgCode = QuoteUtils.getStockCodeByGoodsId(cc);
					map.put("CC", sgCode);
				}
				mLstData.addAll(data);
				
				for (int i = 0; i < mLstData.size(); i++) {
					mContent.addView(createOneLine(i, mLstData.get(i)));
				}
				
				// Max-amount queries use the user's accounts, so they are sent only when logged
				// in; otherwise each row's max text stays as inflated.
				if (isLogined()) {
					requestMaxAmount();
				}
				
				// The empty notice shows only when the reply had no rows.
				mTvEmpty.setVisibility(mLstData.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * Inflates one row, wires its listeners and appends its holder to mLstViewHolders; rows must
	 * be added in mLstData order so the holder index matches the data index.
	 */
	private View createOneLine(int i, Map<String, String> map) {
		View view = View.inflate(getContext(), R.layout.layout_subscribepage_listitem, null);
		final ViewHolder viewHolder = new ViewHolder();
		
		TextView tvMoney = (TextView) view.findViewById(R.id.item_tv_money);
		
		EditText edtAmount = (EditText) view.findViewById(R.id.item_edt_amount);
		// Every edit recomputes the total, but updateAllMoney counts only the checked row.
		edtAmount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateAllMoney();
			}
		});
		
		final RadioButton rbCodeName = (RadioButton) view.findViewById(R.id.item_rb_codename);
		String stockName = map.get("NM");
		String stockCode = map.get("stock_code");
		
		rbCodeName.setText(stockName + "\n" + stockCode);
		
		// A tap anywhere on the row clicks its radio button, so the whole row acts as the
		// selector.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rbCodeName.performClick();
			}
		});
		
		// Unchecking every other holder makes the separately inflated rows behave as one
		// single-choice group; those rows' listeners then fire with false and do nothing. The
		// holder's fields are assigned below, which works because this listener runs only after
		// the row is built.
		rbCodeName.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (int j = 0; j < mLstViewHolders.size(); j++) {
						ViewHolder holder = mLstViewHolders.get(j);
						if (holder != viewHolder)
							holder.mRbChecked.setChecked(false);
					}
					
					viewHolder.mRbChecked.setChecked(true);
					updateAllMoney();
				}
			}
		});
		
		// Shows the quote's "LMT" value; this is separate from mTvMoney, which receives the
		// enable_amt reply.
		TextView tvMaxAmount = (TextView) view.findViewById(R.id.item_tv_maxamount);
		tvMaxAmount.setText(map.get("LMT"));
		
		viewHolder.mEdtAmount = edtAmount;
		viewHolder.mRbChecked = rbCodeName;
		viewHolder.mTvMoney = tvMoney;
		viewHolder.mTvMaxAmount = tvMaxAmount;
		
		mLstViewHolders.add(viewHolder);
		return view;
	}
	
	/**
	 * Adds amount times price "C" over checked rows that have a non-empty amount and shows the
	 * total through formatMoney. Each product passes through formatMoney and back through
	 * Double.parseDouble before it is added. Example: amount 500 at "12.3" gives 6150.0, which is
	 * formatted, parsed and added to allMoney.
	 */
	private void updateAllMoney(){
		double allMoney = 0.0;
		for (int i = 0; i < mLstViewHolders.size(); i++) {
			ViewHolder viewHolder = mLstViewHolders.get(i);
			
			if (viewHolder.mRbChecked.isChecked()) {
				String strAmt = viewHolder.mEdtAmount.getText().toString();
				if (strAmt.length() > 0) {
					long amt = Long.parseLong(strAmt);
					String strPrice = mLstData.get(i).get("C");
					float price = Float.parseFloat(strPrice);
					String strMoney = DataUtils.formatMoney(amt*price);
					
					allMoney += Double.parseDouble(strMoney);
				}
			}
		}
		
		mTvMoney.setText(DataUtils.formatMoney(allMoney));
	}
	
	/**
	 * Holds the widgets of one row so page-level code can read and update them by row index.
	 */
	class ViewHolder{
		TextView mTvMoney;
		EditText mEdtAmount;
		RadioButton mRbChecked;
		TextView mTvMaxAmount;
		
		ViewHolder(){
			mTvMoney = null;
			mEdtAmount = null;
			mRbChecked = null;
			mTvMaxAmount = null;
		}
	}
}
