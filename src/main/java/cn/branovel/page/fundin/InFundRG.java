/*
 * Lets the user subscribe to a fund by typing a six-digit fund code and an amount on a custom
 * number keyboard, picking a securities account, confirming, and sending the order. Typing the
 * sixth code digit sends a quote request, and a FiveNewPackage reply fills in the fund name and
 * selects the account whose market code matches. The confirm dialog's OK button calls requestRG,
 * which sends the code, the amount and the selected account as a trade request. An InFundRGPackage
 * reply shows the order number, then resets the form and re-queries the balance. A
 * QueryBalancePackage reply shows the main account's fetchable balance, which is also requested
 * each time the page resumes.
 */
package cn.branovel.page.fundin;

import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.quote.pkg.FiveNewPackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.http.trade.pkg.InFundRGPackage;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InFundRG extends PageImpl
{

	private KeyboardView			mKeyboardView		= null;
	private TextView				mTvAccount			= null;
	private LinearLayout			mLlChooseAccount	= null;
	private TextView				mTvFundName			= null;
	private EditText				mEdtFundCode		= null;
	private EditText				mEdtMoney			= null;
	private TextView				mTvOk				= null;
	private KeyboardUtils			mKeyboardUtils		= null;
	/**
	 * Account whose market code and securities account requestRG sends; it is set either by a
	 * matching fund reply or by checking a button in the account list.
	 */
	private AccountInfo				mAccountInfo		= null;
	private RadioGroup				mRgAccountList		= null;
	/**
	 * Kept parallel to mAccountList, so index i of both arrays is the same account; createList
	 * relies on this to map a checked button back to its account.
	 */
	private List<AccountInfo>		mLstAccounts		= new ArrayList<AccountInfo>();
	private String[]				mAccountList		= null;
	private ImageView				mIvChooseAccount	= null;
	private TextView				mTvBalance			= null;

	@Override
	protected void initPage()
	{
		this.setContentView(R.layout.layout_infundrg);
		mTvBalance = (TextView) this.findViewById(R.id.infundrgpage_tv_balance);
		mIvChooseAccount = (ImageView) this.findViewById(R.id.infundrgpage_iv_chooseaccount);
		mKeyboardView = (KeyboardView) this.findViewById(R.id.infundrgpage_keyboardview);
		mTvAccount = (TextView) this.findViewById(R.id.infundrgpage_tv_account);
		mLlChooseAccount = (LinearLayout) this.findViewById(R.id.infundrgpage_ll_chooseaccount);
		if (null != mLlChooseAccount)
		{
			mLlChooseAccount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					// Tapping the row toggles the account list open or shut, with the arrow
					// pointing up while it is open.
					if (mRgAccountList.getVisibility() == View.GONE)
					{
						mRgAccountList.setVisibility(View.VISIBLE);
						mIvChooseAccount.setImageResource(R.drawable.icon_arrowup);
					}
					else
					{
						mRgAccountList.setVisibility(View.GONE);
						mIvChooseAccount.setImageResource(R.drawable.icon_arrowdown);
					}
					
				}
			});
		}
		mTvFundName = (TextView) this.findViewById(R.id.infundrgpage_tv_fundname);
		mEdtFundCode = (EditText) this.findViewById(R.id.infundrgpage_edt_fundcode);
		if (null != mEdtFundCode)
		{
			mEdtFundCode.addTextChangedListener(mTextWatcher);
			// Returning true consumes the touch, so the EditText's own touch handling, and with it
			// the system keyboard, does not run; the custom number keyboard is shown instead.
			mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
					return true;
				}
			});
		}
		mEdtMoney = (EditText) this.findViewById(R.id.infundrgpage_edt_money);
		if (null != mEdtMoney)
		{
			// Same handling as the fund code field: the custom number keyboard takes the place of
			// the system one.
			mEdtMoney.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_number);
					return true;
				}
			});
		}
		mTvOk = (TextView) this.findViewById(R.id.infundrgpage_tv_ok);
		if (null != mTvOk)
		{
			mTvOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					final String fundCode = mEdtFundCode.getText().toString();
					// Checks run in order and stop at the first failure: an empty code, then a
					// code that is not exactly six characters (e.g. "12345"), then an empty
					// amount, then an amount that parses to zero or fails to parse.
					if (fundCode.length() == 0)
					{
						showTip("基金代码不能为空!");
					}
					else if (fundCode.length() != 6)
					{
						showTip("基金代码填写不正确，请确认后重输!");
					}
					else
					{
						final String fundName = mTvFundName.getText().toString();
						final String money = mEdtMoney.getText().toString();
						if (money.length() == 0)
						{
							showTip("认购金额不能为空!");
						}
						else
						{
							// For example, "0.00" parses to 0.0 and gets the zero tip, "abc"
							// throws NumberFormatException and gets the invalid-amount tip, and
							// "100" goes on to the dialog.
							try
							{
								if (Double.parseDouble(money) == 0)
								{
									showTip("认购金额不能为0！");
									return;
								}
							}
							catch (Exception e)
							{
								showTip("认购金额输入不正确！");
								return;
							}
							// The dialog gets the three rows through a Bundle under
							// key_namevaluepairs; only its OK button sends the order, using the
							// code and amount captured here.
							ConfirmListDialog dlg = new ConfirmListDialog();
							Bundle bundle = new Bundle();
							ArrayList<NameValuePair> lst = new ArrayList<NameValuePair>();
							lst.add(new NameValuePair("基金代码", fundCode));
							lst.add(new NameValuePair("基金名称", fundName));
							lst.add(new NameValuePair("认购金额", money));
							bundle.putParcelableArrayList("key_namevaluepairs", lst);
							dlg.setArguments(bundle);
							dlg.setTitle("基金认购确认");
							dlg.setOnOkListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v)
								{
									requestRG(fundCode, money);
								}
							});
							dlg.show(getFragmentManager());
						}
					}
				}
			});
		}
		mRgAccountList = (RadioGroup) this.findViewById(R.id.infundrgpage_rg_accountlist);
	}

	/**
	 * Rebuilds rg with one styled radio button per name and checks the one at index; each listener
	 * captures its position idx so that a check maps back to mLstAccounts and mAccountList.
	 */
	private void createList(int index, String[] names, final RadioGroup rg)
	{
		rg.removeAllViews();
		rg.removeAllViewsInLayout();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < names.length; i++)
		{
			final int idx = i;
			RadioButton rb = new RadioButton(getActivity());
			rb.setBackgroundResource(R.drawable.selector_listitem);
			rb.setLayoutParams(layoutParams);
			rb.setText(names[i]);
			rb.setButtonDrawable(R.drawable.selector_radiobutton);
			rb.setTextColor(getResources().getColor(R.color.txt_normal));
			// The button is checked before its listener is attached, so this initial check does
			// not set mAccountInfo; an index past the end checks nothing.
			if (i == index)
			{
				rb.setChecked(true);
			}
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						// Unchecks every other child, so only the newly checked button stays
						// checked.
						for (int i = 0; i < rg.getChildCount(); i++)
						{
							RadioButton rb = (RadioButton) rg.getChildAt(i);
							if (rb != buttonView)
							{
								rb.setChecked(false);
							}
						}
						// The label and mAccountInfo, which requestRG sends, follow the checked
						// account.
						mAccountInfo = mLstAccounts.get(idx);
						mTvAccount.setText(mAccountList[idx]);
						mRgAccountList.setVisibility(View.GONE);
						mIvChooseAccount.setImageResource(R.drawable.icon_arrowdown);
					}
				}
			});
			rg.addView(rb);
		}
	}

	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		// Each resume re-queries the balance, so it is refreshed when the user returns to the
		// page.
		this.requestData();
	}

	@Override
	public void requestData()
	{
		this.requestBalance();
	}

	private void requestFundName()
	{
		final String fundCode = mEdtFundCode.getText().toString();
		// Only a six-character code is looked up, and the code is sent under Codes.
		if (fundCode.length() == 6)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("Codes", fundCode);
			this.requestQuote((short) 9801, params);
		}
	}

	public void requestBalance()
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("currency", "0");
		this.requestTrade((short) 3201, data);
	}

	private void requestRG(final String fundCode, final String money)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("sec_code", fundCode);
		data.put("entrust_balance", money);
		// Without a selected account, both account fields are still sent, as empty strings.
		if (null != mAccountInfo)
		{
			data.put("market_code", mAccountInfo.getMarketCode());
			data.put("sec_account", mAccountInfo.getSecAccount());
		}
		else
		{
			data.put("market_code", "");
			data.put("sec_account", "");
		}
		this.requestTrade((short) 3031, data);
	}

	/** fundCode输入事件 */
	private TextWatcher	mTextWatcher	= new TextWatcher() {
											
											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count)
											{
											}
											
											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after)
											{
											}
											
											@Override
											public void afterTextChanged(Editable s)
											{
												// Reads the field rather than s. A six-character
												// code triggers a name lookup; any other length
												// resets the name to -- and clears the amount, so no
												// amount is kept from a previous fund.
												String text = mEdtFundCode.getText().toString();
												if (text.length() == 6)
												{
													requestFundName();
												}
												else
												{
													mTvFundName.setText("--");
													mEdtMoney.setText("");
												}
											}
										};

	@Override
	protected void initData()
	{
		// Uses mKeyboardView and mEdtFundCode, which are found in initPage, so initPage must have
		// run first; the fund code field gets the number keyboard at the start.
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<AccountInfo> accounts = userInfo.getAccounts();
		mLstAccounts.clear();
		mLstAccounts.addAll(accounts);
		// Labels are the market name, a space, then the securities account; for example, market X
		// and account 123 give "X 123".
		if (mLstAccounts.size() > 0)
		{
			mAccountList = new String[accounts.size()];
			for (int i = 0; i < accounts.size(); i++)
			{
				AccountInfo account = accounts.get(i);
				mAccountList[i] = new StringBuilder(String.valueOf(account.getMarketName())).append(" ").append(account.getSecAccount()).toString();
			}
			// The first account is shown by default, but mAccountInfo stays null until a fund name
			// reply matches a market or an account is picked.
			mTvAccount.setText(mAccountList[0]);
		}
		else
		{
			mAccountList = new String[0];
			mTvAccount.setText("无股东账户");
		}
		// With no accounts, the label array is empty and createList adds no buttons; otherwise
		// button 0 starts checked, matching the default label.
		createList(0, mAccountList, mRgAccountList);
	}

	@Override
	protected void updateFromQuote(QuotePackageImpl pkg)
	{
		// Any non-zero error code shows the server message and skips the rest of the reply.
		if (pkg.getErrCode() != 0)
		{
			this.showTip(pkg.getErrMsg());
		}
		else
		{
			if (pkg instanceof FiveNewPackage)
			{
				List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() > 0)
				{
					// Only the first row is used: NM holds the fund name and M holds the market
					// code that is compared with each account.
					Map<String, String> map = data.get(0);
					String fundName = map.get("NM");
					mTvFundName.setText(fundName);
					String marketCode = map.get("M");
					mAccountInfo = null; // the account of an earlier fund is not kept
					for (int i = 0; i < mLstAccounts.size(); i++)
					{
						// The first account with the same market code wins. Checking its button
						// fires the check listener if it was not already checked, which also
						// updates the label and closes the list. If no account matches,
						// mAccountInfo stays null.
						if (marketCode.equals(mLstAccounts.get(i).getMarketCode()))
						{
							mAccountInfo = mLstAccounts.get(i);
							((RadioButton) mRgAccountList.getChildAt(i)).setChecked(true);
							break;
						}
					}
					// Once a fund is found, the keyboard moves to the amount field.
					mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_number);
				}
				else
				{
					this.showTip("没有基金" + mEdtFundCode.getText().toString() + "的信息!");
				}
			}
		}
	}

	@Override
	protected void resetData()
	{
		// Clearing the code also fires the text watcher, which sets the name to -- and clears the
		// amount again; the keyboard then returns to the fund code field.
		mTvFundName.setText("--");
		mEdtFundCode.setText("");
		mEdtMoney.setText("");
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg)
	{
		if (pkg.getErrCode() != 0)
		{
			this.showTip(pkg.getErrMsg());
		}
		else
		{
			if (pkg instanceof InFundRGPackage)
			{
				List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() > 0)
				{
					// The order number comes from the first row; dismissing the alert resets the
					// form and re-queries the balance.
					Map<String, String> map = data.get(0);
					final String entrustNo = map.get("entrust_no");
					this.showAlert("您的委托已提交，委托号:" + entrustNo, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							resetData();
							requestData();
						}
					});
				}
			}
			else if(pkg instanceof QueryBalancePackage)
			{
				List<Map<String, String>> data = pkg.getResponseData();
				// Each row whose main_account_flag is "1" writes its fetch_balance, so if several
				// rows match, the last one shows; if none match, the old text stays.
				for(int i = 0; i < data.size(); i++)
				{
					Map<String, String> map = data.get(i);
					final String flag = map.get("main_account_flag");
					if("1".equals(flag))
					{
						final String balance = map.get("fetch_balance");
						mTvBalance.setText(balance);
					}
				}
			}
		}
	}

}
