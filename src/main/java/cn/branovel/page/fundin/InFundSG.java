/*
 * Runs a fund subscription page where the user picks a securities account, enters a fund code and
 * an amount, and submits the order. initPage finds the views and wires the custom number keyboard,
 * the account drop-down and the OK button, while initData fills the account list from the user
 * data. Typing a six-character code sends a quote request, and updateFromQuote shows the fund name
 * and selects the account whose market code matches. On confirmation requestSG sends a trade
 * request built from the code, the amount and mAccountInfo. updateFromTrade then shows the entrust
 * number, resets the form and reloads the balance.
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
import cn.branovel.http.trade.pkg.InFundSGPackage;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InFundSG extends PageImpl {
	private KeyboardView mKeyboardView = null;
	private TextView mTvAccount = null;
	private LinearLayout mLlChooseAccount = null;
	private TextView mTvFundName = null;
	private EditText mEdtFundCode = null;
	private EditText mEdtMoney = null;
	private TextView mTvOk = null;
	private KeyboardUtils mKeyboardUtils = null;
	/**
	 * Account sent with the subscription. It stays null until a radio button is checked by the
	 * user or by a quote match; while it is null, requestSG sends empty market and account values.
	 */
	private AccountInfo mAccountInfo = null;
	private RadioGroup mRgAccountList = null;
	/**
	 * Kept in the same order as mAccountList and the radio buttons in mRgAccountList, so one index
	 * addresses all three.
	 */
	private List<AccountInfo> mLstAccounts = new ArrayList<AccountInfo>();
	/**
	 * Display labels, each the market name, a space, then the account number, built in initData.
	 */
	private String[] mAccountList = null;
	private ImageView mIvChooseAccount = null;
	private TextView mTvBalance = null;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_infundsg);

		mTvBalance = (TextView) findViewById(R.id.infundsgpage_tv_balance);
		mIvChooseAccount = (ImageView) findViewById(R.id.infundsgpage_iv_chooseaccount);
		mKeyboardView = (KeyboardView) findViewById(R.id.infundsgpage_keyboardview);
		mTvAccount = (TextView) findViewById(R.id.infundsgpage_tv_account);
		mLlChooseAccount = (LinearLayout) findViewById(R.id.infundsgpage_ll_chooseaccount);
		// The click toggles the account list. mRgAccountList is assigned at the end of this
		// method, which runs before any click can arrive.
		if (mLlChooseAccount != null) {
			mLlChooseAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mRgAccountList.getVisibility() == View.GONE) {
						mRgAccountList.setVisibility(View.VISIBLE);
						mIvChooseAccount
								.setImageResource(R.drawable.icon_arrowup);
					} else {
						mRgAccountList.setVisibility(View.GONE);
						mIvChooseAccount
								.setImageResource(R.drawable.icon_arrowdown);
					}
				}
			});
		}
		mTvFundName = (TextView) findViewById(R.id.infundsgpage_tv_fundname);
		mEdtFundCode = (EditText) findViewById(R.id.infundsgpage_edt_fundcode);
		// 输入框监听
		if (mEdtFundCode != null) {
			mEdtFundCode.addTextChangedListener(mTextWatcher);
			// Returning true consumes the touch, so the field's default touch handling does not
			// run and only the custom number keyboard is shown. mKeyboardUtils is created in
			// initData.
			mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtFundCode,
							R.xml.keyboard_number);
					return true;
				}
			});
		}
		mEdtMoney = (EditText) findViewById(R.id.infundsgpage_edt_money);
		if (mEdtMoney != null) {
			mEdtMoney.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtMoney,
							R.xml.keyboard_number);
					return true;
				}
			});
		}
		mTvOk = (TextView) findViewById(R.id.infundsgpage_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String fundCode = mEdtFundCode.getText().toString();
					// Checks run in order: empty code, code not six characters, empty amount,
					// amount parsing to zero, amount not parseable. Each failure shows a tip and
					// stops.
					if (fundCode.length() == 0) {
						showTip("基金代码不能为空!");
					} else if (fundCode.length() != 6) {
						showTip("基金代码填写不正确，请确认后重输!");
					} else {
						// The name is read from the label as displayed, which is "--" if no quote
						// has filled it.
						final String fundName = mTvFundName.getText()
								.toString();
						final String money = mEdtMoney.getText().toString();
						if (money.length() == 0) {
							showTip("申购金额不能为空!");
						} else {
							try {
								// Example: "0.00" parses to 0 and is rejected, while "12a" throws
								// and falls into the catch.
								if (Double.parseDouble(money) == 0) {
									showTip("申购金额不能为0！");
									return;
								}
							} catch (Exception e) {
								showTip("申购金额输入不正确！");
								return;
							}

							// The dialog lists code, name and amount under the bundle key
							// "key_namevaluepairs". The trade request is sent only when the user
							// presses OK.
							final ConfirmListDialog dlg = new ConfirmListDialog();
							final Bundle bundle = new Bundle();
							ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
							pairs.add(new NameValuePair("基金代码", fundCode));
							pairs.add(new NameValuePair("基金名称", fundName));
							pairs.add(new NameValuePair("申购金额", money));
							bundle.putParcelableArrayList("key_namevaluepairs",
									pairs);
							dlg.setArguments(bundle);
							dlg.setTitle("基金申购确认");
							dlg.setOnOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestSG(fundCode, money);
								}
							});
							dlg.show(getFragmentManager());
						}
					}
				}
			});
		}
		mRgAccountList = (RadioGroup) findViewById(R.id.infundsgpage_rg_accountlist);
	}

	/**
	 * Rebuilds rg with one RadioButton per label and checks the one at selectedIndex. That check
	 * is made before the listener is attached, so it does not change mAccountInfo or the account
	 * label.
	 */
	private void createList(int selectedIndex, final String[] accountName,
			final RadioGroup rg) {
		rg.removeAllViews();
		rg.removeAllViewsInLayout();
		// 一个一个往RadioGroup里面添加RadioButton
		final ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < accountName.length; i++) {
			final RadioButton rb = new RadioButton(getActivity());
			rb.setBackgroundResource(R.drawable.selector_listitem);
			rb.setLayoutParams(p);
			rb.setText(accountName[i]);
			rb.setButtonDrawable(R.drawable.selector_radiobutton);
			rb.setTextColor(getResources().getColor(R.color.txt_normal));
			if (i == selectedIndex)
				rb.setChecked(true);

			final int idx = i;
			// When a button becomes checked, the listener unchecks every sibling itself. It then
			// copies the label and account at its index into mTvAccount and mAccountInfo and
			// collapses the list. Unchecked siblings fire the listener with false, which does
			// nothing.
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// 取消同级别的其他项的选定
						for (int n = 0; n < rg.getChildCount(); n++) {
							final RadioButton rb = (RadioButton) rg
									.getChildAt(n);
							if (rb != buttonView)
								rb.setChecked(false);
						}
						mTvAccount.setText(mAccountList[idx]);
						mAccountInfo = mLstAccounts.get(idx);
						mRgAccountList.setVisibility(View.GONE);
						mIvChooseAccount
								.setImageResource(R.drawable.icon_arrowdown);
					}
				}
			});
			rg.addView(rb);
		}
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// Each resume refreshes the balance.
		requestData();
	}

	@Override
	public void requestData() {
		requestBalance();
	};

	private void requestFundName() {
		final String fundCode = mEdtFundCode.getText().toString();
		// Repeats the watcher's length check, so a direct call sends nothing for a partial code.
		if (fundCode.length() == 6) {
			final Map<String, String> m = new HashMap<String, String>();
			m.put("Codes", fundCode);
			// Quote request 9801 carries the code under "Codes"; the answer is handled in
			// updateFromQuote.
			requestQuote((short) 9801, m);
		}
	}

	/**
	 * 查询资金余额
	 */
	public void requestBalance() {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("currency", "0");
		// Trade request 3201 with currency "0"; the reply is handled in updateFromTrade.
		requestTrade((short) 3201, data);
	}

	private void requestSG(final String fundCode, final String money) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("sec_code", fundCode);
		data.put("entrust_balance", money);
		if (mAccountInfo != null) {
			data.put("market_code", mAccountInfo.getMarketCode());
			data.put("sec_account", mAccountInfo.getSecAccount());
		} else {
			data.put("market_code", "");
			data.put("sec_account", "");
		}
		// Trade request 3033; its reply is handled in updateFromTrade.
		requestTrade((short) 3033, data);
	}

	@Override
	protected void initData() {
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
		// The number keyboard opens on the fund code field first.
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
		// 用户基金账户
		final UserInfo userInfo = DataModule.getInstance().getUserInfo();
		final List<AccountInfo> accounts = userInfo.getAccounts();
		mLstAccounts.clear();
		mLstAccounts.addAll(accounts);
		// With no accounts, mAccountList is empty and the label shows a no-account text, so
		// createList adds no buttons.
		if (mLstAccounts.size() > 0) {
			mAccountList = new String[accounts.size()];
			for (int i = 0; i < accounts.size(); i++) {
				final AccountInfo account = accounts.get(i);
				mAccountList[i] = new StringBuilder()
						.append(account.getMarketName()).append(" ")
						.append(account.getSecAccount()).toString();
			}
			mTvAccount.setText(mAccountList[0]);
		} else {
			mAccountList = new String[0];
			mTvAccount.setText("无股东账户");
		}
		// Index 0 is shown as checked, matching the label set just above.
		createList(0, mAccountList, mRgAccountList);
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

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field rather than s; both hold the same text. Six characters trigger a
			// name lookup, and anything else clears the name and the amount. Example: deleting one
			// digit from "000001" resets the name to "--" and empties the amount.
			final String text = mEdtFundCode.getText().toString();
			if (text.length() == 6) {
				requestFundName();
			} else {
				mTvFundName.setText("--");
				mEdtMoney.setText("");
			}
		}
	};

	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof FiveNewPackage) {
				final List<Map<String, String>> data = pkg.getResponseData();
				// Only the first row is used: "NM" gives the fund name and "M" the market code.
				if (data.size() > 0) {
					final Map<String, String> map = data.get(0);
					final String fundName = map.get("NM");
					mTvFundName.setText(fundName);

					final String marketCode = map.get("M");
					mAccountInfo = null; // the account of an earlier fund is not kept
					// Index i in mLstAccounts is also the radio button's child index. Checking
					// that button fires its listener, which updates the label and collapses the
					// list. If no market matches, mAccountInfo stays null.
					for (int i = 0; i < mLstAccounts.size(); i++) {
						if (marketCode.equals(mLstAccounts.get(i)
								.getMarketCode())) {
							mAccountInfo = mLstAccounts.get(i);
							final RadioButton rb = (RadioButton) mRgAccountList
									.getChildAt(i);
							rb.setChecked(true);
							break;
						}
					}
					// Once the name is known, the keyboard moves to the amount field.
					mKeyboardUtils
							.showKeyboard(mEdtMoney, R.xml.keyboard_number);
				} else {
					showTip("没有基金" + mEdtFundCode.getText().toString() + "的信息!");
				}
			}
		}
	}

	@Override
	protected void resetData() {
		mTvFundName.setText("--");
		// Clearing the code also fires mTextWatcher, which sets the name to "--" and clears the
		// amount.
		mEdtFundCode.setText("");
		mEdtMoney.setText("");
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof InFundSGPackage) {
				final List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() > 0) {
					final Map<String, String> map = data.get(0);
					// Dismissing the alert clears the form and reloads the balance.
					showAlert("您的委托已提交，委托号:" + map.get("entrust_no"),
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									resetData();
									requestData();
								}
							});
				}
			} else if (pkg instanceof QueryBalancePackage) {
				final List<Map<String, String>> data = pkg.getResponseData();
				// Every row whose main_account_flag is "1" writes its fetch_balance, so if several
				// match, the last one is shown.
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					String flag = map.get("main_account_flag");
					if ("1".equals(flag)) {
						String balance = map.get("fetch_balance");
						mTvBalance.setText(balance);
					}
				}
			}
		}
	}
}
