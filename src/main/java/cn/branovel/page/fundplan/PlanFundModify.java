/*
 * Lets the user change an existing fund investment plan. Typing a six-character fund code fires a
 * lookup whose reply fills in the fund name and TA code, then starts a query for the plans
 * registered under that code. That reply loads one plan's account, agreement number, amount, dates
 * and payment day into the form; when several plans come back, it also opens a list so the user
 * can pick another. The OK button checks the code and amount, shows a confirmation list, and only
 * on confirmation sends the change built from the values those replies stored. Every reply arrives
 * in updateFromTrade and is told apart by its package class; a successful change shows the server
 * message and clears the form through resetData.
 */
package cn.branovel.page.fundplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.trade.pkg.OpenFundQueryFundPackage;
import cn.branovel.http.trade.pkg.PlanFundModifyPackage;
import cn.branovel.http.trade.pkg.PlanFundQueryOrdersPackage;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.log.Tracer;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.utils.KeyboardUtils;
import com.gallenia.libs.utils.KeyboardUtils.OnKeyActionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 基金定投修改
public class PlanFundModify extends PageImpl {
	private EditText mEdtFundCode = null;     // 基金代码
	private TextView mTvFundName = null;       // 基金名字
	private EditText mEdtMoney = null;         // 定投金额
	/**
	 * The calendars hold the chosen dates and the date text views only mirror them;
	 * requestFundModify reads the calendars, not the displayed text.
	 */
	private Calendar mStartCalendar = null;	   // 开始日期
	private Calendar mEndCalendar = null;	   // 结束日期
	private TextView mTvDate = null;           // 扣款日期
	private KeyboardUtils mKeyboardUtils = null; // 键盘对象
	private KeyboardView mKeyboardView = null;	 // 数字键盘View
	/**
	 * Shown as "每月N日"; it is replaced by payment_date whenever a plan is selected.
	 */
	private int mPayDate = 1;                  // 扣款日期
	private TextView mTvStartDate = null;      // 开始时间
	private TextView mTvEndDate = null;        // 结束时间
	private TextView mTvOk = null;             // 定投修改按钮
	public static final String EXTRA_KEY_FUNDCODE = "key_fundcode";  // 传递基金代码
	/**
	 * These four values are filled from server replies, sent back with the change request, and
	 * cleared whenever the fund code stops being exactly six characters.
	 */
	private String mTaCode = "";    // TA代码
	private String mTaAccount = ""; // 账号
	private String mAutoProduct = ""; // 是否定投宝
	private String mAgreementNo = ""; // 定投协议的合同编号
	private LinearLayout mLlChooseOrder = null;  // 选择按钮
	
	private PopupWindow mChooseAgreementWin = null;    // 选择定投协议
	private SimpleAdapter mChooseAgreementAdapter = null;  // 定投协议列表Adapter
	/**
	 * Shared by the popup's adapter and its click handler, so list positions index straight into
	 * this list.
	 */
	private List<Map<String, String>> mLstOrders = new ArrayList<Map<String, String>>(); // 定投协议（合同编号）列表
	
