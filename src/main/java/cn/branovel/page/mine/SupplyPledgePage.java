/*
 * Drives a page for adding pledged stock to an existing pledge contract and for partly releasing
 * pledged stock. receiveData stores the incoming bundle and fills tagged views. initData or
 * refresh then runs a chain of trade requests, each sent from updateFromTrade when the previous
 * one succeeds: pledge details (4401), then the market value still needed (4415), then the
 * pledgeable stocks (4413). The user picks a stock and enters a share count, confirms it in a
 * dialog, and requestSupplyPledge sends 4303. Each list row opens a release dialog that ends in
 * requestTermPledge (4309). mData must be received before the chain or the OK button runs, because
 * both read it without a null check.
 */
package cn.branovel.page.mine;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.Goods;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.dialog.ContractDialog;
import cn.branovel.dialog.TermPledgeDialog;
import cn.branovel.http.trade.data.TradeUtils;
import cn.branovel.http.trade.pkg.QueryPledgeDetailsPackage;
import cn.branovel.http.trade.pkg.QueryPledgesPackage;
import cn.branovel.http.trade.pkg.QuerySupplyMoneyPackage;
import cn.branovel.http.trade.pkg.SupplyPledgePackage;
import cn.branovel.http.trade.pkg.TermPledgePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 补充质押页面
 */
public class SupplyPledgePage extends PageImpl
{
	/**
	 * 初始协议编号
	 */
	private String mInitAgreementNo = "";

	/**
	 * Current agreement number, serial number and market code, copied from the received bundle.
	 * The first two are sent with the supply request; the market code filters the pledgeable stock
	 * list.
	 */
	private String mAgreementNo = "";
	private String mMarketCode = "";
	private String mSerialNo = "";

	/**
	 * Pledge detail rows from the 4401 response, shown by mAdapter; each map key is matched to a
	 * view tag in a row.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	private SupplyPledgeAdapter mAdapter = null;

	private ListView mListView = null;

	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;
	private LinearLayout mContent = null;
	private TextView mTvOk = null;
	private EditText mEdtNeedStock = null;
	private TextView mTvNeedStock = null;
	private Bundle mData = null;
	private TextView mTvStockHandler = null;
	private RadioGroup mStockListArea = null;

	/**
	 * Pledgeable stocks from the 4413 response in the same market; mCurrStockIndex indexes this
	 * list, with -1 meaning no stock chosen.
	 */
	private List<Goods> mLstGoods = new ArrayList<Goods>();
	private int mCurrStockIndex = -1;

