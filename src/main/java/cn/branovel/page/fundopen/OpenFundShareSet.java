/*
 * Lets the user enter a six-character fund code on an on-screen KeyboardView, look up that fund's
 * holding, choose a dividend method and submit the change. A complete code triggers query 3401,
 * whose reply fills the name, net value and position labels, stores the TA code and account, and
 * checks the current method in the radio list. Confirming opens a ConfirmListDialog whose OK
 * button sends request 3311, and the reply's entrust number is shown before the page resets.
 * mShareTypeIndex, mTaCode and mTaAccount carry the choice and the query results between these
 * steps. initPage must run before initData, which builds the keyboard helper and the radio list
 * that later handlers use.
 */
package cn.branovel.page.fundopen;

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
import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.trade.pkg.OpenFundQueryPositionPackage;
import cn.branovel.http.trade.pkg.OpenFundShareSetPackage;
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

public class OpenFundShareSet extends PageImpl {

	private KeyboardView mKeyboardView = null;
	private LinearLayout mLlChooseShareSet = null;
	private TextView mTvFundName = null;
	private EditText mEdtFundCode = null;
	private TextView mTvShareSet = null;
	private TextView mTvOk = null;
	private TextView mTvFundPrice = null;
	private TextView mTvFundPosition = null;
	private KeyboardUtils mKeyboardUtils = null;
	private RadioGroup mRgShareSetList = null;
	private ImageView mIvChooseShareSet = null;

