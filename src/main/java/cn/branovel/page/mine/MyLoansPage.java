/*
 * Shows the user's pledge-financing records in a paged list and starts the follow-up trades on
 * each row: delayed repayment, early repayment, partial release, extra pledge on a separate page,
 * and contract viewing. Each resume clears the list and queries trade parameters. When the
 * parameters arrive, it queries record details from offset zero, and the list footer asks for the
 * next page starting at the current list size. All replies arrive in updateFromTrade, which adds
 * computed fields to detail rows and re-sorts them. The delay flow spreads shared state across
 * delayPledge, showCheckTypeWin and its confirm step: a filtered parameter list, a selected index
 * and the dialog's text views.
 */
package cn.branovel.page.mine;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.AheadRepayDialog;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.dialog.ContractDialog;
import cn.branovel.dialog.InteractDialog;
import cn.branovel.dialog.SupplyPledgeDialog;
import cn.branovel.dialog.TermPledgeDialog;
import cn.branovel.http.trade.data.PledgeDetailsComparator;
import cn.branovel.http.trade.pkg.AheadPledgePackage;
import cn.branovel.http.trade.pkg.DelayPledgePackage;
import cn.branovel.http.trade.pkg.QueryPledgeDetailsPackage;
import cn.branovel.http.trade.pkg.QueryPledgeParamPackage;
import cn.branovel.http.trade.pkg.TermPledgePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.loan.LendPage;
import cn.branovel.page.utils.DataUtils;
import cn.branovel.page.utils.DateUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的融资页面
 *
 */
public class MyLoansPage extends PageImpl {

	/** 列表数据展示 */
	private ListView mListView = null;
	/** 列表项展示适配器 */
	private PledgeDetailsAdapter mAdapter = null;
	/** 整个列表的模型数据 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	/** 标题栏右侧刷新菜单 */
	private BarMenuGroupItem mRefreshItem = null;

	/**
	 * Keys for values computed in updateFromTrade and added to each row map. The adapter binds map
	 * entries to views by tag, so these strings must match the tags in the list item layout.
	 */
	private final String ITEM_FEE = "item_fee";
	private final String ITEM_DATE = "item_date";
	private final String ITEM_PLEDGEABLE_BALANCE = "item_pledgeable_balance";
	
	/** 延期还款可选天数选择窗口 */
	private PopupWindow mCheckTypeWin = null;
	/** 延期还款可选天数列表数据展示 */
	private ListView mLvChoose = null;
	/** 延期还款可选天数列表数据展示适配器 */
	private SimpleAdapter mChooseAdapter = null;
	/** 刷新图标动画 */
	private AnimationDrawable mAnimRefresh = null;
	/** 延期还款可选天数列表数据模型 */
	private List<Map<String, String>> mLstChooseData = new ArrayList<Map<String, String>>();
	/** 延期还款-选择天数 */
	private TextView mTvChooseDay = null;
	/** 交易参数列表数据模型 */
	private List<LendPage.PledgeParam> mLstPledgeParams = new ArrayList<LendPage.PledgeParam>();
	/** 临时交易参数列表数据模型 */
	private List<LendPage.PledgeParam> mLstTempPledgeParams = new ArrayList<LendPage.PledgeParam>();
	/** 延期还款-应付利息 */
	private TextView mTvNewInterest = null;
	/** 延期还款-利率 */
	private TextView mTvRate = null;
	/** 延期还款-新到期日 */
	private TextView mTvNewDate = null;
	/** 交易参数列表当前选项索引 */
	private int mCurrPledgeParamIndex = 0;
	/** 列表视图脚部 */
	private TextView mTvFooterView = null;
	
