/*
 * Signs up a recurring monthly fund purchase. Typing a six-character fund code queries the fund.
 * That reply fills the fund name, TA code, product code and plan flag, then starts an account
 * query that picks the matching TA account. The fields mTaCode, mTaAccount, mAutoProduct and
 * mAutoFlag carry these values between replies, and they are cleared whenever the code changes
 * away from six characters. The OK button validates the input, shows an extra warning when the
 * flag is not "1", and then a summary dialog. Confirming that dialog submits the plan; on success
 * an alert appears, and closing it resets the form.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.trade.pkg.OpenFundQueryAccountsPackage;
import cn.branovel.http.trade.pkg.OpenFundQueryFundPackage;
import cn.branovel.http.trade.pkg.PlanFundRegistPackage;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.utils.KeyboardUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金定投签约
 *
 */
public class PlanFundRegist extends PageImpl{
	
	/**
	 * Bundle key read in receiveData; its value is written into the fund code field, which fires
	 * the text watcher's query.
	 */
	public static final String EXTRA_KEY_FUNDCODE = "key_fundcode";
	
	private EditText mEdtFundCode = null;
	private TextView mTvFundName = null;
	private EditText mEdtMoney = null;
	
	/**
	 * The start date defaults to today and the end date to one year later. Both are shown as
	 * yyyy-MM-dd but sent as yyyyMMdd.
	 */
	private Calendar mStartCalendar = null;
	private Calendar mEndCalendar = null;
	
	private TextView mTvDate = null;
	
	private KeyboardUtils mKeyboardUtils = null;
	private KeyboardView mKeyboardView = null;
	
	private PopupWindow mSetStartDateWin = null;
	
	/**
	 * Monthly debit day, from 1 to 25 as offered by the popup list; it is shown as "每月N日" and sent
	 * as payment_date.
	 */
	private int mPayDate = 1;
	
	
	private TextView mTvStartDate = null;
	private TextView mTvEndDate = null;
	
	private TextView mTvOk = null;
	
	/**
	 * TA code and account are filled by the two query replies and sent unchanged by
	 * requestFundRegist, empty if no reply has set them.
	 */
	private String mTaCode = "";
	private String mTaAccount = "";
	//自身产品代码
	private String mAutoProduct = "";
	/**
	 * Compared with "1" on OK; any other value, including the empty default before the fund query
	 * answers, triggers the warning dialog.
	 */
	private String mAutoFlag = "";
	