	/**
	 * 需要补充的市值
	 */
	private double mNeedMoney = 0;

	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_supplypledgepage);

		// 设置列表
		mListView = (ListView) findViewById(R.id.supplypledgepage_listview);
		// The view switcher is the list's empty view, so it shows whenever mLstData has no rows.
		if (mListView != null)
		{
			mAdapter = new SupplyPledgeAdapter();
			mListView.setAdapter(mAdapter);

			// 无数据处理
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.supplypledgepage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}

		// 内容
		mContent = (LinearLayout) findViewById(R.id.supplypledgepage_content);

		mTvOk = (TextView) findViewById(R.id.supplypledgepage_tv_ok);
		if (mTvOk != null)
		{
			mTvOk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Checks run in order: a stock must be chosen, then the share field must be
					// non-empty. Only then is the confirmation dialog shown, and only its OK
					// button sends the request.
					if (mCurrStockIndex < 0)
					{
						showTip("您未选择补充质押的股票！");
					}
					else
					{
						// mEdtNeedStock is assigned further down in initPage, but it is read only
						// when the user clicks, so it is set by then.
						final String stock = mEdtNeedStock.getText().toString();
						if (stock.length() == 0)
						{
							showTip("补充股份不能为空!");
						}
						else
						{
							final ConfirmListDialog dlg = new ConfirmListDialog();
							Bundle bundle = new Bundle();
							ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
							pairs.add(new NameValuePair("协议编号", mData.getString("agreement_no")));
							pairs.add(new NameValuePair("补充证券", mLstGoods.get(mCurrStockIndex).getGoodsName()));
							pairs.add(new NameValuePair("补充股份", stock));
							bundle.putParcelableArrayList("key_namevaluepairs", pairs);
							dlg.setArguments(bundle);
							dlg.setTitle("补充质押确认");
							dlg.setPledgeFlag(true);
							dlg.setOnClickAgreementListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									ContractDialog d = new ContractDialog();
									Map<String, String> map = new HashMap<String, String>();
									// Every bundle key is copied through getString; a value that
									// is not a String comes out as null in the map.
									for (String key : mData.keySet())
									{
										map.put(key, mData.getString(key));
									}
									d.setData(map);
									d.show(getFragmentManager());
								}
							});
							dlg.setOnOkListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// The confirm dialog is closed first. requestSupplyPledge then
									// builds its request from the selected stock and the stored
									// agreement and serial numbers.
									dlg.finish();
									Map<String, String> map = new HashMap<String, String>();
									for (String key : mData.keySet())
									{
										map.put(key, mData.getString(key));
									}
									requestSupplyPledge(map, stock);
								}
							});
							dlg.show(getFragmentManager());
						}
					}
				}
			});
		}
		mEdtNeedStock = (EditText) findViewById(R.id.supplypledgepage_edt_needstock);
		mTvNeedStock = (TextView) findViewById(R.id.supplypledgepage_tv_needstock);

		// 获得补充股票处理器
		mTvStockHandler = (TextView) findViewById(R.id.supplypledgepage_tv_stockhandler);
		if (mTvStockHandler != null)
		{
			mTvStockHandler.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Toggles the stock radio list and swaps the arrow icon to match.
					// mStockListArea is assigned after this listener is set, which works because
					// it is read only at click time.
					if (mStockListArea.getVisibility() == View.GONE)
					{
						mStockListArea.setVisibility(View.VISIBLE);
						mTvStockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowup, 0);
					}
					else
					{
						mStockListArea.setVisibility(View.GONE);
						mTvStockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowdown, 0);
					}
				}
			});
		}
		mStockListArea = (RadioGroup) findViewById(R.id.supplypledgepage_rg_stocklist);

		// 标题栏
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	public void initData()
	{
		requestData();
	}

	@Override
	protected void resetData()
	{
		// Clears the entered share count; it is called after a successful supply before the page
		// reloads.
		mEdtNeedStock.setText("");
	}

	private void updateStockList(int index)
	{
		// Rebuilds one radio button per entry in mLstGoods. The button at index is pre-checked,
		// and -1 checks none. The listener is attached after setChecked, so pre-checking does not
		// fire it.
		mStockListArea.removeAllViews();
		mStockListArea.removeAllViewsInLayout();
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < mLstGoods.size(); i++)
		{
			final int idx = i;
			final Goods goods = mLstGoods.get(i);
			RadioButton rb = new RadioButton(getActivity());
			rb.setBackgroundResource(R.drawable.selector_listitem);
			rb.setLayoutParams(p);
			rb.setText(goods.getGoodsName() + "(可用股份:" + goods.getPledgeAmt() + ")");
			rb.setButtonDrawable(R.drawable.selector_radiobutton);
			rb.setTextColor(getResources().getColor(R.color.txt_normal));
			if (i == index)
			{
				rb.setChecked(true);
			}
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						mCurrStockIndex = idx;
						mTvStockHandler.setText(goods.getGoodsName() + " " + goods.getGoodsCode());
						mStockListArea.setVisibility(View.GONE);
						String lastPrice = goods.getLastPrice();
						// The suggested share count is mNeedMoney divided by the last price,
						// rounded up. For example, 1000 at price 3 leaves a remainder, so
						// (int)(333.3 + 1) gives 334; 1000 at price 4 divides exactly and gives
						// 250.
						float price = Float.parseFloat(lastPrice);
						int amount = 0;
						if (mNeedMoney % price == 0)
						{
							amount = (int) (mNeedMoney / price);
						}
						else
						{
							// 向下取整进1
							amount = (int) (mNeedMoney / price + 1);
						}
						// The computed count is only displayed; the share count that gets sent
						// comes from mEdtNeedStock.
						mTvNeedStock.setText(String.valueOf(amount));

						mTvStockHandler.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrowdown, 0);
					}
				}
			});
			mStockListArea.addView(rb);
		}
	}

	/**
	 * 获得质押列表
	 */
	public void requestPledgeList()
	{
		// Both filters are left empty. The response is filtered to the current market in
		// updateFromTrade.
		Map<String, String> data = new HashMap<String, String>();
		data.put("product_no", ""); // 产品代码 Y
		data.put("sec_code", ""); // 证券表示
		requestTrade((short) 4413, data);
	}

	/**
	 * 补充质押
	 * 
	 * @param entrsutAmt
	 *            补仓股票
	 */
	private void requestSupplyPledge(Map<String, String> data, String entrsutAmt)
	{
		// The caller must have a stock selected (mCurrStockIndex >= 0); the OK handler checks this
		// before the confirmation can lead here.
		Goods g = mLstGoods.get(mCurrStockIndex);
		Map<String, String> map = new HashMap<String, String>();
		map.put("market_code", g.getMarketCode());
		map.put("sec_account", g.getSecAccount());
		map.put("sec_code", g.getGoodsCode());
		map.put("agreement_no", mAgreementNo);
		map.put("entrust_amt", entrsutAmt);
		map.put("serial_no", mSerialNo);
		requestTrade((short) 4303, map);
	}

	@Override
	public void receiveData(Bundle bundle)
	{
		// The bundle is kept even when it is null, and later code reads mData without checking it.
		mData = bundle;
		if (bundle != null)
		{
			// 初始协议编号
			if (bundle.containsKey("init_agrmt_no"))
			{
				mInitAgreementNo = bundle.getString("init_agrmt_no");
			}
			// 当期协议编号,用于提交接口
			if (bundle.containsKey("agreement_no"))
			{
				mAgreementNo = bundle.getString("agreement_no");
			}
			// 合同流水号,用于提交
			if (bundle.containsKey("serial_no"))
			{
				mSerialNo = bundle.getString("serial_no");
			}
			if (bundle.containsKey("market_code"))
			{
				mMarketCode = bundle.getString("market_code");
			}
			// Any TextView inside mContent whose tag equals a bundle key gets that value trimmed.
			// Blank values leave the view's existing text unchanged.
			for (String key : bundle.keySet())
			{
				View v = mContent.findViewWithTag(key);
				if (v instanceof TextView)
				{
					TextView tv = (TextView) v;
					String value = bundle.getString(key);
					if (value.trim().length() != 0)
					{
						tv.setText(value.trim());
					}
				}
			}
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		// Item ids are the ones set in onCreatePageBarMenu: 0 is back, 2 is refresh.
		if (menuitem.getItemId() == 0)
		{
			finish();
		}
		if (menuitem.getItemId() == 2)
		{
			requestData();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "补充质押");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);

		// The group holds the refresh button (id 2) and a spinner view (id 3). showProgress and
		// dismissProgress switch which of them is visible.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem item11 = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(item11);
		BarMenuCustomItem item2 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The cast relies on the anim_refresh drawable being an AnimationDrawable.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		return true;
	}

	@Override
	public void showProgress()
	{
		// The bar menu must already be created, because mRefreshItem is used here without a null
		// check.
		mRefreshItem.showItem(3);
		if (mAnimRefresh != null)
		{
			mAnimRefresh.start();
		}
	}

	@Override
	public void dismissProgress()
	{
		mRefreshItem.showItem(2);
		if (mAnimRefresh != null)
		{
			mAnimRefresh.stop();
		}
	}

	@Override
	protected void onPageResume()
	{
		super.onPageResume();
	}

	@Override
	public void requestData()
	{
		requestPledgeDetails();
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg)
	{
		// The no-data progress started in requestPledgeDetails is dismissed whenever a details
		// response arrives, whether or not it failed.
		if (pkg instanceof QueryPledgeDetailsPackage)
		{
			dismissNoDataProgress();
		}
		// On any error the message is shown and no further request in the chain is sent.
		if (pkg.getErrCode() != 0)
		{
			// 错误
			showTip(pkg.getErrMsg());
		}
		// 获取质押信息成功
		else if (pkg instanceof QueryPledgeDetailsPackage)
		{
			List<Map<String, String>> data = pkg.getResponseData();
			mLstData.clear();
			mLstData.addAll(data);
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
			// Step two of the load chain; it needs mData for the ratio.
			requestNeedMoney();
		}
		// 获得需要补充市值成功
		else if (pkg instanceof QuerySupplyMoneyPackage)
		{
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0)
			{
				String money = data.get(0).get("dis_market_value");
				mNeedMoney = Double.parseDouble(money);
				// A negative value is clamped to 0 both on screen and in mNeedMoney. With 0, the
				// share suggestion computes 0 % price == 0 and shows 0.
				if (mNeedMoney < 0)
				{
					money = "0";
					mNeedMoney = 0;
				}
				TextView tv = (TextView) findViewById(R.id.item_tv_needmoney);
				if (tv != null)
				{
					tv.setText(money);
				}
			}
			// Step three runs even when the response had no rows, so the stock list is still
			// refreshed.
			requestPledgeList();
		}
		// 补充质押成功
		else if (pkg instanceof SupplyPledgePackage)
		{
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0)
			{
				Map<String, String> map = data.get(0);
				showAlert("您的委托已提交，委托号:" + map.get("entrust_no"), new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// The entry field is cleared before the full chain reloads.
						resetData();
						requestData();
					}
				});
			}
		}
		// 部分解除质押成功
		else if (pkg instanceof TermPledgePackage)
		{
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0)
			{
				Map<String, String> map = data.get(0);
				showAlert("您的委托已提交，委托号:" + map.get("entrust_no"), new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						requestData();
					}
				});
			}
		}
		// 获取质押股列表
		else if (pkg instanceof QueryPledgesPackage)
		{
			List<Map<String, String>> data = pkg.getResponseData();
			mLstGoods.clear();
			// A missing or non-numeric pledgable_amt leaves the available share count at 0.
			for (int i = 0; i < data.size(); i++)
			{
				Map<String, String> map = data.get(i);
				String stockCode = map.get("sec_code");
				String stockName = map.get("sec_name");
				String marketCode = map.get("market_code");
				String lastPrice = map.get("close_price");
				// 质押可补充股票
				String pledgeAmt = map.get("pledgable_amt");
				int amt = 0;
				try
				{
					amt = Integer.parseInt(pledgeAmt);
				}
				catch (Exception e)
				{
				}
				// 除去当前非当前市场的股票
				if (marketCode.equals(mMarketCode))
				{
					String goodsId = TradeUtils.getGoodsIdByMarket(marketCode, stockCode);
					// TradeUtils builds a goods id from the market and code, and that id is parsed
					// as an int.
					Goods g = new Goods(Integer.parseInt(goodsId), stockName);
					g.setMarketCode(marketCode);
					g.setLastPrice(lastPrice);
					g.setPledgeAmt(amt);
					g.setSecAccount(map.get("sec_account"));
					mLstGoods.add(g);
				}
			}
			// The list has been rebuilt, so any old index may point at a different stock. The
			// selection and its label are therefore reset, and the radio list is redrawn with
			// nothing checked.
			mCurrStockIndex = -1;
			mTvStockHandler.setText("请选择补充证券");
			updateStockList(mCurrStockIndex);
		}
	}

	/**
	 * 需要补充市值信息
	 */
	private void requestNeedMoney()
	{
		Map<String, String> data = new HashMap<String, String>();
		// The ratio comes from the received bundle's warning_keep_ratio, paired with the initial
		// agreement number.
		data.put("current_ratio", mData.getString("warning_keep_ratio")); // 当前履约保障比例
		data.put("agreement_no", mInitAgreementNo); // 初始协议编号
		requestTrade((short) 4415, data);
	}

	/**
	 * 请求质押列表数据
	 */
	public void requestPledgeDetails()
	{
		// The progress shown here is dismissed in updateFromTrade when the details package
		// returns.
		showNoDataProgress();
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", ""); // 市场 Y
		data.put("sec_account", ""); // 股东账号 Y
		data.put("sec_code", ""); // 证券代码 Y
		data.put("serial_no", ""); // 合同流水号 Y
		// Only the current agreement number and the business type are filled; the other fields are
		// sent empty.
		data.put("agreement_no", mAgreementNo);// 当前协议编号 Y

		data.put("start_date", ""); // 开始日期 Y
		data.put("end_date", ""); // 结束日期 Y
		data.put("delivery_flag", ""); // 合同状态 Y
		data.put("qry_logical", ""); // 多条件查询逻辑 Y
		data.put("aplly_flag", ""); // 补充质押状态 Y
		data.put("init_agrmt_no", ""); // 初始协议编号,不填为所有 Y
		data.put("entrust_type", "54"); // 业务类别 Y
		requestTrade((short) 4401, data);
	}

	// 部分解除质押
	private void requestTermPledge(Map<String, String> data, String amt, String balance)
	{
		// The identifying fields are copied from the chosen row's map, and the entered amounts are
		// added to them.
		Map<String, String> map = new HashMap<String, String>();
		map.put("market_code", data.get("market_code"));
		map.put("sec_account", data.get("sec_account"));
		map.put("sec_code", data.get("sec_code"));
		map.put("agreement_no", data.get("agreement_no"));
		map.put("serial_no", data.get("serial_no"));
		map.put("entrust_amt", amt);
		map.put("entrust_balance", balance);
		requestTrade((short) 4309, map);
	}

	/**
	 * 部分解除质押对话框
	 */
	private void termPledge(final Map<String, String> map)
	{
		// Opens the release dialog for one pledge row; its OK button validates the input and then
		// opens a second confirmation.
		final TermPledgeDialog dlg = new TermPledgeDialog();
		dlg.setData(map);
		dlg.setTitle("部分解除质押");
		dlg.setOnOkListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox cbAmount = (CheckBox) dlg.findViewById(R.id.termpledge_cb_amount);
				CheckBox cbBalance = (CheckBox) dlg.findViewById(R.id.termpledge_cb_balance);
				EditText edtAmount = (EditText) dlg.findViewById(R.id.termpledge_edt_amount);
				EditText edtBalance = (EditText) dlg.findViewById(R.id.termpledge_edt_balance);
				// At least one of share count or amount must be checked, and each checked field
				// must be non-empty. An unchecked field is sent as "". For example, with only the
				// amount checked and 500 entered, amt is "" and balance is "500".
				if (cbAmount.isChecked() || cbBalance.isChecked())
				{
					String amount = edtAmount.getText().toString();
					String balance = edtBalance.getText().toString();
					if (cbBalance.isChecked())
					{
						if (balance.length() == 0)
						{
							showAlert("解除质押金额不能为空!");
							return;
						}
					}
					else
					{
						balance = "";
					}
					if (cbAmount.isChecked())
					{
						if (amount.length() == 0)
						{
							showAlert("解除质押股份不能为空!");
							return;
						}
					}
					else
					{
						amount = "";
					}

					// 返回数据
					final String entrustAmount = amount;
					final String entrustBalance = balance;

					// The input dialog is closed before the confirmation dialog is shown.
					dlg.finish();
					// 弹出确认框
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
					dlg1.setOnClickAgreementListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ContractDialog d = new ContractDialog();
							d.setData(map);
							d.show(getFragmentManager());
						}
					});
					dlg1.setOnOkListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dlg1.finish();
							requestTermPledge(map, entrustAmount, entrustBalance);
						}
					});
					dlg1.show(getFragmentManager());
				}
				else
				{
					showAlert("请选择质押股份或者质押金额!");
				}
			}
		});
		dlg.show(getFragmentManager());
	}

	/**
	 * Binds mLstData rows to list items by view tag and wires each row's release button to
	 * termPledge.
	 */
	private class SupplyPledgeAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mLstData.size();
		}

		@Override
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = View.inflate(getContext(), R.layout.layout_supplypledgepage_listitem, null);
			}
			// The cast assumes each row map from the response is a HashMap.
			final HashMap<String, String> map = (HashMap<String, String>) getItem(position);
			for (Map.Entry<String, String> entry : map.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				// Each map entry fills the TextView tagged with its key; keys with no matching
				// view are ignored.
				View v = convertView.findViewWithTag(key);
				if (v instanceof TextView)
				{
					TextView tv = (TextView) v;
					tv.setText(value);
				}
			}

			// The listener is set again on every bind, so a recycled view always releases the row
			// it currently shows.
			TextView tvSupply = (TextView) convertView.findViewById(R.id.item_tv_termpledge);
			tvSupply.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					termPledge(map);
				}
			});
			return convertView;
		}

		@Override
		public Object getItem(int position)
		{
			return mLstData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position serves as the item id.
			return position;
		}
	}
}