	/**
	 * Builds the list with a "load more" footer and an empty-state switcher, then binds the title
	 * bar. The adapter reads mLstData directly, so later changes only need notifyDataSetChanged.
	 */
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_myloanspage);
		// 初始化列表
		mListView = (ListView) findViewById(R.id.myloanspage_listview);
		// Without the list view, no footer, adapter or empty view is set up, and mTvFooterView and
		// mAdapter stay null.
		if (mListView != null) {
			View footerView = View.inflate(getContext(),
					R.layout.layout_footer, null);
			// 脚部设置点击事件
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current row count is the paging offset. For example, with 20 rows
					// loaded, the next query starts at 20 and its rows are appended.
					requestPledgeDetails(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			mAdapter = new PledgeDetailsAdapter();
			mListView.setAdapter(mAdapter);
			// 视图切换
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.myloanspage_viewswitcher);
			// While mLstData is empty, the list shows the switcher, which showNoDataProgress and
			// dismissNoDataProgress drive during the details query.
			mListView.setEmptyView(mNoDataSwitcher);
		}
		// 绑定标题栏
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Every return to this page reloads from scratch, so results of trades made on other pages
	 * show up here.
	 */
	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestData();
	}

	@Override
	public void finish() {
		// Result code 10 is sent on every exit path, including the back button and the title-bar
		// back item.
		setResult(10);
		super.finish();
	}
	
	/**
	 * Clears first so the details request from the parameter reply starts at offset 0. Otherwise,
	 * rows from a previous load would be kept and the new page appended after them.
	 */
	@Override
	public void requestData() {
		mLstData.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Details are not requested here. They are chained from the parameter reply, so delay
		// terms and rates are loaded before any row can open the delay dialog.
		requestPledgeParam();
	}

	/**
	 * 查询交易参数
	 */
	private void requestPledgeParam() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("product_no", "");
		data.put("trade_days", "");
		// Its reply is handled in updateFromTrade. Only the success branch for parameters issues
		// the details query, so an error reply to this request shows a tip and no details are
		// loaded.
		requestTrade((short) 4407, data);
	}
	
	/**
	 * 查询我的融资数据
	 * @param startNum 开始查询行
	 */
	public void requestPledgeDetails(int startNum) {
		// Shows the empty-state progress. updateFromTrade hides it for any details reply,
		// including an error reply, before checking the error code.
		showNoDataProgress();
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", "");
		data.put("sec_account", "");
		data.put("sec_code", "");
		data.put("serial_no", "");
		data.put("agreement_no", "");
		data.put("start_date", "");
		data.put("end_date", "");
		data.put("delivery_flag", "");
		data.put("qry_logical", "");
		data.put("aplly_flag", "");
		data.put("init_agrmt_no", "");
		data.put("entrust_type", "53");
		// The third argument carries the paging offset, so a footer tap continues after the rows
		// already held.
		requestTrade((short) 4401, data, startNum);
	}
	
	/**
	 * Central handler for every trade reply on this page. It dispatches on package type after
	 * first checking the error code, so an error reply of any type only shows its message.
	 */
	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg instanceof QueryPledgeDetailsPackage) {
			// This is done before the error check, so the progress indicator is hidden whether the
			// details query succeeds or fails.
			dismissNoDataProgress();
		}
		// 错误交易
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		}else if (pkg instanceof TermPledgePackage) {
			// 部分解除质押交易
			List<Map<String, String>> data = pkg.getResponseData();
			// A successful submission with no rows shows nothing and does not reload. With rows,
			// the first row's entrust_no is shown, and dismissing the alert reloads the whole
			// page.
			if (data.size() > 0) {
				Map<String, String> map = data.get(0);
				showAlert("您的委托已提交，委托号:" + map.get("entrust_no"), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestData();
					}
				});
			}
		}else if (pkg instanceof DelayPledgePackage) {
			// 延期还款
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0) {
				Map<String, String> map = data.get(0);
				showAlert("您的委托已提交，委托号:" + map.get("entrust_no"), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestData();
					}
				});
			}
		}else if (pkg instanceof AheadPledgePackage) {
			// 提前还款
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0) {
				Map<String, String> map = data.get(0);
				showAlert("您的委托已提交，委托号:" + map.get("entrust_no"), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestData();
					}
				});
			}
		}else if (pkg instanceof QueryPledgeDetailsPackage) {
			// Each returned row is enriched in place before it is added to the list. Every numeric
			// field read here must parse as a number: a missing value throws NullPointerException
			// and an empty one throws NumberFormatException.
			List<Map<String, String>> data = pkg.getResponseData();
			for (int i = 0; i < data.size(); i++) {
				Map<String, String> map = data.get(i);
				
				// 质押可用资金=转换比例 * 质押证券市值
				double ratio = Double.parseDouble(map.get("convert_ratio"));
				String marketValString = map.get("pledge_mk_value");
				double marketVal = Double.parseDouble(marketValString);
				// For example, a convert_ratio of 0.5 and a pledge_mk_value of 200000 give 100000,
				// which is stored under ITEM_PLEDGEABLE_BALANCE.
				double pledgeMoney = ratio * marketVal;
				map.put(ITEM_PLEDGEABLE_BALANCE, DataUtils.formatMoney(pledgeMoney));
				
				// 应付费用=交易费用+委托费用
				double fee = Double.parseDouble(map.get("trade_fee"));
				double bookFee = Double.parseDouble(map.get("book_fee"));
				// For example, a trade_fee of 12.5 plus a book_fee of 3 gives 15.5 under ITEM_FEE.
				double dblFee = fee + bookFee;
				map.put(ITEM_FEE, DataUtils.formatMoney(dblFee));
				
				// 转换日期格式
				String strDate = map.get("est_repur_date");
				try {
					Date date = DateUtils.FORMATTER_DATE.parse(strDate);
					strDate = DateUtils.FORMATTER_DATE_EN.format(date);
					// The original est_repur_date is left as it is. The reformatted copy goes
					// under ITEM_DATE, and if parsing fails, the raw string is used there instead.
					map.put(ITEM_DATE, strDate);
				} catch (ParseException e) {
					e.printStackTrace();
					map.put(ITEM_DATE, strDate);
				}
			}
			// 填充到列表数据中并刷新列表
			mLstData.addAll(data);
			// The whole list is re-sorted, not just the new page, so appended rows can move in
			// among earlier ones. Offsets for the next page still use the total count.
			Collections.sort(mLstData, new PledgeDetailsComparator());
			// 判断是否已经全部加载完毕
			if (pkg.hasMore()) {
				// The footer's visibility follows the reply's hasMore flag, so the last page hides
				// the "load more" trigger.
				mTvFooterView.setVisibility(View.VISIBLE);
			}else {
				mTvFooterView.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		}
		else if (pkg instanceof QueryPledgeParamPackage) {
			// 交易参数
			List<Map<String, String>> data = pkg.getResponseData();
			// An empty parameter reply keeps the previous parameter list rather than clearing it.
			if (data.size() > 0) {
				mLstPledgeParams.clear();
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					float rate = Float.parseFloat(map.get("rate"));
					String days = map.get("trade_days");
					String productNo = map.get("product_no");
					String productName = map.get("product_name");
					// Each parameter row becomes one selectable delay term, holding its rate, day
					// count, product number, name and the two ratio thresholds.
					LendPage.PledgeParam param = new LendPage.PledgeParam(rate, days, productNo,
							productName);
					param.setMinRatio(map.get("keep_ratio_min"));
					param.setWarningRatio(map.get("warning_keep_ratio"));
					mLstPledgeParams.add(param);
				}
			}
			// After requestData, mLstData is empty, so this starts the details query at offset 0.
			requestPledgeDetails(mLstData.size());
		}
	}
	
	/**
	 * Returns the first parameter whose product number equals the argument. If none matches, it
	 * falls back to the first parameter, and with an empty list that get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private LendPage.PledgeParam getPledgeParamByProductNo(String productNo) {
		for (int i = 0; i < mLstPledgeParams.size(); i++) {
			LendPage.PledgeParam param = mLstPledgeParams.get(i);
			if (param.getProductNo().equals(productNo)) {
				return param;
			}
		}
		return mLstPledgeParams.get(0);
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item ids come from onCreatePageBarMenu: 0 is the back image and 2 is the refresh image.
		if (menuitem.getItemId() == 0) {
			finish();
		}if (menuitem.getItemId() == 2) {
			requestData();
		}
	}
	
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "我的融资");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);

		// The right-hand group holds the static refresh icon (id 2) and an animated icon (id 3).
		// showProgress and dismissProgress switch between them by id.
		mRefreshItem = new BarMenuGroupItem();
		// 刷新图标
		BarMenuImgItem refreshImgItem = new BarMenuImgItem(2,
				R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshImgItem);
		// 刷新动画
		BarMenuCustomItem animCustomItem = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The drawable is read back from the ImageView so the animation can be started and stopped
		// later. The cast requires the anim_refresh resource to be an animation-list.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		animCustomItem.setCustomView(iv);
		mRefreshItem.addItem(animCustomItem);
		// 添加到菜单中
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		return true;
	}
	
	@Override
	public void showProgress() {
		// Switches the group to the animated item and starts it. dismissProgress reverses both
		// steps.
		mRefreshItem.showItem(3);
		if (mAnimRefresh != null) {
			mAnimRefresh.start();
		}
	}
	
	@Override
	public void dismissProgress() {
		mRefreshItem.showItem(2);
		if (mAnimRefresh != null) {
			mAnimRefresh.stop();
		}
	}
	
	/**
	 * Renders rows straight from mLstData. Each row's buttons capture that row's map, so every
	 * action works on the record shown at the time of binding.
	 */
	private class PledgeDetailsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLstData.size();
		}

		@Override
		public Object getItem(int position) {
			return mLstData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.layout_myloanspage_listitem, null);
			}
			// The cast requires every row map to be a HashMap. Rows come from getResponseData, so
			// that list's element type must be HashMap.
			@SuppressWarnings("unchecked")
			final HashMap<String, String> map = (HashMap<String, String>) getItem(position);
			// 遍历所有的键值对，将值根据键放入对应的Tag的控件中
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Any key with a view tagged by the same name is shown as text, raw fields and
				// computed ITEM_* keys alike. Keys without a matching TextView are skipped.
				View v = convertView.findViewWithTag(key);
				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					tv.setText(value);
				}
			}
			// 延期还款点击事件
			TextView tvDelay = (TextView) convertView
					.findViewById(R.id.item_tv_pledge_delay);
			tvDelay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delayPledge(map);
				}
			});
			// 补押
			TextView tvSupply = (TextView) convertView.findViewById(R.id.item_tv_pledge_supply);
			// Extra pledge is turned off only when clear_date and delivery_flag are both "0". Any
			// other value, including a missing one, enables it.
			if ("0".equals(map.get("clear_date"))
					&& "0".equals(map.get("delivery_flag"))) {
				tvSupply.setClickable(false);
				tvSupply.setBackgroundResource(R.drawable.btn_common_disabled);
			}else {
				tvSupply.setClickable(true);
				tvSupply.setBackgroundResource(R.drawable.btn_supply); // 重用的View可能已被设为禁用背景，需要重新设置
				tvSupply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every entry of the row map is copied as a string argument, so
						// SupplyPledgePage gets the same raw and computed fields the row shows.
						PageIntent intent = new PageIntent(MyLoansPage.this, SupplyPledgePage.class);
						Bundle bundle = new Bundle();
						for (Map.Entry<String, String> entry : map.entrySet()) {
							String key = entry.getKey();
							String value = entry.getValue();
							bundle.putString(key, value);
						}
						intent.setArguments(bundle);
						startPage(R.id.mainpage_content, intent);
					}
				});
			}
			// 提前还款
			TextView tvAhead = (TextView) convertView.findViewById(R.id.item_tv_pledge_ahead);
			tvAhead.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aheadPledge(map);
						}
					});
			// 部分解除质押
			TextView tvTerm = (TextView) convertView.findViewById(R.id.item_tv_pledge_term);
			tvTerm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							termPledge(map);
						}
					});
			// 查看协议
			TextView tvAgreement = (TextView) convertView.findViewById(R.id.item_tv_agreementno);
			tvAgreement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContractDialog d = new ContractDialog();
					d.setData(map);
					d.show(getFragmentManager());
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 请求部分解除质押交易
	 * @param oldData
	 * @param amt
	 * @param balance
	 */
	private void requestTermPledge(Map<String, String> oldData, String amt, String balance) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", oldData.get("market_code"));
		data.put("sec_account", oldData.get("sec_account"));
		data.put("sec_code", oldData.get("sec_code"));
		data.put("agreement_no", oldData.get("agreement_no"));
		data.put("serial_no", oldData.get("serial_no"));
		data.put("entrust_amt", amt);
		data.put("entrust_balance", balance);
		requestTrade((short) 4309, data);
	}
	
	/**
	 * 部分解除质押操作
	 * @param map
	 */
	private void termPledge(final Map<String, String> map) {
		final TermPledgeDialog dlg = new TermPledgeDialog();
		dlg.setData(map);
		dlg.setTitle("部分解除质押");
		dlg.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cbAmount = (CheckBox) dlg.findViewById(R.id.termpledge_cb_amount);
				CheckBox cbBalance = (CheckBox) dlg.findViewById(R.id.termpledge_cb_balance);
				EditText edtAmount = (EditText) dlg.findViewById(R.id.termpledge_edt_amount);
				EditText edtBalance = (EditText) dlg.findViewById(R.id.termpledge_edt_balance);
				// At least one of shares or amount must be ticked. For example, ticking only the
				// amount with 5000 entered sends entrust_balance 5000 and entrust_amount empty.
				if (!cbAmount.isChecked() && !cbBalance.isChecked()) {
					showAlert("请选择质押股份或者质押金额!");
				}else{
					String amount = edtAmount.getText().toString();
					String balance = edtBalance.getText().toString();
					if (cbBalance.isChecked()) {
						// 选中了金额
						if (balance.length() == 0) {
							showAlert("解除质押金额不能为空!");
							return;
						}
					}else{
						// An unticked field is sent empty even if the user typed in it, so stale
						// input never reaches the request.
						balance = "";
					}
					if (cbAmount.isChecked()) {
						if (amount.length() == 0) {
							showAlert("解除质押股份不能为空!");
							return;
						}
					}else{
						amount = "";
					}
					dlg.finish();
					// 进入确认信息对话框
					final ConfirmListDialog dlg1 = new ConfirmListDialog();
					Bundle bundle = new Bundle();
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new NameValuePair("协议编号", map.get("agreement_no")));
					pairs.add(new NameValuePair("质押股票名称", map.get("sec_name")));
					pairs.add(new NameValuePair("解除质押金额", balance));
					pairs.add(new NameValuePair("解除质押股份", amount));
					bundle.putParcelableArrayList("key_namevaluepairs", pairs);
					dlg1.setArguments(bundle);
					dlg1.setTitle("解除质押确认");
					dlg1.setPledgeFlag(false);
					// These are copied into final locals because the confirm listener runs after
					// this click handler has returned.
					final String entrustAmount = amount;
					final String entrustBalance = balance;
					dlg1.setOnClickAgreementListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ContractDialog d = new ContractDialog();
							d.setData(map);
							d.show(getFragmentManager());
						}
					});
					dlg1.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg1.finish();
							requestTermPledge(map, entrustAmount, entrustBalance);
						}
					});
					dlg1.show(getFragmentManager());
				}
			}
		});
		dlg.show(getFragmentManager());
	}
	
	/**
	 * 请求延期还款交易
	 * @param oldData
	 * @param productNo
	 */
	private void requestDelayPledge(Map<String, String> oldData, String productNo) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", oldData.get("market_code"));
		data.put("sec_account", oldData.get("sec_account"));
		data.put("sec_code", oldData.get("sec_code"));
		data.put("agreement_no", oldData.get("agreement_no"));
		data.put("product_no", productNo);
		data.put("serial_no", oldData.get("serial_no"));
		requestTrade((short) 4307, data);
	}
	
	/**
	 * 延期还款对话框
	 * @param map
	 */
	private void delayPledge(final Map<String, String> map) {
		// Resets the selection so each dialog starts on the first eligible term rather than one
		// picked in an earlier dialog.
		mCurrPledgeParamIndex = 0;
		String minDays = map.get("expand_min_days");
		int days = -1;
		// An empty expand_min_days maps to -1, which is the "cannot delay" marker used below. Any
		// other value must parse as an integer; for example, "30" gives 30.
		if ("".equals(minDays)) {
			days = -1;
		}else if ("0".equals(minDays)) {
			days = 0;
		}else{
			days = Integer.parseInt(minDays);
		}
		// No product term reaches the minimum delay, so the loan cannot be extended.
		boolean hasTerm = false;
		// For example, with a minimum of 30 and terms of 7, 14 and 90 days, the 90-day term sets
		// hasTerm. An incoming -1 finds a match whenever any term exists, but stays -1.
		for (int i = 0; i < mLstPledgeParams.size(); i++) {
			if (mLstPledgeParams.get(i).getDays() >= days) {
				hasTerm = true;
			}
		}
		if (!hasTerm) {
			days = -1;
		}
		final InteractDialog dlg = new InteractDialog();
		View v = View.inflate(getContext(), R.layout.layout_dlg_delayrepay, null);
		dlg.setCustomView(v);
		// 更新提示
		TextView tvHint = (TextView) v.findViewById(R.id.delayrepay_tv_hint);
		if (days == -1) {
			//首先判断是否可延期，产品期限为最大期限，提示不能再延期
			dlg.setOkBtnVisiable(View.GONE);
			tvHint.setText("(您当前的产品期限是最大期限，不能再延期)");
		}else {
			dlg.setOkBtnVisiable(View.VISIBLE);
			String strHint = "提示：<font color=\"#D80F0F\">延期购回按延期后对应品种的融资利率（全段）计算利息。</font>" +
					"如果到期日期为节假日，则履约截止日为到期日期之后的第一个交易日，节假日也将收取利息。请您注意及时购回质押证券。";
			Spanned span = Html.fromHtml(strHint);
			tvHint.setText(span);
		}
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getKey().equals("trade_days")) {
				// Only trade_days gets the day suffix for display. All other row fields are passed
				// to the dialog unchanged.
				bundle.putString(entry.getKey(), entry.getValue() + "天");
			}else{
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		dlg.setTitle("延期还款");
		dlg.setArguments(bundle);
		dlg.setOnCreateDialogListener(new InteractDialog.OnCreateDialogListener() {
			@Override
			public void onCreateDialog(View contentView) {
				TextView tvChoose = (TextView) contentView.findViewById(R.id.delayrepay_tv_chooseday);
				// Tapping the term field opens the drop-down. showCheckTypeWin returns at once
				// when there are no eligible terms.
				tvChoose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCheckTypeWin(map, v);
					}
				});
			}
		});
		dlg.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the term chosen in the drop-down, or the first eligible one if the
						// user never opened it. The interest shown in the confirm list is copied
						// from the dialog's text, so it matches what the user saw.
						LendPage.PledgeParam param = mLstTempPledgeParams.get(mCurrPledgeParamIndex);
						final String productNo = param.getProductNo();
						int delayDays = param.getDays();
						dlg.finish();
						// 进入确认信息对话框
						final ConfirmListDialog dlg1 = new ConfirmListDialog();
						Bundle bundle = new Bundle();
						String oldDate = map.get("business_date");
						ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new NameValuePair("协议编号", map
								.get("agreement_no")));
						pairs.add(new NameValuePair("原到期日", map.get("repur_date")));
						// The new due date is rebuilt from business_date plus the chosen term's
						// days, using the same rule as the dialog's display.
						pairs.add(new NameValuePair("新到期日", getNewDate(oldDate, delayDays)));
						pairs.add(new NameValuePair("应付利息", mTvNewInterest.getText().toString()));
						bundle.putParcelableArrayList("key_namevaluepairs", pairs);
						dlg1.setArguments(bundle);
						dlg1.setPledgeFlag(false);
						dlg1.setTitle("延期还款确认");
						dlg1.setOnClickAgreementListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ContractDialog d = new ContractDialog();
								d.setData(map);
								d.show(getFragmentManager());
							}
						});
						dlg1.setOnOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg1.finish();
								requestDelayPledge(map, productNo);
							}
						});
						dlg1.show(getFragmentManager());
					}
				});
		// The dialog is shown before its fields are filled below. This works because v was
		// inflated here and set as the custom view, so its children can be looked up and written
		// straight away.
		dlg.show(getFragmentManager());
		// 查找视图中的控件
		mLstTempPledgeParams.clear();
		mTvChooseDay = (TextView) v.findViewById(R.id.delayrepay_tv_chooseday);
		mTvNewInterest = (TextView) v.findViewById(R.id.delayrepay_tv_new_interest);
		mTvRate = (TextView) v.findViewById(R.id.txt_lilv);
		mTvNewDate = (TextView) v.findViewById(R.id.delayrepay_tv_new_date);
		// 更新延期时间
		if (days != -1) {
			// Keeps only terms at least as long as the minimum delay. The drop-down rows in
			// mLstChooseData are built in the same order, so a position in the list is also an
			// index into mLstTempPledgeParams.
			for (int i = 0; i < mLstPledgeParams.size(); i++) {
				LendPage.PledgeParam param = mLstPledgeParams.get(i);
				if (param.getDays() >= days) {
					mLstTempPledgeParams.add(param);
				}
			}
			mLstChooseData.clear();
			for (int i = 0; i < mLstTempPledgeParams.size(); i++) {
				LendPage.PledgeParam param = mLstTempPledgeParams.get(i);
				Map<String, String> m = new HashMap<String, String>();
				m.put("name", param.getDays() + "天");
				mLstChooseData.add(m);
			}
			// The initial display uses index 0, the first eligible term. At least one exists here,
			// because days is not -1 only when hasTerm was true.
			LendPage.PledgeParam param = mLstTempPledgeParams.get(mCurrPledgeParamIndex);
			// 应付利息
			double business = Double.parseDouble(map.get("repur_balance"));
			float rate = param.getRate();
			int period = param.getDays();
			int tradeDays = Integer.parseInt(map.get("rate_days"));
			// Simple interest over the term's days. For example, 100000 at a rate of 0.06 for 30
			// days with rate_days 360 gives 500. Since the arithmetic is in double, a rate_days of
			// 0 gives infinity rather than an exception.
			double interest = business * rate * period / tradeDays;
			mTvNewInterest.setText(DataUtils.formatMoney(interest));
			// The rate is shown as a percentage by plain float-to-string conversion, with no
			// rounding or formatting applied.
			mTvRate.setText(100 * rate + "");
			mTvChooseDay.setText(param.getDays() + "天");
			// 到期日更新
			String oldDate = map.get("business_date");
			mTvNewDate.setText(getNewDate(oldDate, period));
			mTvChooseDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowdown, 0);
		}else{
			// 不可延期
			mTvNewInterest.setText(map.get("total_interest"));
			mTvRate.setText("--");
			mTvChooseDay.setText("不可延期");
			// 交易查询返回的日期需要转换格式
			String strDate = map.get("est_repur_date");
			try {
				Date date = DateUtils.FORMATTER_DATE.parse(strDate);
				strDate = DateUtils.FORMATTER_DATE_EN.format(date);
				mTvNewDate.setText(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
				mTvNewDate.setText(strDate);
			}
			// Removes the arrow so the term field no longer looks like a drop-down.
			mTvChooseDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	/**
	 * 由旧的日期变为新的日期
	 * @param oldDate 旧日期
	 * @param delayDays 延期天数
	 * @return 新日期
	 */
	private String getNewDate(String oldDate, int delayDays) {
		Date date = null;
		try {
			date = DateUtils.FORMATTER_DATE.parse(oldDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String newDate = "";
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// 天数增加
			int d = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, d + delayDays);
			newDate = DateUtils.FORMATTER_DATE_EN.format(calendar.getTime());
		}
		return newDate;
	}
	
	/**
	 * 显示延期天数选择窗口
	 * @param map
	 * @param v
	 */
	private void showCheckTypeWin(final Map<String, String> map, View v) {
		if (mLstTempPledgeParams.size() == 0) {
			return;
		}
		// The field is reassigned on every call so the popup's dismiss listener, created only
		// once, restores the arrow on the current dialog's view.
		mTvChooseDay = (TextView) v;
		mTvChooseDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowup, 0);
		if (mCheckTypeWin == null) {
			mCheckTypeWin = new PopupWindow(getActivity());
			// The width is taken from the field when the popup is first created and kept for every
			// later dialog.
			mCheckTypeWin.setWidth(mTvChooseDay.getMeasuredWidth());
			mCheckTypeWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mCheckTypeWin.setTouchable(true);
			mCheckTypeWin.setOutsideTouchable(true);
			mCheckTypeWin.setFocusable(true);
			mCheckTypeWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_white));
			mLvChoose = new ListView(getActivity());
			mChooseAdapter = new SimpleAdapter(getActivity(), mLstChooseData,
					R.layout.layout_myloanspage_poplistitem, new String[]{"name"},
					new int[]{R.id.item_tv_name});
			mLvChoose.setAdapter(mChooseAdapter);
			mCheckTypeWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							mTvChooseDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowdown, 0);
						}
					});
			mCheckTypeWin.setContentView(mLvChoose);
		}
		if (!mCheckTypeWin.isShowing()) {
			// The listener is replaced each time because it captures the current row's map.
			// Reusing the first one would compute interest and dates from an old row.
			mLvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Stores the position for the OK listener in delayPledge. The
							// interest, rate and date below follow the same formulas delayPledge
							// uses for the first term.
							mCurrPledgeParamIndex = position;
							// 更新利率
							LendPage.PledgeParam param = mLstTempPledgeParams.get(position);
							String name = mLstChooseData.get(position).get("name");
							// 应付利息
							double business = Double.parseDouble(map.get("repur_balance"));
							float rate = param.getRate();
							int period = param.getDays();
							int rateDays = Integer.parseInt(map.get("rate_days"));
							double interest = business * rate * period / rateDays;
							mTvNewInterest.setText(DataUtils.formatMoney(interest));
							mTvRate.setText(100 * rate + "");
							// 新到期日
							String oldDate = map.get("business_date");
							mTvNewDate.setText(getNewDate(oldDate, period));
							mTvChooseDay.setText(name);
							mCheckTypeWin.dismiss();
						}
					});
			// Refreshes the reused adapter after delayPledge has refilled mLstChooseData for this
			// row.
			mChooseAdapter.notifyDataSetChanged();
			mCheckTypeWin.showAsDropDown(v);
		}
	}
	
	/**
	 * 请求提前还款交易
	 * @param oldData
	 */
	private void requestAheadPledge(Map<String, String> oldData) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", oldData.get("market_code"));
		data.put("sec_account", oldData.get("sec_account"));
		data.put("sec_code", oldData.get("sec_code"));
		data.put("agreement_no", oldData.get("agreement_no"));
		data.put("serial_no", oldData.get("serial_no"));
		data.put("product_no", oldData.get("product_no"));
		requestTrade((short) 4305, data);
	}
	
	/**
	 * 提前还款操作
	 * @param map
	 */
	private void aheadPledge(final Map<String, String> map) {
		final AheadRepayDialog aheadDlg = new AheadRepayDialog();
		aheadDlg.setData(map);
		aheadDlg.setOnOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aheadDlg.finish();
					// 进入确认信息对话框
					final ConfirmListDialog dlg = new ConfirmListDialog();
					Bundle bundle = new Bundle();
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new NameValuePair("协议编号", map.get("agreement_no")));
					pairs.add(new NameValuePair("融资金额", map.get("business_balance")));
					pairs.add(new NameValuePair("可用资金", aheadDlg.getBalance()));
					pairs.add(new NameValuePair("还款金额", map.get("repur_balance")));
					bundle.putParcelableArrayList("key_namevaluepairs", pairs);
					dlg.setArguments(bundle);
					dlg.setTitle("提前还款确认");
					dlg.setOnClickAgreementListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PageIntent intent = new PageIntent(
									MyLoansPage.this, RiskContractWebPage.class);
							Bundle bundle = new Bundle();
							bundle.putString("key_url",
									DataModule.HTTP_PELDGE_TRADE_CONTRACT1);
							bundle.putString("key_title", "交易协议");
							intent.setArguments(bundle);
							startPage(R.id.mainpage_content, intent);
						}
					});
					dlg.setPledgeFlag(false);
					dlg.setOnClickAgreementListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ContractDialog d = new ContractDialog();
							d.setData(map);
							d.show(getFragmentManager());
						}
					});
					dlg.setOnOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.finish();
									requestAheadPledge(map);
								}
							});
					dlg.show(getFragmentManager());
				}
			});
		aheadDlg.setTitle("提前还款");
		aheadDlg.show(getFragmentManager());
	}

	/**
	 * 请求补充质押交易
	 * @param oldData
	 * @param entrsutAmt
	 */
	private void requestSupplyPledge(Map<String, String> oldData, String entrsutAmt) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", oldData.get("market_code"));
		data.put("sec_account", oldData.get("sec_account"));
		data.put("sec_code", oldData.get("sec_code"));
		data.put("agreement_no", oldData.get("agreement_no"));
		data.put("entrust_amt", entrsutAmt);
		requestTrade((short) 4303, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key closes the page through finish, so result code 10 is set here too. Other
		// keys go to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 补充质押股份操作
	 * @param map
	 */
	private void supplyPledge(final Map<String, String> map) {
		final SupplyPledgeDialog dlg = new SupplyPledgeDialog();
		dlg.setData(map);
		dlg.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edt = (EditText) dlg.findViewByTag("entrust_amt");
				final String entrustAmt = edt.getText().toString();
				// An empty share count keeps the dialog open with an alert. Any non-empty text is
				// passed on as it is, with no numeric check here.
				if (entrustAmt.length() == 0) {
					showAlert("补充股份不能为空!");
				}else{
					dlg.finish();
					// 进入确认信息对话框
					final ConfirmListDialog dlg1 = new ConfirmListDialog();
					Bundle bundle = new Bundle();
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new NameValuePair("协议编号", map.get("agreement_no")));
					pairs.add(new NameValuePair("融资金额", map.get("business_balance")));
					pairs.add(new NameValuePair("补充股份", entrustAmt));
					bundle.putParcelableArrayList("key_namevaluepairs", pairs);
					dlg1.setArguments(bundle);
					dlg1.setTitle("补充质押确认");
					dlg1.setPledgeFlag(true);
					dlg1.setOnClickAgreementListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ContractDialog d = new ContractDialog();
							d.setData(map);
							d.show(getFragmentManager());
						}
					});
					dlg1.setOnOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg1.finish();
									requestSupplyPledge(map, entrustAmt);
								}
							});
					dlg1.show(getFragmentManager());
				}
			}
		});
		dlg.setTitle("补充质押");
		dlg.show(getFragmentManager());
	}
}