	@Override
	public void initPage() {
		setContentView(R.layout.layout_planfundregist);
		
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		// Pushes the default end one calendar year past the start.
		mEndCalendar.add(Calendar.YEAR, 1);
		
		
		mKeyboardView = (KeyboardView)findViewById(R.id.planfundregist_keyboardview);
		
		mEdtFundCode = (EditText)findViewById(R.id.planfundregist_edt_fundcode);
		if(mEdtFundCode!=null){
			mEdtFundCode.addTextChangedListener(mTextWatcher);
			// Returning true consumes the touch, so the field's own touch handling does not run
			// and input comes from the custom KeyboardView. This relies on mKeyboardUtils, which
			// is only assigned in initData.
			mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
					return true;
				}
			});
		}
		mTvFundName = (TextView)findViewById(R.id.planfundregist_tv_fundname);		
		
		mEdtMoney = (EditText)findViewById(R.id.planfundregist_edt_money);
		
		if(mEdtMoney!=null){
			mEdtMoney.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_number);
					return true;
				}
			});
		}
		
		mTvDate = (TextView)findViewById(R.id.planfundregist_tv_date);
		if(mTvDate!=null){
			// setFlags replaces every paint flag with underline, so anti-aliasing has to be turned
			// back on afterwards.
			mTvDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mTvDate.getPaint().setAntiAlias(true);
			mTvDate.setText("每月" + mPayDate +"日");
			mTvDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSetStartDate(mTvDate);
				}
			});
		}
		
		mTvStartDate = (TextView)findViewById(R.id.planfundregist_tv_startdate);
		if(mTvStartDate!=null){
			mTvStartDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mTvStartDate.getPaint().setAntiAlias(true);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = simpleDateFormat.format(mStartCalendar.getTime());
			mTvStartDate.setText(strDate);
			mTvStartDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateChooseDlg("yyyy-MM-dd", mStartCalendar, mTvStartDate);					
				}
			});
		}
		
		mTvEndDate = (TextView)findViewById(R.id.planfundregist_tv_enddate);
		if(mTvEndDate!=null){
			mTvEndDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mTvEndDate.getPaint().setAntiAlias(true);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = simpleDateFormat.format(mEndCalendar.getTime());
			mTvEndDate.setText(strDate);
			mTvEndDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateChooseDlg("yyyy-MM-dd", mEndCalendar, mTvEndDate);					
				}
			});
		}
		
		
		mTvOk = (TextView)findViewById(R.id.planfundregist_tv_ok);
		if(mTvOk!=null){
			mTvOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checks run in order: empty code, length other than 6, empty amount,
					// unparsable amount, amount equal to zero. The first failure shows a tip and
					// stops; for example "0.00" parses to 0 and is refused, and "abc" throws and
					// is refused.
					final String fundCode = mEdtFundCode.getText().toString();
					final String fundName = mTvFundName.getText().toString();
					if(fundCode.length()==0){
						showTip("基金代码不能为空!");
						return;
					}
					if (fundCode.length() != 6) {
						showTip("基金代码不正确，请确认后重新输入!");
						return;
					}
					final String money = mEdtMoney.getText().toString();
					if(money.length()==0){
						showTip("定投金额不能为空!");
						return;
					}else {
						try {
							double m = Double.parseDouble(money);
							if (m == 0) {
								showTip("定投金额不能为0！");
								return;
							}
						}catch (Exception e){
							showTip("定投金额输入不正确！");
							return;
						}
					}
					// Both branches end in doFundRegist; the flag only decides whether the user
					// must first confirm a fund that is not marked "1".
					if (!mAutoFlag.equals("1")){
						ConfirmDialog dlg = new ConfirmDialog();
						dlg.setTitle("温馨提示");
						dlg.setMessage("基金"+mEdtFundCode.getText().toString()+"不支持定投，是否确定继续？");
						dlg.setOnOkListener("确定",new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								doFundRegist(fundCode,fundName,money);
							}
						});
						dlg.show(getFragmentManager());
					}else{
						doFundRegist(fundCode,fundName,money);
					}
				}
			});
		}
		
		// The title bar is bound only when getParent() returns null.
		if(getParent()==null){
			bindBar(R.id.mainpage_titlebar);
		}
		
	}
	
	/**
	 * Builds six label/value pairs for the summary dialog under the key "key_namevaluepairs". The
	 * debit day and dates are taken from the displayed texts, while the submitted values come from
	 * mPayDate and the calendars.
	 */
	private void doFundRegist(final String fundCode, final String fundName, final String money){
		ConfirmListDialog dlg = new ConfirmListDialog();
		Bundle bundle = new Bundle();
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("基金代码",fundCode));
		pairs.add(new NameValuePair("基金名称",fundName));
		pairs.add(new NameValuePair("定投金额",money));
		pairs.add(new NameValuePair("扣款日期",mTvDate.getText().toString()));
		pairs.add(new NameValuePair("开始日期",mTvStartDate.getText().toString()));
		pairs.add(new NameValuePair("结束日期",mTvEndDate.getText().toString()));
		bundle.putParcelableArrayList("key_namevaluepairs", pairs);
		dlg.setArguments(bundle);
		
		dlg.setTitle("基金定投确认");
		dlg.setOnOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestFundRegist(fundCode,money);
			}
		});
		dlg.show(getFragmentManager());
	}
	

	@Override
	public void initData() {
		// Uses the KeyboardView found in initPage, so initPage must already have run; the numeric
		// stock keyboard opens on the fund code field first.
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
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
				// The change key toggles between the letter and number stock layouts; only the
				// switch to letters passes the extra true argument.
				if(mKeyboardUtils.getKeyboardXml()==R.xml.keyboard_stock_letters){
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_numbers);
				}else{
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_letters, true);
				}
			}
		});
		
	}
	@Override
	public void receiveData(Bundle bundle) {
		if(bundle!=null){
			if(bundle.containsKey(EXTRA_KEY_FUNDCODE)){
				String fundCode = bundle.getString(EXTRA_KEY_FUNDCODE);
				// setText fires mTextWatcher, so a six-character code passed in starts the fund
				// query at once.
				mEdtFundCode.setText(fundCode);
			}
		}
		
	}

	
	@Override
	protected void resetData() {
		// Clears the derived fund state directly. Setting the code to empty also fires the
		// watcher, which clears the same fields and the amount again; finally the name shows "--"
		// and the keyboard returns to the code field.
		mTaCode = "";
		mTaAccount = "";
		mAutoProduct = "";
		mAutoFlag = "";
		mEdtFundCode.setText("");
		mEdtMoney.setText("");
		mTvFundName.setText("--");
		mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
	}

	

		
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field rather than s. Exactly six characters start a query; any other
			// length wipes the name, amount and derived TA data, so values from an earlier code
			// are never submitted with a new one.
			String text = mEdtFundCode.getText().toString();
			if(text.length()==6){
				requestFundInfo();
			}else{
				mTvFundName.setText("--");
				mEdtMoney.setText("");
				mTaCode = "";
				mTaAccount = "";
				mAutoProduct = "";
				mAutoFlag = "";
			}
		}

	};
	
	private void requestFundInfo(){
		final String fundCode = mEdtFundCode.getText().toString();
		if(fundCode.length()==6){
			// Only the fund code is filled; the other keys go as empty strings. The reply is
			// handled in updateFromTrade.
			Map<String,String> m = new HashMap<String, String>();
			m.put("ta_code", "");
			m.put("fund_code", fundCode);
			m.put("finance", "");
			m.put("auto_invest", "");
			requestTrade((short) 3407, m);
		}
		
		
		
	}

	/**
	 * Looks up the user's fund accounts for the given TA code; the reply is scanned in the
	 * OpenFundQueryAccountsPackage branch.
	 */
	private void requestFundAccunt(String taCode){
		Map<String,String> m = new HashMap<String, String>();
		m.put("ta_code", taCode);
		
		requestTrade((short) 3411, m);
	}
	
	private void requestFundRegist(String fundCode,String money){
		// Plan dates go to the server as eight digits with no separators, unlike the yyyy-MM-dd
		// display.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		String strStartDate =sdf.format(mStartCalendar.getTime());	
		
		String strEndDate = sdf.format(mEndCalendar.getTime());	
		
		Map<String,String> data = new HashMap<String, String>();
		data.put("ta_code", mTaCode);
		data.put("ta_account", mTaAccount);
		data.put("fund_code", fundCode);
		data.put("charge_type", "");
		data.put("entrust_balance", money);//交易金额
		data.put("start_date", strStartDate);//开始日期
		data.put("end_date", strEndDate);//结束日期
		data.put("auto_product", mAutoProduct);//自身产品代码
		data.put("payment_date", String.valueOf(mPayDate));//扣款日
		// The result comes back through updateFromTrade in the PlanFundRegistPackage branch.
		requestTrade((short) 3321, data);
	}
	


	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// Any nonzero error code shows the message and skips every type branch, so a failed fund
		// query never starts the account query.
		if(pkg.getErrCode()!=0){
			showTip(pkg.getErrMsg());
		}else if(pkg instanceof OpenFundQueryFundPackage){

			List<Map<String, String>> data = pkg.getResponseData();
			// Only the first row is used, and an empty list leaves the form unchanged. On a hit
			// the keyboard moves to the amount field, the hint shows auto_balance_min, and the
			// account query is chained with the TA code just received.
			if(data.size()>0){
				Map<String, String> map = data.get(0);
				String fundName = map.get("fund_name");
				mTvFundName.setText(fundName);
				mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_number);
				mTaCode = map.get("ta_code");
				mAutoProduct = map.get("auto_product");//自身产品代码
				mAutoFlag = map.get("auto_flag");
				String minAmount = map.get("auto_balance_min");
				mEdtMoney.setHint("最低定投" + minAmount + "起");
				requestFundAccunt(mTaCode);
			}
		}else if(pkg instanceof QueryBalancePackage){

			List<Map<String, String>> data = pkg.getResponseData();
			for (int i=0;i<data.size();i++) {
				Map<String, String> map = data.get(i);
				String flag = map.get("main_account_flag");
				if ("1".equals(flag)) {
					String s1 = map.get("fetch_balance");

				}
			}
		}else if(pkg instanceof PlanFundRegistPackage){
			
			  // On success the server message is shown, and dismissing the alert clears the whole
			  // form through resetData.
			  showAlert(pkg.getErrMsg(), new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					resetData();
				}
			});
		}else if(pkg instanceof OpenFundQueryAccountsPackage){
			List<Map<String, String>> data = pkg.getResponseData();
			// Takes ta_account from the first row whose ta_code equals mTaCode. The tip appears
			// only when the last row is reached without a match; with three rows and no match it
			// shows at i = 2. An empty list shows the same tip.
			if(data.size()!=0){
				for(int i = 0 ;i<data.size();i++){
					Map<String, String> map = data.get(i);
					String taCode = map.get("ta_code");
					if(taCode.equals(mTaCode)){
						mTaAccount = map.get("ta_account");
						break;
					}else if(i==data.size()-1){
						showTip("未找到" +
								mEdtFundCode.getText().toString() +"对应的基金账号信息!");
					}
				}
			}else{
				showTip("未找到" +
						mEdtFundCode.getText().toString() +"对应的基金账号信息!");
			}
		}
	}
	

	
	

	
	private void showSetStartDate(View v){
		// The popup is built once and reused. It takes half the screen's width and height and
		// lists 25 entries from "1日" to "25日".
		if(mSetStartDateWin==null){
			
			Display display =((Activity) getContext()).getWindow().getWindowManager().getDefaultDisplay();
			mSetStartDateWin = new PopupWindow(getContext());
			mSetStartDateWin.setFocusable(true);
			mSetStartDateWin.setOutsideTouchable(true);
			mSetStartDateWin.setWidth(display.getWidth()/2);
			mSetStartDateWin.setHeight(display.getHeight()/2);
			mSetStartDateWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_square_border_gray));
			mSetStartDateWin.setAnimationStyle(R.style.popwin_show_style);
			
			ListView lv = new ListView(getContext());
			lv.setCacheColorHint(getResources().getColor(R.color.transparent));
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_planfundregist_setdateitem,R.id.item_text);
			for(int i = 0;i<25;i++){
				mAdapter.add(String.valueOf(i+1)+"日");
			}
			lv.setAdapter(mAdapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int index, long id) {
					mSetStartDateWin.dismiss();
					// List positions start at 0, so the third row (index 2) sets the debit day to
					// 3.
					mPayDate = index+1;
					mTvDate.setText("每月" + mPayDate+"日");				
				}
			});
			
			mSetStartDateWin.setContentView(lv);
		}
		// A click while the popup is open closes it instead of showing it again.
		if(mSetStartDateWin.isShowing()){
			mSetStartDateWin.dismiss();
		}else{
			mSetStartDateWin.showAtLocation((View)v, Gravity.CENTER, 0, 0);
		}
	}
	
	





	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Id 0 is the back image item created in onCreatePageBarMenu; selecting it closes the
		// page.
		if(menuitem.getItemId()==0){
			finish();
		}
		
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// Id 0 is the back button on the left; id 1 is the centred title, which the selection
		// handler ignores.
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1,"基金定投");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}
	
	
	

}
