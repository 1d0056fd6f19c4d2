/*
 * Runs a money-transfer page that moves funds between a bank account and a fund account, in the
 * direction set by the integer read in receiveData. On resume, requestData calls requestBanks,
 * which either reuses the banks cached in UserInfo or sends trade 3229. updateFromTrade dispatches
 * replies by package type: a bank list is turned into BankInfo objects and stored in UserInfo, and
 * updateData then rebuilds mLstData for the list adapter. Tapping a bank fills the detail pane,
 * shows the password fields that bank needs, flips mBankSwitcher to the detail child and asks for
 * the balance. Submit validates the input and opens a confirmation dialog, and only its OK button
 * sends trade 3023. Bank logos come from a local resource, the image cache or a download that
 * updateFromImage applies later.
 */
package cn.branovel.page.trade;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.BankInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.QueryBanksPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.http.trade.pkg.TransferPackage;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.ImageUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.cache.Cache;
import com.gallenia.libs.cache.ImageCache;
import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferPage extends PageImpl
{
	/**
	 * Bundle key read by receiveData; its int value should be TYPE_BANK2SECURITY or
	 * TYPE_SECURITY2BANK.
	 */
	public static final String EXTRA_KEY_TRANSFERTYPE = "key_transfertype";
	/**
	 * initData picks this or TRANSFER_OUT into mCurrTransfer, which requestTransfer sends as the
	 * transfer type.
	 */
	public static final String TRANSFER_IN = "I";
	public static final String TRANSFER_OUT = "O";
	/**
	 * Compared against mTransferType throughout to pick texts, password flags, balance queries and
	 * result messages.
	 */
	public static final int TYPE_BANK2SECURITY = 0;// 银行转证券
	public static final int TYPE_SECURITY2BANK = 1;// 证券转银行

	/**
	 * Views are looked up once here, and the listeners read the fields only when they fire. By
	 * then every findViewById below has run, even though mEdtMoney is assigned after the list
	 * click listener is created.
	 */
	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_transferpage);

		mFundPwdArea = (LinearLayout) findViewById(R.id.transferpage_fundpwd_area);
		mFundPwdDivider = findViewById(R.id.transferpage_fundpwd_divider);

		mBankPwdArea = (LinearLayout) findViewById(R.id.transferpage_bankpwd_area);
		mBankPwdDivider = findViewById(R.id.transferpage_bankpwd_divider);

		mTvBankName = (TextView) findViewById(R.id.transferpage_tv_bank_name);
		if (mTvBankName != null)
		{
			mTvBankName.getPaint().setFakeBoldText(true);
		}

		mTvBankAccount = (TextView) findViewById(R.id.transferpage_tv_bank_account);
		mTvCurrencyName = (TextView) findViewById(R.id.transferpage_tv_currencyname);
		mIvBankLogo = (ImageView) findViewById(R.id.transferpage_iv_bank_logo);
		mTvHint = (TextView) findViewById(R.id.transferpage_tv_hint);

		mBankSwitcher = (ViewSwitcher) findViewById(R.id.transferpage_viewswitcher);

		mListView = (ListView) findViewById(R.id.transferpage_listview);
		if (mListView != null)
		{
			mAdapter = new MySimpleAdapter(getContext(), mLstData, R.layout.layout_transferpage_listitem,
					new String[]
					{ ITEM_BANK_NAME, ITEM_BANK_LOGO, ITEM_BANK_ACCOUNT, ITEM_BANK_CURRENCY_NAME }, new int[]
					{ R.id.item_tv_bank_name, R.id.item_iv_bank_logo, R.id.item_tv_bank_account,
							R.id.item_tv_currencyname });

			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id)
				{
					// index matches mLstData because updateData builds one row per bank in
					// UserInfo order and the adapter shows that same list.
					Map<String, Object> map = mLstData.get(index);
					mCurrBankInfo = (BankInfo) map.get(ITEM_BANK);
					mTvBankName.setText(mCurrBankInfo.getName());
					String account = (String) map.get(ITEM_BANK_ACCOUNT);
					String currencyName = (String) map.get(ITEM_BANK_CURRENCY_NAME);
					mTvBankAccount.setText(account);
					mTvCurrencyName.setText(currencyName);
					// A positive logo is a drawable resource id. Otherwise the downloaded bitmap
					// is used, which stays null until the image arrives.
					if (mCurrBankInfo.getLogo() > 0)
					{
						mIvBankLogo.setImageResource(mCurrBankInfo.getLogo());
					}
					else
					{
						mIvBankLogo.setImageBitmap(mCurrBankInfo.getLogoBmp());
					}
					// These toggles decide which passwords submit will require, because the submit
					// check tests the areas' visibility. The bank's in flags apply for deposits
					// and its out flags for withdrawals.
					if (mTransferType == TYPE_BANK2SECURITY)
					{
						mEdtMoney.setHint("请输入充值金额!");
						if (mCurrBankInfo.isNeedBankInPwd())
						{
							mBankPwdArea.setVisibility(View.VISIBLE);
							mBankPwdDivider.setVisibility(View.VISIBLE);
						}
						else
						{
							mBankPwdArea.setVisibility(View.GONE);
							mBankPwdDivider.setVisibility(View.GONE);
						}
						if (mCurrBankInfo.isNeedFundInPwd())
						{
							mFundPwdArea.setVisibility(View.VISIBLE);
							mFundPwdDivider.setVisibility(View.VISIBLE);
						}
						else
						{
							mFundPwdArea.setVisibility(View.GONE);
							mFundPwdDivider.setVisibility(View.GONE);

						}
					}
					else if (mTransferType == TYPE_SECURITY2BANK)
					{
						mEdtMoney.setHint("请输入取现金额!");
						if (mCurrBankInfo.isNeedBankOutPwd())
						{
							mBankPwdArea.setVisibility(View.VISIBLE);
							mBankPwdDivider.setVisibility(View.VISIBLE);
						}
						else
						{
							mBankPwdArea.setVisibility(View.GONE);
							mBankPwdDivider.setVisibility(View.GONE);
						}
						if (mCurrBankInfo.isNeedFundOutPwd())
						{
							mFundPwdArea.setVisibility(View.VISIBLE);
							mFundPwdDivider.setVisibility(View.VISIBLE);
						}
						else
						{
							mFundPwdArea.setVisibility(View.GONE);
							mFundPwdDivider.setVisibility(View.GONE);
						}
					}
					// Clears input left from an earlier selection so passwords typed for another
					// bank are not sent with this one.
					mEdtFundPwd.setText("");
					mEdtBankPwd.setText("");
					mEdtMoney.setText("");
					mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);
					// Moves to the detail child (index 1). The back key and mLlLine return to the
					// list with showPrevious.
					mBankSwitcher.showNext();
					
					// Has an effect only for security-to-bank, which needs the maximum
					// withdrawable amount in the hint.
					requestBalance();
				}
			});

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.transferpage_nodataswitcher);
			// The list shows this switcher instead of itself while mLstData is empty.
			mListView.setEmptyView(mNoDataSwitcher);
		}

		mLlLine = (LinearLayout) findViewById(R.id.transferpage_ll_line);
		if (mLlLine != null)
		{
			mLlLine.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the selected-bank line goes back from the detail pane to the bank
					// list.
					mBankSwitcher.showPrevious();
				}
			});
		}

		mEdtMoney = (EditText) findViewById(R.id.transferpage_edt_money);
		if (mEdtMoney != null)
		{
			// Returning true consumes the touch, so the field's default touch handling does not
			// run and only the custom KeyboardView is shown.
			mEdtMoney.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// mKeyboardUtils is normally already created at the end of initPage, so this
					// branch only covers a touch that arrives before that.
					if (mKeyboardUtils == null)
					{
						mKeyboardUtils = new KeyboardUtils(getActivity(), (KeyboardView) findViewById(R.id.transferpage_keyboardview));
					}
					// The amount field uses the symbols layout, and both password fields use the
					// number layout.
					mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);
					return true;
				}
			});
		}
		mEdtFundPwd = (EditText) findViewById(R.id.transferpage_edt_fundpwd);
		if (mEdtFundPwd != null)
		{
			mEdtFundPwd.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (mKeyboardUtils == null)
					{
						mKeyboardUtils = new KeyboardUtils(getActivity(), (KeyboardView) findViewById(R.id.transferpage_keyboardview));
					}
					mKeyboardUtils.showKeyboard(mEdtFundPwd, R.xml.keyboard_number);
					return true;
				}
			});
		}
		mEdtBankPwd = (EditText) findViewById(R.id.transferpage_edt_bankpwd);
		if (mEdtBankPwd != null)
		{
			mEdtBankPwd.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (mKeyboardUtils == null)
					{
						mKeyboardUtils = new KeyboardUtils(getActivity(), (KeyboardView) findViewById(R.id.transferpage_keyboardview));
					}
					mKeyboardUtils.showKeyboard(mEdtBankPwd, R.xml.keyboard_number);
					return true;
				}
			});
		}

		mTvSubmit = (TextView) findViewById(R.id.transferpage_tv_submit);
		if (mTvSubmit != null)
		{
			mTvSubmit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// These values are captured when submit is tapped, and the OK listener later
					// sends exactly these strings even if a field changes while the dialog is
					// open.
					String money = mEdtMoney.getText().toString();
					String fundPwd = mEdtFundPwd.getText().toString();
					String bankPwd = mEdtBankPwd.getText().toString();
					// The do-while(false) lets the password checks break out to the end. The
					// amount checks return, which has the same effect.
					do
					{
						if (mTransferType == TYPE_BANK2SECURITY)
						{
							if (money.length() == 0)
							{
								showTip("充值金额不能为空！");
								return;
							}
							else
							{
								try
								{
									// Text such as "0.00" parses to 0 and is rejected. Text that
									// does not parse, such as "1.2.3", throws and lands in the
									// catch.
									double dblMoney = Double.parseDouble(money);
									if (dblMoney == 0)
									{
										showTip("充值金额不能为0！");
										return;
									}
								}
								catch (Exception e)
								{
									showTip("充值金额输入不正确！");
									return;
								}
							}

						}
						else if (mTransferType == TYPE_SECURITY2BANK)
						{
							if (money.length() == 0)
							{
								showTip("取现金额不能为空！");
								return;
							}
							else
							{
								try
								{
									double dblMoney = Double.parseDouble(money);
									if (dblMoney == 0)
									{
										showTip("取现金额不能为0！");
										return;
									}
								}
								catch (Exception e)
								{
									showTip("取现金额输入不正确！");
									return;
								}
							}

						}
						// Requires a bank password only when the item click listener showed that
						// area for the current bank and direction.
						if (mBankPwdArea.getVisibility() == View.VISIBLE && bankPwd.length() == 0)
						{
							showTip("银行密码不能为空！");
							break;
						}
						if (mFundPwdArea.getVisibility() == View.VISIBLE && fundPwd.length() == 0)
						{
							showTip("资金密码不能为空！");
							break;
						}

						// Nothing is sent yet; the dialog lists fund account, bank account,
						// direction and amount, and the transfer starts only from its OK button.
						ConfirmListDialog dlg = new ConfirmListDialog();
						Bundle bundle = new Bundle();
						ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new NameValuePair("资金账号", mCurrBankInfo.getFundAccount()));
						pairs.add(new NameValuePair("银行账号", mCurrBankInfo.getBankAccount()));
						String title = "";
						if (mTransferType == TYPE_BANK2SECURITY)
						{
							title = "银行转证券";
						}
						else if (mTransferType == TYPE_SECURITY2BANK)
						{
							title = "证券转银行";
						}
						pairs.add(new NameValuePair("划转方向", title));
						pairs.add(new NameValuePair("转账金额", money));
						// The dialog receives the name/value rows through its arguments under this
						// key.
						bundle.putParcelableArrayList("key_namevaluepairs", pairs);
						dlg.setArguments(bundle);
						dlg.setTitle(title);
						dlg.setOnOkListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								requestTransfer(money, bankPwd, fundPwd);
							}

						});
						dlg.show(getFragmentManager());
					}
					while (false);
				}
			});
		}
		// Created unconditionally so the amount field opens with the symbols keyboard as soon as
		// the page is built.
		mKeyboardUtils = new KeyboardUtils(getActivity(), (KeyboardView) findViewById(R.id.transferpage_keyboardview));
		mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);

		if (getParent() == null)
		{
			// 如果是最底层的界面,才需要绑定Bar
			bindBar(R.id.mainpage_titlebar);
		}
	}

	/**
	 * Sends trade 3201 only for security-to-bank and only after a bank has been picked. The login
	 * password from UserInfo goes in as fund_pwd, and the bank's code, accounts and currency
	 * identify the account.
	 */
	private void requestBalance()
	{
		if (mTransferType == TYPE_SECURITY2BANK && mCurrBankInfo != null)
		{
			Map<String, String> data = new HashMap<String, String>();
			UserInfo userInfo = DataModule.getInstance().getUserInfo();
			data.put("fund_account", mCurrBankInfo.getFundAccount());
			data.put("bank_code", mCurrBankInfo.getCode());
			data.put("bank_account", mCurrBankInfo.getBankAccount());
			data.put("fund_pwd", userInfo.getPassword());
			data.put("currency", mCurrBankInfo.getCurrency());
			requestTrade((short) 3201, data);
		}
	}
	/**
	 * Relies on mCurrBankInfo having been set by a list selection and on mCurrTransfer having been
	 * set by initData. The amount is sent exactly as typed.
	 */
	private void requestTransfer(String money, String bankPwd, String fundPwd)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("bank_pwd", bankPwd);
		map.put("fund_pwd", fundPwd);
		map.put("transfer_balance", money);
		map.put("fund_account", mCurrBankInfo.getFundAccount());
		map.put("bank_code", mCurrBankInfo.getCode());
		map.put("bank_account", mCurrBankInfo.getBankAccount());
		map.put("transfe_type", mCurrTransfer);
		map.put("currency", mCurrBankInfo.getCurrency());
		requestTrade((short) 3023, map);
	}
	/**
	 * Runs after a successful transfer's alert is dismissed. It clears all three inputs, reopens
	 * the amount keyboard and, for withdrawals, refreshes the balance hint.
	 */
	@Override
	protected void resetData()
	{
		mEdtMoney.setText("");
		mEdtFundPwd.setText("");
		mEdtBankPwd.setText("");
		mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);
		requestBalance();
	}

	/**
	 * Rebuilds each bank's logo URL the same way updateFromTrade did, so a finished download is
	 * matched to its bank by string equality. Every bank whose code matches gets the bitmap, and
	 * the list is rebuilt after each match.
	 */
	@Override
	protected void updateFromImage(String url)
	{
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<BankInfo> banks = userInfo.getBanks();
		for (int i = 0; i < banks.size(); i++)
		{
			BankInfo bankInfo = banks.get(i);
			String rawUrl = new StringBuilder().append(DataModule.HTTP_BANK_LOGO).append(bankInfo.getCode()).append(".png")
					.toString();
			if (rawUrl.equals(url))
			{
				Cache cache = getCacheManager().loadCache(url, ImageCache.class);
				if (cache != null)
				{
					ImageCache imgCache = (ImageCache) cache;
					bankInfo.setLogoBmp(imgCache.getBitmap());
					updateData();
				}
			}
		}
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg)
	{
		if (pkg instanceof QueryBanksPackage)
		{
			// Stopped before the error check so the no-data progress ends even when the bank query
			// fails.
			dismissNoDataProgress();
		}
		do
		{
			// Any nonzero error code only shows the server message; no data from the package is
			// used.
			if (pkg.getErrCode() != 0)
			{
				showTip(pkg.getErrMsg());
				break;
			}
			if (pkg instanceof QueryBanksPackage)
			{
				UserInfo userInfo = DataModule.getInstance().getUserInfo();
				// The cached list is replaced, not merged, and later requestBanks calls reuse it
				// without a network call until the refresh button clears it.
				userInfo.clearBanks();
				List<Map<String, String>> bankData = pkg.getResponseData();
				for (int i = 0; i < bankData.size(); i++)
				{
					Map<String, String> map = bankData.get(i);
					BankInfo bankInfo = new BankInfo();
					bankInfo.setName(map.get("bank_name"));
					bankInfo.setCode(map.get("bank_code"));
					bankInfo.setFundAccount(map.get("fund_account"));
					String bankAccount = map.get("bank_account");
					bankInfo.setBankAccount(bankAccount);
					bankInfo.setCurrency(map.get("currency"));
					bankInfo.setCurrencyName(map.get("currency_name"));
					bankInfo.setMainAccountFlag(map.get("main_fund_acc_flag"));
					bankInfo.setTransableBalance(map.get("transable_balance"));
					bankInfo.setInnerTransferFlag(map.get("inner_trafer_flag"));
					String bankCode = map.get("bank_code");
					// A bundled drawable is preferred. Otherwise a cached bitmap is used, and
					// failing that a download is requested whose result updateFromImage applies.
					int logo = ImageUtils.getBankLogoByCode(getContext(), bankCode);
					String url = new StringBuilder().append(DataModule.HTTP_BANK_LOGO).append(bankCode).append(".png").toString();
					if (logo > 0)
						bankInfo.setLogo(logo);
					else
					{
						Cache cache = getCacheManager().loadCache(url, ImageCache.class);
						if (cache != null)
						{
							ImageCache imgCache = (ImageCache) cache;
							Bitmap bmp = imgCache.getBitmap();
							// A cache entry can exist with no bitmap, and that case is downloaded
							// again too.
							if (bmp != null)
								bankInfo.setLogoBmp(imgCache.getBitmap());
							else
							{
								requestImage(url);
							}
						}
						else
						{
							requestImage(url);
						}
					}
					bankInfo.setCheckFundPwdInFlag(map.get("chk_fundpwd_in"));
					bankInfo.setCheckFundPwdOutFlag(map.get("chk_fundpwd_out"));
					bankInfo.setCheckBankPwdInFlag(map.get("chk_bkpwd_in"));
					bankInfo.setCheckBankPwdOutFlag(map.get("chk_bkpwd_out"));
					bankInfo.setCheckBankPwdQueryFlag(map.get("chk_bkpwd_qry"));
					bankInfo.setCheckFundPwdQueryFlag(map.get("chk_fundpwd_qry"));

					userInfo.addBank(bankInfo);
				}
				updateData();
				break;
			}
			else if (pkg instanceof QueryBalancePackage)
			{
				// Only the first row whose main_account_flag is "1" sets the hint; if no row
				// matches, the hint keeps its previous text.
				List<Map<String, String>> data = pkg.getResponseData();
				for (int i = 0; i < data.size(); i++)
				{
					Map<String, String> map = data.get(i);
					String flag = map.get("main_account_flag");
					if ("1".equals(flag))
					{
						String balance = map.get("transable_balance");
						mEdtMoney.setHint(new StringBuilder("最大可取:").append(balance).toString());
						break;
					}
				}
			}
			else if (pkg instanceof TransferPackage)
			{
				List<Map<String, String>> data = pkg.getResponseData();
				// An empty success reply shows nothing. For example, a withdrawal with entrust_no
				// "123" builds "取现成功，委托号:123!".
				if (data.size() > 0)
				{
					Map<String, String> map = data.get(0);
					String entrustNo = map.get("entrust_no");
					String msg = new StringBuilder("成功，委托号:").append(entrustNo).append("!").toString();
					if (mTransferType == TYPE_BANK2SECURITY)
					{
						msg = new StringBuilder("充值").append(msg).toString();
					}
					else if (mTransferType == TYPE_SECURITY2BANK)
					{
						msg = new StringBuilder("取现").append(msg).toString();
					}
					// Dismissing the alert, not showing it, triggers resetData, so the form is
					// cleared only after the user closes it.
					showAlert(msg, new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							resetData();
						}
					});
				}
			}
		}
		while (false);
	}
	/**
	 * Needs mTransferType from receiveData already applied. For any other value, the texts are
	 * left alone and mCurrTransfer keeps TRANSFER_IN.
	 */
	@Override
	protected void initData()
	{
		if (mTransferType == TYPE_BANK2SECURITY)
		{
			mCurrTransfer = TRANSFER_IN;
			mTvSubmit.setText("充值");
			mEdtMoney.setHint("请输入充值金额!");
			mTvHint.setText("充值时间周一至周五9:00-16:00，节假日除外。");
		}
		else if (mTransferType == TYPE_SECURITY2BANK)
		{
			mCurrTransfer = TRANSFER_OUT;
			mTvSubmit.setText("取现");
			mEdtMoney.setHint("请输入取现金额!");
			mTvHint.setText("取现时间周一至周五9:00-16:00，节假日除外。");
		}
	}

	/**
	 * Row map keys. The first four in the adapter's from-array are bound by SimpleAdapter, while
	 * the logo bitmap and the BankInfo itself are read by code.
	 */
	private final String ITEM_BANK_NAME = "item_bank_name";
	private final String ITEM_BANK_LOGO = "item_bank_logo";
	private final String ITEM_BANK_LOGO_BITMAP = "item_bank_logo_bitmap";
	private final String ITEM_BANK_ACCOUNT = "item_bank_account";
	private final String ITEM_BANK = "item_bank";
	private final String ITEM_BANK_CURRENCY_NAME = "item_bank_currency_name";
	private void updateData()
	{
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<BankInfo> banks = userInfo.getBanks();
		mLstData.clear();
		for (int i = 0; i < banks.size(); i++)
		{
			BankInfo bank = banks.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// Long accounts are masked to their last four digits; for example, "6222021234"
			// (length 10) gives leftLen 6 and "尾号为1234". Accounts shorter than four characters are
			// shown whole.
			int len = bank.getBankAccount().length();
			if (len >= 4)
			{
				int leftLen = len - 4;
				map.put(ITEM_BANK_ACCOUNT, "尾号为" + bank.getBankAccount().substring(leftLen));
			}
			else
				map.put(ITEM_BANK_ACCOUNT, bank.getBankAccount());
			map.put(ITEM_BANK_NAME, bank.getName());
			map.put(ITEM_BANK_LOGO, bank.getLogo());
			map.put(ITEM_BANK_LOGO_BITMAP, bank.getLogoBmp());
			map.put(ITEM_BANK, bank);
			map.put(ITEM_BANK_CURRENCY_NAME, bank.getCurrencyName());
			mLstData.add(map);
		}
		// mAdapter stays null when the layout has no list view, and then only mLstData is
		// refilled.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void requestData()
	{
		requestBanks();
	}

	private void requestBanks()
	{
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<BankInfo> banks = userInfo.getBanks();
		// With banks already cached, the list is rebuilt through the handler instead of asking the
		// server again.
		if (banks.size() > 0)
		{
			mUIHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					updateData();
				}
			});
		}
		else
		{
			// An empty list means a server round trip. The no-data progress shown here is
			// dismissed when the bank package arrives in updateFromTrade.
			showNoDataProgress();
			Map<String, String> map = new HashMap<String, String>();
			map.put("fund_account", "");
			requestTrade((short) 3229, map);
		}
	}

	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		// Each resume calls requestData, which usually redraws from the UserInfo cache and goes to
		// the server only when no banks are cached.
		requestData();
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch()
	{
		return false;
	}

	@Override
	public void showProgress()
	{
		// mRefreshItem exists only after onCreatePageBarMenu. Showing item 3 swaps the refresh
		// button for the running animation; without a bar, the parent page or the base class shows
		// progress.
		if (mRefreshItem != null)
		{
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null)
			{
				mAnimRefresh.start();
			}
		}
		else
		{
			if (getParent() instanceof PageImpl)
			{
				PageImpl p = (PageImpl) getParent();
				p.showProgress();
			}
			else
				super.showProgress();
		}
	}

	@Override
	public void dismissProgress()
	{
		// Shows item 2 again, the plain refresh button, and stops the animation.
		if (mRefreshItem != null)
		{
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null)
			{
				mAnimRefresh.stop();
			}
		}
		else
		{
			if (getParent() instanceof PageImpl)
			{
				PageImpl p = (PageImpl) getParent();
				p.dismissProgress();
			}
			else
				super.dismissProgress();
		}
	}

	@Override
	public void receiveData(Bundle bundle)
	{
		// Without the key, mTransferType keeps its default of bank-to-security.
		if (bundle != null && bundle.containsKey(EXTRA_KEY_TRANSFERTYPE))
		{
			mTransferType = bundle.getInt(EXTRA_KEY_TRANSFERTYPE);
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		// Item 0 is the back image. Item 2 is refresh: clearing the cached banks forces
		// requestBanks to query the server.
		if (menuitem.getItemId() == 0)
		{
			finish();
		}
		else if (menuitem.getItemId() == 2)
		{
			UserInfo userInfo = DataModule.getInstance().getUserInfo();
			userInfo.clearBanks();
			requestData();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		// Item ids used elsewhere: 0 back, 1 title, 2 refresh image and 3 animated view.
		// showProgress and dismissProgress switch the group between 3 and 2.
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		if (mTransferType == TYPE_BANK2SECURITY)
		{
			BarMenuTextItem titleItem = new BarMenuTextItem(1, "银行转证券");
			titleItem.setTag(TitleBar.Position.CENTER);
			titleItem.setTextSize(18);
			menu.addItem(titleItem);
		}
		else if (mTransferType == TYPE_SECURITY2BANK)
		{
			BarMenuTextItem titleItem = new BarMenuTextItem(1, "证券转银行");
			titleItem.setTag(TitleBar.Position.CENTER);
			titleItem.setTextSize(18);
			menu.addItem(titleItem);
		}

		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem item1 = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(item1);
		BarMenuCustomItem item2 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The cast requires anim_refresh to be an animation-list drawable; this reference is
		// started and stopped by the progress methods.
		mAnimRefresh = ((AnimationDrawable) iv.getDrawable());
		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// While the detail pane (child 1) is shown, back returns to the bank list instead of
			// leaving the page.
			if (mBankSwitcher.getDisplayedChild() == 1)
			{
				mBankSwitcher.showPrevious();
			}
			else
				handled = super.onKeyDown(keyCode, event);
		}
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Binds rows through SimpleAdapter and then sets the logo explicitly, using the resource id
	 * when it is positive and the possibly null bitmap otherwise.
	 */
	class MySimpleAdapter extends SimpleAdapter
	{
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			if (view != null)
			{
				TextView tvBankName = (TextView) view.findViewById(R.id.item_tv_bank_name);
				tvBankName.getPaint().setFakeBoldText(true);// 加粗
				Map<String, Object> map = (Map<String, Object>) this.getItem(position);
				// Unboxing requires every row to carry ITEM_BANK_LOGO, which updateData always
				// puts.
				int logo = (Integer) map.get(ITEM_BANK_LOGO);
				Bitmap bmpLogo = (Bitmap) map.get(ITEM_BANK_LOGO_BITMAP);
				ImageView ivBankLogo = (ImageView) view.findViewById(R.id.item_iv_bank_logo);
				if (logo > 0)
					ivBankLogo.setImageResource(logo);
				else
					ivBankLogo.setImageBitmap(bmpLogo);
			}
			return view;
		}
	}

	/**
	 * Sent as the transfer type by requestTransfer; initData sets it from the direction.
	 */
	private String mCurrTransfer = TRANSFER_IN;

	private EditText mEdtMoney;
	private EditText mEdtFundPwd;
	private EditText mEdtBankPwd;
	private LinearLayout mFundPwdArea;
	private View mFundPwdDivider;
	private LinearLayout mBankPwdArea;
	private View mBankPwdDivider;
	private TextView mTvSubmit = null;
	
	private BankInfo mCurrBankInfo = null;
	private TextView mTvBankName = null;
	private TextView mTvBankAccount = null;
	private ImageView mIvBankLogo = null;
	private TextView mTvHint = null;
	/**
	 * 控制被选择银行的动画
	 */
	private ViewSwitcher mBankSwitcher = null;
	/**
	 * 显示银行列表的控件
	 */
	private ListView mListView;

	private LinearLayout mLlLine = null;
	private BarMenuGroupItem mRefreshItem = null;

	private AnimationDrawable mAnimRefresh = null;
	private TextView mTvCurrencyName = null;
	
	/**
	 * Created with the thread's looper at construction, so posted updateData calls run on that
	 * thread after requestBanks returns.
	 */
	private Handler mUIHandler = new Handler();
	
	private KeyboardUtils mKeyboardUtils = null;
	private MySimpleAdapter mAdapter = null;
	/**
	 * Overwritten by receiveData when the bundle carries EXTRA_KEY_TRANSFERTYPE.
	 */
	private int mTransferType = TYPE_BANK2SECURITY;// 默认为银行转证券
	/**
	 * The adapter wraps this same list, so updateData clears and refills it in place and then
	 * notifies the adapter rather than replacing the reference.
	 */
	private List<Map<String, Object>> mLstData = new ArrayList<Map<String, Object>>();
}