	/**
	 * Shared index into both DataModule.TYPE_NAMES and DataModule.TYPE_IDS, so the name shown and
	 * the id submitted always come from the same position.
	 */
	private int mShareTypeIndex = 0;
	/**
	 * Filled only from a query reply and cleared whenever the code is incomplete or the page
	 * resets; they stay empty strings if no reply has arrived.
	 */
	private String mTaCode = "";
	private String mTaAccount = "";

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_openfundshareset);
		mIvChooseShareSet = (ImageView) findViewById(R.id.openfundsharesetpage_iv_chooseshareset);
		mKeyboardView = (KeyboardView) findViewById(R.id.openfundsharesetpage_keyboardview);
		mLlChooseShareSet = (LinearLayout) findViewById(R.id.openfundsharesetpage_ll_chooseshareset);
		if (mLlChooseShareSet != null) {
			// Each click flips the list between shown and hidden and swaps the arrow icon to
			// match.
			mLlChooseShareSet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mRgShareSetList.getVisibility() == View.GONE) {
						mRgShareSetList.setVisibility(View.VISIBLE);
						mIvChooseShareSet.setImageResource(R.drawable.icon_arrowup);
					} else {
						mRgShareSetList.setVisibility(View.GONE);
						mIvChooseShareSet.setImageResource(R.drawable.icon_arrowdown);
					}
				}
			});
		}
		mTvFundPrice = (TextView) findViewById(R.id.openfundsharesetpage_tv_fundprice);
		mTvFundPosition = (TextView) findViewById(R.id.openfundsharesetpage_tv_fundposition);
		mTvFundName = (TextView) findViewById(R.id.openfundsharesetpage_tv_fundname);
		mEdtFundCode = (EditText) findViewById(R.id.openfundsharesetpage_edt_fundcode);
		// 代码改变
		if (mEdtFundCode != null) {
			mEdtFundCode.addTextChangedListener(mTextWatcher);
			// Returning true consumes the touch, so the field's own touch handling does not run
			// and the custom keyboard is shown instead.
			mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// mKeyboardUtils is created in initData, so this handler depends on initData
					// having run.
					mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
					return true;
				}
			});
		}
		mTvShareSet = (TextView) findViewById(R.id.openfundsharesetpage_tv_shareset);
		mTvOk = (TextView) findViewById(R.id.openfundsharesetpage_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty code and a code of the wrong length get different tips; only
					// exactly six characters open the confirm dialog.
					final String fundCode = mEdtFundCode.getText().toString();
					if (fundCode.length() == 0) {
						showTip("基金代码不能为空!");
					} else if (fundCode.length() != 6) {
						showTip("基金代码填写不正确，请确认后重输!");
					} else {
						// Name and net value are read from the labels, so they show "--" if no
						// query reply has filled them.
						String fundName = mTvFundName.getText().toString();
						String fundPrice = mTvFundPrice.getText().toString();
						ConfirmListDialog dlg = new ConfirmListDialog();
						Bundle bundle = new Bundle();
						ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new NameValuePair("基金代码", fundCode));
						pairs.add(new NameValuePair("基金名称", fundName));
						pairs.add(new NameValuePair("基金净值", fundPrice));
						pairs.add(new NameValuePair("分红方式", DataModule.TYPE_NAMES[mShareTypeIndex]));
						bundle.putParcelableArrayList("key_namevaluepairs", pairs);
						dlg.setArguments(bundle);
						dlg.setTitle("基金分红设置确认");
						// The request is sent only from the dialog's OK button, using the code as
						// it was when the dialog opened.
						dlg.setOnOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								requestShareSet(fundCode);
							}
						});
						dlg.show(getFragmentManager());
					}
				}
			});
		}
		// The chooser's click handler reads this field only when clicked, so assigning it after
		// that handler is set works.
		mRgShareSetList = (RadioGroup) findViewById(R.id.openfundsharesetpage_rg_sharesetlist);
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
		// Needs mKeyboardView, which initPage found, and opens the numeric layout on the code
		// field at once.
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
		// 默认弹出键盘
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
		mKeyboardUtils.setOnKeyActionListener(new KeyboardUtils.OnKeyActionListener() {

			@Override
			public void onShift() {

			}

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
		mTvShareSet.setText(DataModule.TYPE_NAMES[mShareTypeIndex]);
		// 分红方式list
		createList(mShareTypeIndex, DataModule.TYPE_NAMES, mRgShareSetList);
	}

	/**
	 * 生成radiolist
	 * @param index 选中的索引
	 * @param names 各选项的文本
	 * @param rg 放置选项的RadioGroup
	 */
	private void createList(int index, final String[] names, final RadioGroup rg) {
		// Clears the group, then adds one RadioButton per name and checks the one at index;
		// exclusivity is enforced by the listeners below, not by the group.
		rg.removeAllViews();
		rg.removeAllViewsInLayout();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < names.length; i++) {
			final RadioButton rb = new RadioButton(getActivity());
			rb.setBackgroundResource(R.drawable.selector_listitem);
			rb.setLayoutParams(params);
			rb.setText(names[i]);
			rb.setButtonDrawable(R.drawable.selector_radiobutton);
			rb.setTextColor(getResources().getColor(R.color.txt_normal));
			if (i == index) {
				rb.setChecked(true);
			}
			// A final copy of the loop counter so each listener remembers its own position.
			final int idx = i;
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking the other buttons fires their listeners with isChecked false,
					// which do nothing, so this does not recurse; choosing button 2 unchecks 0 and
					// 1 and sets the index to 2.
					if (isChecked) {
						// 去掉其他按钮的选中
						for (int i = 0; i < rg.getChildCount(); i++) {
							RadioButton rb = (RadioButton) rg.getChildAt(i);
							if (rb != buttonView) {
								rb.setChecked(false);
							}
						}
						// 修改文本选择
						if (rg == mRgShareSetList) {
							mTvShareSet.setText(DataModule.TYPE_NAMES[idx]);
							mRgShareSetList.setVisibility(View.GONE);
							mIvChooseShareSet.setImageResource(R.drawable.icon_arrowdown);
						}
						mShareTypeIndex = idx;
					}
				}
			});
			rg.addView(rb);
		}
	}

	@Override
	public void requestData() {
		String fundCode = mEdtFundCode.getText().toString();
		if (fundCode.length() == 6) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("ta_code", "");
			data.put("ta_account", "");
			data.put("fund_code", fundCode);
			requestTrade((short) 3401, data);
		}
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
			// Reaching six characters starts a query; any other length clears the labels and TA
			// values, so data from an earlier code is not submitted with a new one.
			String text = mEdtFundCode.getText().toString();
			if (text.length() == 6) {
				requestData();
			} else {
				mTaCode = "";
				mTaAccount = "";
				mTvFundPrice.setText("--");
				mTvFundPosition.setText("--");
				mTvFundName.setText("--");
			}
		}
	};

	/**
	 * 分红方式设置
	 * @param fundCode 基金代码
	 */
	private void requestShareSet(String fundCode) {
		// Submits the TA code and account from the last query, an empty charge_type, and the id
		// matching the chosen index.
		Map<String, String> data = new HashMap<String, String>();
		data.put("ta_code", mTaCode);
		data.put("ta_account", mTaAccount);
		data.put("fund_code", fundCode);
		data.put("charge_type", "");
		data.put("div_method", DataModule.TYPE_IDS[mShareTypeIndex]);
		requestTrade((short) 3311, data);
	}

	@Override
	protected void resetData() {
		// Clearing the code also fires the text watcher, which clears the same fields again; the
		// numeric keyboard is reopened for the next entry.
		mTvFundPrice.setText("--");
		mTvFundPosition.setText("--");
		mTaCode = "";
		mTaAccount = "";
		mTvFundName.setText("--");
		mEdtFundCode.setText("");
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item 0 is the back image created in onCreatePageBarMenu.
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "分红设置");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// Any nonzero error code only shows the message; neither reply type is processed.
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof OpenFundShareSetPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				// Only the first row is read; dismissing the alert resets the page for a new
				// entry.
				if (data.size() > 0) {
					Map<String, String> map = data.get(0);
					showAlert("您的委托已提交，委托号:" + map.get("entrust_no"), new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							resetData();
						}
					});
				}
			} else if (pkg instanceof OpenFundQueryPositionPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() > 0) {
					Map<String, String> map = data.get(0);
					String fundName = map.get("fund_name");
					// Stored so requestShareSet can send them with the change.
					mTaCode = map.get("ta_code");
					mTaAccount = map.get("ta_account");
					mTvFundName.setText(fundName);
					mTvFundPrice.setText(map.get("fund_nav"));
					mTvFundPosition.setText(map.get("enable_amt"));
					String divMethod = map.get("div_method");
					// Falls back to index 0 when div_method matches no id or is missing. If it
					// equals TYPE_IDS[1], button 1 is checked and its listener updates the label,
					// collapses the list and sets mShareTypeIndex to 1.
					int index = 0;
					for (int i = 0; i < DataModule.TYPE_IDS.length; i++) {
						if (DataModule.TYPE_IDS[i].equals(divMethod)) {
							index = i;
							break;
						}
					}
					((RadioButton) (mRgShareSetList.getChildAt(index))).setChecked(true);
				} else {
					// An empty reply means no shares of this fund are held.
					showTip("您没有基金" + mEdtFundCode.getText().toString() + "的份额信息!");
				}
			}
		}
	}
}
