/*
 * Runs an open-end fund redemption in two trade requests. A six-character fund code, typed or
 * passed in through receiveData, triggers a position query (3401). Its first row supplies the TA
 * code and fund account, kept in fields, plus the name, net value and redeemable amount for
 * display. Confirming the entered amount then sends a redeem request (3305) that carries those TA
 * fields. The entrust number from a successful reply is shown, and resetData clears the form once
 * that alert is dismissed. Both replies arrive in updateFromTrade, told apart by package type.
 */
package cn.branovel.page.fundopen;

import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.trade.pkg.OpenFundQueryPositionPackage;
import cn.branovel.http.trade.pkg.OpenFundRedeemPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开放基金赎回
 */
public class OpenFundRedeem extends PageImpl {

	/**
	 * Bundle key that receiveData reads for a fund code to pre-fill.
	 */
	public static final String EXTRA_KEY_FUNDCODE = "key_fundcode";

	private KeyboardView mKeyboardView = null;
	private TextView mTvFundName = null;
	private EditText mEdtFundCode = null;
	private TextView mTvFundPrice = null;
	private TextView mTvFundPosition = null;
	private EditText mEdtAmount = null;
	private TextView mTvOk = null;

	private KeyboardUtils mKeyboardUtils = null;

	/**
	 * Pending code from receiveData; onPageResume uses it and then empties it.
	 */
	private String mFundCode = "";