	@Override
	public void initPage() {
		setContentView(R.layout.layout_planfundmodify); 
		
		// Defaults to today through one year later; selectRegistedFund overwrites both with the
		// plan's own dates.
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		mEndCalendar.add(Calendar.YEAR, 1);
		
		mKeyboardView = (KeyboardView) findViewById(R.id.planfundmodify_keyboardview);
		mLlChooseOrder = (LinearLayout) findViewById(R.id.planfundmodify_ll_chooseorder);
		if (mLlChooseOrder != null) {
			mLlChooseOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PageIntent intent = new PageIntent(PlanFundModify.this, PlanFundChooseOrder.class); 
					// Request code 14 must match the check in onPageResult, or the chosen
					// agreement is ignored.
					startPageForResult(R.id.mainpage_content, intent, 14);
				}
			});
		}
		
		mEdtFundCode = (EditText) findViewById(R.id.planfundmodify_edt_fundcode);
		if (mEdtFundCode != null) {
			// mTextWatcher is a field initialised at construction, so it already exists here even
			// though it is declared further down.
			mEdtFundCode.addTextChangedListener(mTextWatcher);
			mEdtFundCode.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch so only the custom keyboard shows;
					// mKeyboardUtils is created in initData, so this relies on initData having run
					// before the first touch.
					mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers); 
					return true;
				}
			});
		}
		mTvFundName = (TextView) findViewById(R.id.planfundmodify_tv_fundname);
		
		mEdtMoney = (EditText) findViewById(R.id.planfundmodify_edt_money);
		if (mEdtMoney != null) {
			mEdtMoney.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_number);
					return true;
				}
			});
		}
		
		mTvDate = (TextView) findViewById(R.id.planfundmodify_tv_date);
		if (mTvDate != null) {
			mTvDate.setText("每月" + mPayDate + "日");
		}
		
		mTvStartDate = (TextView) findViewById(R.id.planfundmodify_tv_startdate);
		if (mTvStartDate != null) {
			// Paint.setFlags replaces every flag, so anti-aliasing has to be switched back on in
			// the next line.
			mTvStartDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			mTvStartDate.getPaint().setAntiAlias(true); 

			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = dateFmt.format(mStartCalendar.getTime());
			mTvStartDate.setText(strDate);
			
			mTvStartDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateChooseDlg("yyyy-MM-dd", mStartCalendar, mTvStartDate);
				}
			});
		}
		
		mTvEndDate = (TextView) findViewById(R.id.planfundmodify_tv_enddate);
		if (mTvEndDate != null) {
			mTvEndDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			mTvEndDate.getPaint().setAntiAlias(true); 
			
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = dateFmt.format(mEndCalendar.getTime());
			mTvEndDate.setText(strDate);
			
			mTvEndDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateChooseDlg("yyyy-MM-dd", mEndCalendar, mTvEndDate);
				}
			});
		}
		
		mTvOk = (TextView) findViewById(R.id.planfundmodify_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 检查输入是否正确
					final String fundCode = mEdtFundCode.getText().toString();
					final String fundName = mTvFundName.getText().toString();
					// Only a code of exactly six characters goes on; for example "12345" has
					// length 5 and gets the second tip.
					if (fundCode.length() == 0) {
						showTip("基金代码不能为空!");
					} else if (fundCode.length() != 6) {
						showTip("基金代码不正确，请确认后重新输入!");
					} else {
						final String money = mEdtMoney.getText().toString();
						if (money.length() == 0) {
							showTip("定投金额不能为空!");
						} else {
							try {
								// "0.00" parses to 0 and is rejected; text that fails parsing,
								// such as "1.2.3", gets the input tip; either return leaves the
								// dialog unshown.
								if (Double.parseDouble(money) == 0) {
									showTip("定投金额不能为0！");
									return;
								}
							} catch (Exception e) {
								showTip("定投金额输入不正确！");
								return;
							}

							// 二次确认
							ConfirmListDialog dlg = new ConfirmListDialog();
							
							Bundle bundle = new Bundle();
							// The confirmation lists the texts on screen, while the request itself
							// takes its dates from the calendars.
							ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
							pairs.add(new NameValuePair("基金代码", fundCode));
							pairs.add(new NameValuePair("基金名称", fundName));
							pairs.add(new NameValuePair("定投金额", money));
							pairs.add(new NameValuePair("扣款日期", mTvDate.getText().toString()));
							pairs.add(new NameValuePair("开始日期", mTvStartDate.getText().toString()));
							pairs.add(new NameValuePair("结束日期", mTvEndDate.getText().toString()));
							bundle.putParcelableArrayList("key_namevaluepairs", pairs);

							dlg.setArguments(bundle);
							dlg.setTitle("基金定投修改确认");
							dlg.setOnOkListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// fundCode and money are the final values captured at the
									// click, so edits made while the dialog is open are not sent.
									requestFundModify(fundCode, money);
								}
							}); 
							dlg.show(getFragmentManager());
						}
					}
				}
			});
		}
		
		// The title bar is bound only when this page has no parent page.
		if (getParent() == null) {
			bindBar(R.id.mainpage_titlebar); 
		}
	}
	
	@Override
	public void initData() {
		// Created here rather than in initPage; the touch listeners and the fund lookup reply both
		// use it.
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
		mKeyboardUtils.setOnKeyActionListener(new OnKeyActionListener(){
			@Override
			public void onShift() {
			}
			@Override
			public void onDone() {
			}
			@Override
			public void onChange() {
				// The change key toggles the current field between the letter and number stock
				// keyboards.
				if (mKeyboardUtils.getKeyboardXml() == R.xml.keyboard_stock_letters) {
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_numbers);
				} else {
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_letters, true);
				}
			}
		});
	}
	
	@Override
	public void receiveData(Bundle bundle) {
		// 初始化携带的数据
		if (bundle != null && bundle.containsKey(EXTRA_KEY_FUNDCODE)) {
			String fundCode = bundle.getString(EXTRA_KEY_FUNDCODE);
			// setText fires mTextWatcher, so a six-character code passed in starts the lookup at
			// once.
			mEdtFundCode.setText(fundCode);
		}
	}
	
	@Override
	protected void resetData() {
		mTaCode = "";
		mTaAccount = "";
		mAutoProduct = "";
		mAgreementNo = "";
		
		// Clearing the fund code also fires the watcher's short-code branch, which clears the
		// money and stored values a second time.
		mEdtFundCode.setText("");
		mEdtMoney.setText("");
		mTvFundName.setText("--");
		
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
	}
	
	// 基金代码输入框监听器
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String text = mEdtFundCode.getText().toString();
			// Runs on every edit: exactly six characters starts a lookup, and any other length,
			// including a seventh character, wipes the name, amount and stored plan values.
			if (text.length() == 6) {
				requestFundInfo();
			} else {
				mTvFundName.setText("--");
				mEdtMoney.setText("");
				mTaCode = "";
				mTaAccount = "";
				mAutoProduct = "";
				mAgreementNo = "";
			}
		}
	};

	// 查询基金信息
	private void requestFundInfo() {
		String fundCode = mEdtFundCode.getText().toString();
		if (fundCode.length() == 6) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("ta_code", "");
			data.put("fund_code", fundCode);
			data.put("finance", "");
			data.put("auto_invest", "");
			requestTrade((short) 3407, data);
		}
	}
	
	// 查询定投信息
	private void requestRegistedFund(String taCode, String fundCode) {
		Tracer.V("ZYL", "taCode:" + taCode + " fundCode:" + fundCode + " agreementNo:" + mAgreementNo);
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("ta_code", taCode);
		data.put("fund_code", fundCode);
		data.put("start_date", "");
		data.put("end_date", "");
		// Sent as a filter; it is empty after any edit that passes through a non-six-character
		// code, so then no agreement is named.
		data.put("agreement_no", mAgreementNo);
		data.put("withdraw_flag", "1");
		requestTrade((short) 3417, data);
	}

	// 定投修改
	private void requestFundModify(String fundCode, String money) {
		// The server gets yyyyMMdd text, unlike the yyyy-MM-dd shown on screen.
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd");
		String strStartDate = dateFmt.format(mStartCalendar.getTime());
		String strEndDate = dateFmt.format(mEndCalendar.getTime());

		Map<String, String> data = new HashMap<String, String>();
		// These hold whatever the lookup and plan replies last stored; before those replies arrive
		// they are empty strings.
		data.put("ta_code", mTaCode);
		data.put("ta_account", mTaAccount);
		data.put("fund_code", fundCode);
		data.put("charge_type", "");
		data.put("entrust_balance", money);
		data.put("start_date", strStartDate);
		data.put("end_date", strEndDate);
		data.put("agreement_no", mAgreementNo);
		data.put("auto_product", mAutoProduct);
		requestTrade((short) 3323, data);
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// A nonzero error code only shows the message, so no follow-up request is made for that
		// reply.
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof OpenFundQueryFundPackage) {
			// 查询基金信息返回
			List<Map<String, String>> data = pkg.getResponseData();
			// An empty reply leaves the name as "--" and starts no plan query.
			if (data.size() > 0) {
				Map<String, String> map = data.get(0);
				
				String fundName = map.get("fund_name");
				mTvFundName.setText(fundName);
				
				// Moves the custom keyboard to the amount field so input continues there.
				mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_number);
				
				// 保存TA代码、定投宝标志等，供定投修改所用
				mTaCode = map.get("ta_code");
				// Stored before the plan query so requestFundModify can reuse them later.
				mAutoProduct = map.get("auto_product");
				
				// 查询定投信息
				requestRegistedFund(mTaCode, map.get("fund_code"));
			}
		} else if (pkg instanceof QueryBalancePackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			for (int i = 0; i < data.size(); i++) {
				Map<String, String> map = data.get(i);
				
				String flag = map.get("main_account_flag");
				if ("1".equals(flag)) {
					String fetchBalance = map.get("fetch_balance");
				}
			}
		} else if (pkg instanceof PlanFundModifyPackage) {
			// 基金定投修改
			showAlert(pkg.getErrMsg(), new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The form is reset only once the user dismisses the result alert.
					resetData();
				}
			});
		} else if (pkg instanceof PlanFundQueryOrdersPackage) {
			// 查询定投信息
			List<Map<String, String>> data = pkg.getResponseData();
			
			Tracer.V("ZYL", "定投条数:" + data.size());
			// Zero plans shows a tip with the code, one plan is loaded directly, and several plans
			// load the first so the form is filled, then open the chooser anchored at the OK
			// button.
			if (data.size() == 0) {
				showTip("没有" + mEdtFundCode.getText().toString() + "的定投信息!");
			} else if (data.size() == 1) {
				Map<String, String> map = data.get(0);
				selectRegistedFund(map);
			} else {
				// 当有多只同代码的基金定投时，显示选择列表
				Map<String, String> map = data.get(0);
				selectRegistedFund(map);

				// Clearing and refilling keeps the same list object the adapter was built over.
				mLstOrders.clear();
				mLstOrders.addAll(data);
				
				showChooseAgreementWin(mTvOk);
			}
		}
	}
	
	// 选择一条定投确认信息
	private void selectRegistedFund(Map<String, String> map) {
		// These become the account and agreement sent by requestFundModify.
		mTaAccount = map.get("ta_account");
		mAgreementNo = map.get("agreement_no");

		String startDate = map.get("start_date");
		String endDate = map.get("end_date");
		
		String entrustBalance = map.get("entrust_balance");
		mEdtMoney.setText(entrustBalance);
		
		// If parsing fails the trace is printed and the calendar keeps its previous value, so the
		// view shows the old date again after reformatting.
		SimpleDateFormat srcFormatter = new SimpleDateFormat("yyyyMMdd");
		try {
			Date start = srcFormatter.parse(startDate);
			mStartCalendar.setTime(start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try {
			Date end = srcFormatter.parse(endDate);
			mEndCalendar.setTime(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Re-shows the parsed dates in the yyyy-MM-dd display format.
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
		String newStartDate = dateFmt.format(mStartCalendar.getTime());
		mTvStartDate.setText(newStartDate);
		String newEndDate = dateFmt.format(mEndCalendar.getTime());
		mTvEndDate.setText(newEndDate);
		
		String payDate = map.get("payment_date");
		// For example, payment_date "8" shows "每月8日"; a non-numeric value throws
		// NumberFormatException, which is not caught here.
		mPayDate = Integer.parseInt(payDate);
		mTvDate.setText("每月" + mPayDate + "日");
	}

	// 显示选择定投协议列表
	private void showChooseAgreementWin(View v) {
		// The popup and adapter are built once and reused on later calls.
		if (mChooseAgreementWin == null) {
			// Assumes the page context is an Activity.
			Display display = ((Activity) getContext()).getWindow().getWindowManager().getDefaultDisplay();
			mChooseAgreementWin = new PopupWindow(getContext());
			mChooseAgreementWin.setFocusable(true);
			// Being focusable and touchable outside lets a tap outside the popup close it.
			mChooseAgreementWin.setOutsideTouchable(true);
			// On a 1080 by 1920 display this gives a 720 by 960 popup.
			mChooseAgreementWin.setWidth(display.getWidth() * 2 / 3);
			mChooseAgreementWin.setHeight(display.getHeight() / 2);
			mChooseAgreementWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_square_border_gray));
			mChooseAgreementWin.setAnimationStyle(R.style.popwin_show_style);

			View view = View.inflate(getContext(), R.layout.layout_planfundmodify_ordersdlg, null);
			ListView lv = (ListView) view.findViewById(R.id.planfundmodify_dlg_listview);
			mChooseAgreementAdapter = new SimpleAdapter(getContext(), mLstOrders,
					R.layout.layout_planfundmodify_orderslistitem, 
					new String[] { "fund_code", "fund_name", "entrust_balance", "agreement_no" }, 
					new int[] { R.id.item_tv_fundcode, R.id.item_tv_fundname, R.id.item_tv_entrust_balance, R.id.item_tv_agreementno });
			lv.setAdapter(mChooseAgreementAdapter);
			
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// The adapter shows mLstOrders itself, so the clicked position maps to the
					// same map.
					Map<String, String> map = mLstOrders.get(position);
					
					// 选中有效的定投协议
					selectRegistedFund(map);
					
					mChooseAgreementWin.dismiss();
				}
			});

			mChooseAgreementWin.setContentView(view);
		}

		// A second call while the popup is open closes it instead of showing it again.
		if (mChooseAgreementWin.isShowing()) {
			mChooseAgreementWin.dismiss();
		} else {
			// Refreshes the rows from the list that was just refilled in updateFromTrade.
			mChooseAgreementAdapter.notifyDataSetChanged();
			mChooseAgreementWin.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}
	
	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle data) {
		super.onPageResult(requestCode, resultCode, data);
		// Both codes must match; 14 is the request code used when the chooser page was started.
		if (resultCode == 40 && requestCode == 14) {
			// 选择定投协议界面返回
			if (data != null) {
				// The agreement is set before the fund code because setting the code fires the
				// watcher: a six-character code leads through the lookup reply to the plan query
				// that sends mAgreementNo, while any other length clears it.
				if (data.containsKey("agreement_no")) {
					mAgreementNo = data.getString("agreement_no");
				}
				
				if (data.containsKey("fund_code")) {
					String fundCode = data.getString("fund_code");
					mEdtFundCode.setText(fundCode);
				}
			}
		}
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item id 0 is the back image added in onCreatePageBarMenu.
		if (menuitem.getItemId() == 0) {
			// 返回
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// Id 0 is the back button handled in onPageBarMenuItemSelected; id 1 is the title, which
		// has no action.
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "基金定投");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}
}