	// 持仓查询得到的TA代码和基金账号
	private String mTaCode = "";
	private String mTaAccount = "";

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_openfundredeem);
		mKeyboardView = (KeyboardView) findViewById(R.id.openfundredeempage_keyboardview);
		mTvFundName = (TextView) findViewById(R.id.openfundredeempage_tv_fundname);
		mTvFundPrice = (TextView) findViewById(R.id.openfundredeempage_tv_fundprice);
		mTvFundPosition = (TextView) findViewById(R.id.openfundredeempage_tv_fundposition);
		mEdtFundCode = (EditText) findViewById(R.id.openfundredeempage_edt_fundcode);
		if (mEdtFundCode != null) {
			mEdtFundCode.addTextChangedListener(mTextWatcher);
			mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The code field always gets the number layout on touch; returning true
					// consumes the touch.
					mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
					return true;
				}
			});
		}
		mEdtAmount = (EditText) findViewById(R.id.openfundredeempage_edt_amount);
		if (mEdtAmount != null) {
			mEdtAmount.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtAmount, R.xml.keyboard_symbols);
					return true;
				}
			});
		}
		mTvOk = (TextView) findViewById(R.id.openfundredeempage_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in order and stop at the first failure: empty code, code not six
					// characters (e.g. "12345"), empty amount, amount that does not parse as a
					// double (e.g. "abc"), and amount equal to zero (e.g. "0.00").
					final String fundCode = mEdtFundCode.getText().toString();
					if (fundCode.length() == 0) {
						showTip("基金代码不能为空!");
						return;
					} else if (fundCode.length() != 6) {
						showTip("基金代码填写不正确，请确认后重输!");
						return;
					}
					final String amount = mEdtAmount.getText().toString();
					if (amount.length() == 0) {
						showTip("赎回份额不能为空!");
						return;
					}
					try {
						if (Double.parseDouble(amount) == 0) {
							showTip("赎回份额不能为0！");
							return;
						}
					} catch (Exception e) {
						showTip("赎回份额输入不正确！");
						return;
					}

					// Shows the code, the name as displayed and the amount for confirmation; the
					// redeem is sent only from the dialog's OK button, using the values captured
					// at this click.
					ConfirmListDialog dlg = new ConfirmListDialog();
					Bundle bundle = new Bundle();
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new NameValuePair("基金代码", fundCode));
					pairs.add(new NameValuePair("基金名称", mTvFundName.getText().toString()));
					pairs.add(new NameValuePair("赎回份额", amount));
					bundle.putParcelableArrayList("key_namevaluepairs", pairs);
					dlg.setArguments(bundle);
					dlg.setTitle("基金赎回确认");
					dlg.setOnOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							requestRedeem(fundCode, amount);
						}
					});
					dlg.show(getFragmentManager());
				}
			});
		}
		bindBar(R.id.mainpage_titlebar);
	}

	/**
	 * 接收原页面传递过来的数据
	 */
	@Override
	public void receiveData(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_KEY_FUNDCODE)) {
				// Only stores the code; the field is filled later, in onPageResume.
				mFundCode = bundle.getString(EXTRA_KEY_FUNDCODE);
			}
		}
	}

	@Override
	protected void initData() {
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
		mKeyboardUtils.setOnKeyActionListener(new KeyboardUtils.OnKeyActionListener() {

			@Override
			public void onShift() {
			}

			// Left empty, so the done key does not hide the keyboard on this page.
			@Override
			public void onDone() {
			}

			@Override
			public void onChange() {
				if (mKeyboardUtils.getKeyboardXml() == R.xml.keyboard_stock_letters) {
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_numbers);
				} else {
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_letters, true);
				}
			}
		});
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// 传入的代码只填入一次，填入后由文本监听查询持仓
		if (mFundCode.length() == 6) {
			mEdtFundCode.setText(mFundCode);
			// Emptying the code afterwards keeps a later resume from overwriting what the user has
			// typed since.
			mFundCode = "";
		}
	}

	/**
	 * 查询基金持仓(可赎回份额、TA代码、基金账号)
	 */
	@Override
	public void requestData() {
		// Does nothing unless the field holds exactly six characters; the TA code and account go
		// out empty, since this query is what supplies them.
		String fundCode = mEdtFundCode.getText().toString();
		if (fundCode.length() == 6) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("ta_code", "");
			data.put("fund_code", fundCode);
			data.put("ta_account", "");
			requestTrade((short) 3401, data);
		}
	}

	/**
	 * 赎回
	 * @param fundCode 基金代码
	 * @param amount 赎回份额
	 */
	private void requestRedeem(String fundCode, String amount) {
		Map<String, String> data = new HashMap<String, String>();
		// mTaCode and mTaAccount come from the last successful position query and are empty if
		// none has answered for the current code.
		data.put("ta_code", mTaCode);
		data.put("ta_account", mTaAccount);
		data.put("fund_code", fundCode);
		data.put("entrust_amt", amount);
		data.put("charge_type", "");
		data.put("large_redeem", "");
		requestTrade((short) 3305, data);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any length other than six clears the TA fields, the displayed fund details and the
			// amount, so details from a previous code are not shown or sent with a partial one.
			if (mEdtFundCode.getText().toString().length() == 6) {
				requestData();
			} else {
				mTaCode = "";
				mTaAccount = "";
				mTvFundName.setText("--");
				mTvFundPrice.setText("--");
				mTvFundPosition.setText("--");
				mEdtAmount.setText("");
			}
		}
	};

	@Override
	protected void resetData() {
		mTaCode = "";
		mTaAccount = "";
		mTvFundName.setText("--");
		mTvFundPrice.setText("--");
		mTvFundPosition.setText("--");
		// Emptying the code also fires mTextWatcher, which clears the same fields again.
		mEdtFundCode.setText("");
		mEdtAmount.setText("");
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// A nonzero error code is shown for either request type, and nothing else changes.
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof OpenFundRedeemPackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			// The entrust number is read from the first row; resetData runs only after the alert
			// is dismissed.
			if (data.size() > 0) {
				showAlert("您的委托已提交，委托号:" + data.get(0).get("entrust_no"), new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						resetData();
					}
				});
			}
		} else if (pkg instanceof OpenFundQueryPositionPackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0) {
				// Only the first row is used; once it is filled in, the keyboard moves to the
				// amount field for the next step.
				Map<String, String> map = data.get(0);
				mTaCode = map.get("ta_code");
				mTaAccount = map.get("ta_account");
				mTvFundName.setText(map.get("fund_name"));
				mTvFundPrice.setText(map.get("fund_nav"));
				mTvFundPosition.setText(map.get("enable_amt"));
				mKeyboardUtils.showKeyboard(mEdtAmount, R.xml.keyboard_symbols);
			} else {
				showTip("您没有基金" + mEdtFundCode.getText().toString() + "的份额信息!");
			}
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "基金赎回");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item 0 is the back image; the title item (1) has no action.
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}
}
