/*
 * Lets the user convert shares of one held fund (transfer-out) into another fund (transfer-in)
 * through a custom on-screen keyboard. When the transfer-out code reaches six characters, a
 * position query (3401) runs, and its reply fills the name and available shares and stores the TA
 * code, TA account and dividend method. When the transfer-in code reaches six characters, a fund
 * query (3407) fills that fund's name. The OK button validates the form, shows a confirmation
 * list, and sends the exchange request (3309) with an empty extend string. A reply carrying an
 * extend string opens a server-worded prompt whose yes button resends with that string, while a
 * plain success shows the entrust number and clears the form.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.trade.pkg.OpenFundExchangePackage;
import cn.branovel.http.trade.pkg.OpenFundQueryFundPackage;
import cn.branovel.http.trade.pkg.OpenFundQueryPositionPackage;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基金转换
 */
public class OpenFundExchange extends PageImpl
{
	/*
	 * 扩展参数
	 */
	public static final String EXTRA_KEY_FUNDCODE	= "key_fundcode";

	/*
	 * 组件声明
	 */

    private KeyboardView mKeyboardView	= null;

	private TextView 		mTvFundNameIn		= null;
	private EditText 		mEdtFundCodeIn		= null;

	private TextView mTvFundNameOut 			= null;
	private EditText mEdtFundCodeOut	 		= null;

    private EditText    	mEdtAmount			= null;

    private TextView        mTvOk               = null;

    private KeyboardUtils mKeyboardUtils        = null;

    private TextView mTvFundPosition            = null;

    /**
     * Filled from the first row of the position reply for the transfer-out fund and sent back
     * unchanged in the exchange request; they stay empty until a position has been loaded for the
     * current transfer-out code.
     */
    private String mTaAccount                   = "";
    private String mTaCode                      = "";
    private String mDivMethod                   = "";
    
    /**
     * Watches the transfer-in code: exactly six characters trigger requestData, and any other
     * length shows "--" as the name. Typing "00001" shows "--"; the sixth digit fires the query.
     */
    private TextWatcher mTextWatcherIn = new TextWatcher()
	{
		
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
			// Reads the field itself rather than s; both hold the same text once the edit is done.
			String code = mEdtFundCodeIn.getText().toString();
			if (code.length() == 6)
			{
				requestData();
			}
			else
			{
				mTvFundNameIn.setText("--");
			}
		}
	};

    /**
     * Watches the transfer-out code: six characters trigger requestPosition, and any other length
     * clears the stored TA values, so those of an earlier code are not sent with a new one.
     */
    private TextWatcher mTextWatcherOut = new TextWatcher()
    {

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
            String code = mEdtFundCodeOut.getText().toString();
            if (code.length() == 6)
            {
                requestPosition();
            }
            else
            {
                mTaAccount = "";
                mTaCode = "";
                mDivMethod = "";
                mTvFundNameOut.setText("--");
                mTvFundPosition.setText("--");
            }
        }
    };

    /**
     * Binds the views, attaches the code watchers and the touch handlers, and wires the OK button;
     * the touch handlers use the KeyboardUtils that initData creates.
     */
    @Override
	protected void initPage()
	{
		setContentView(R.layout.layout_openfundexchange);

        mTvFundPosition         = (TextView)findViewById(R.id.openfundexchange_tv_fundposition);

		mKeyboardView			= (KeyboardView)findViewById(R.id.openfundexchange_keyboardview);

        mTvFundNameIn 			= (TextView)findViewById(R.id.openfundexchange_tv_fundnamein);
		mEdtFundCodeIn			= (EditText)findViewById(R.id.openfundexchange_edt_fundcodein);
		if (mEdtFundCodeIn != null)
		{
			mEdtFundCodeIn.addTextChangedListener(mTextWatcherIn);
            // Returning true consumes the touch, so the EditText's own touch handling does not
            // run; the app keyboard in mKeyboardView is shown with the numeric layout instead.
            mEdtFundCodeIn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtFundCodeIn, R.xml.keyboard_stock_numbers);
                    return true;
                }
            });
		}

		mTvFundNameOut 			= (TextView)findViewById(R.id.openfundexchange_tv_fundnameout);
		mEdtFundCodeOut			= (EditText)findViewById(R.id.openfundexchange_edt_fundcodeout);
		if (mEdtFundCodeOut != null)
		{
			mEdtFundCodeOut.addTextChangedListener(mTextWatcherOut);
            mEdtFundCodeOut.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtFundCodeOut, R.xml.keyboard_stock_numbers);
                    return true;
                }
            });
		}

        mEdtAmount              = (EditText)findViewById(R.id.openfundexchange_edt_amt);
        if (mEdtAmount != null)
        {
            mEdtAmount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The amount field gets the symbols layout rather than the numeric one used
                    // for fund codes.
                    mKeyboardUtils.showKeyboard(mEdtAmount, R.xml.keyboard_symbols);
                    return true;
                }
            });
        }

        mTvOk                   = (TextView)findViewById(R.id.openfundexchange_tv_ok);
        if (mTvOk != null)
        {
            // Checks run in order and the first failure shows a tip and returns: out code present
            // and six long, in code present and six long, amount non-empty, amount parses and is
            // not zero. "0" parses to 0 and hits the zero tip; "1.5.2" throws and hits the
            // invalid-input tip.
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String fundCodeOut = mEdtFundCodeOut.getText().toString();

                    if (fundCodeOut.length() == 0)
                    {
                        showTip("转出基金代码不能为空!");
                        return;
                    }

                    if (fundCodeOut.length() != 6)
                    {
                        showTip("基金代码填写不正确，请确认后重输!");
                        return;
                    }

                    String fundCodeIn = mEdtFundCodeIn.getText().toString();

                    if (fundCodeIn.length() == 0)
                    {
                        showTip("转入基金代码不能为空!");
                        return;
                    }

                    if (fundCodeIn.length() != 6)
                    {
                        showTip("基金代码填写不正确，请确认后重输!");
                        return;
                    }

                    // Names come from the labels, so they read "--" if the matching query has not
                    // filled them.
                    String fundNameOut = mTvFundNameOut.getText().toString();
                    String fundNameIn = mTvFundNameIn.getText().toString();
                    String fundAmount = mEdtAmount.getText().toString();

                    if (fundAmount.length() == 0)
                    {
                        showTip("转换份额不能为空!");
                        return;
                    }

                    double amount = 0;
                    try
                    {
                        amount = Double.parseDouble(fundAmount);
                        if (amount == 0)
                        {
                            showTip("转换份额不能为0！");
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        showTip("转换份额输入不正确！");
                        return;
                    }

                    // The confirmation dialog gets its rows as name/value pairs under
                    // "key_namevaluepairs"; only its OK button sends the request.
                    ConfirmListDialog dlg = new ConfirmListDialog();
                    Bundle bundle = new Bundle();
                    ArrayList<NameValuePair> nvps = new ArrayList<>();
                    nvps.add(new NameValuePair("转入基金", fundNameIn + "(" + fundCodeIn + ")"));
                    nvps.add(new NameValuePair("转出基金", fundNameOut + "(" + fundCodeOut + ")"));
                    nvps.add(new NameValuePair("转换份额", fundAmount));
                    bundle.putParcelableArrayList("key_namevaluepairs", nvps);
                    dlg.setArguments(bundle);
                    dlg.setTitle("基金转换确认");
                    dlg.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first submission carries an empty extend string; a second round
                            // trip may supply one from the server.
                            requestExchange("");
                        }
                    });
                    dlg.show(getFragmentManager());

                }
            });
        }
		
		// The title bar's items are built in onCreatePageBarMenu and handled in
		// onPageBarMenuItemSelected.
		bindBar(R.id.mainpage_titlebar);
	}

    /**
     * Queries the position of the transfer-out fund with empty TA code and account; the reply
     * arrives through updateFromTrade.
     */
    private void requestPosition()
    {
        String fundCode = mEdtFundCodeOut.getText().toString();
        if (fundCode.length() == 6)
        {
            Map<String, String> m = new HashMap<String, String>();
            m.put("ta_code", "");
            m.put("fund_code", fundCode);
            m.put("ta_account", "");
            requestTrade((short) 3401, m);
        }
    }

	/**
	 * Queries fund information for the transfer-in code; a code of any length other than six sends
	 * nothing.
	 */
	@Override
	public void requestData()
	{
		String fundCode = mEdtFundCodeIn.getText().toString();
		if (fundCode.length() == 6)
		{
			Map<String, String> m = new HashMap<String, String>();
			m.put("ta_code", "");
			m.put("fund_code", fundCode);
			m.put("finance", "");
			m.put("auto_invest", "");
			requestTrade((short) 3407, m);
		}
	}

    /**
     * Rebuilds the request from the current field contents at send time. The amount is sent as the
     * typed string, so "100.50" goes out as "100.50", and the TA values come from the last
     * position reply.
     */
    private void requestExchange(String extendString)
    {
        String fundCodeOut = mEdtFundCodeOut.getText().toString();
        String fundCodeIn = mEdtFundCodeIn.getText().toString();
        String fundAmount = mEdtAmount.getText().toString();

        Map<String, String> data = new HashMap<String, String>();
        data.put("ta_code", mTaCode);
        data.put("ta_account", mTaAccount);
        data.put("fund_code", fundCodeOut);
        data.put("fund_trans_code", fundCodeIn);
        data.put("entrust_amt", fundAmount);
        data.put("charge_type", "");
        data.put("div_method", mDivMethod);
        data.put("is_chk_risk", "");
        data.put("extend_data", extendString);

        requestTrade((short) 3309, data);
    }

    /**
     * Creates the keyboard helper and starts it on the transfer-out code. onChange switches the
     * current field between the numeric and letter layouts; the letter layout is requested with an
     * extra true flag.
     */
    @Override
	protected void initData()
	{
        mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
        mKeyboardUtils.showKeyboard(mEdtFundCodeOut, R.xml.keyboard_stock_numbers);
        mKeyboardUtils.setOnKeyActionListener(new KeyboardUtils.OnKeyActionListener() {
            @Override
            public void onShift()
            {
            }

            @Override
            public void onDone()
            {
            }

            @Override
            public void onChange()
            {
                if (mKeyboardUtils.getKeyboardXml() == R.xml.keyboard_stock_letters)
                {
                    mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_numbers);
                }
                else
                {
                    mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_letters, true);
                }
            }
        });
	}

	/**
	 * Prefills the transfer-out code from the extra; setText fires mTextWatcherOut, so a
	 * six-character code immediately triggers the position query.
	 */
	@Override
	public void receiveData(Bundle bundle)
	{
		if (bundle == null)
			return;
		
		if (bundle.containsKey(EXTRA_KEY_FUNDCODE))
		{
			String fundCode = bundle.getString(EXTRA_KEY_FUNDCODE);
			mEdtFundCodeOut.setText(fundCode);
		}
	}

    /**
     * Clears stored values and labels. Setting the code fields to "" also fires both watchers,
     * which set the labels to "--" again, and the keyboard returns to the transfer-out code.
     */
    @Override
    protected void resetData()
    {
        mTaAccount = "";
        mTaCode = "";
        mDivMethod = "";
        mTvFundNameIn.setText("--");
        mTvFundNameOut.setText("--");
        mTvFundPosition.setText("--");
        mEdtFundCodeIn.setText("");
        mEdtFundCodeOut.setText("");
        mEdtAmount.setText("");
        mKeyboardUtils.showKeyboard(mEdtFundCodeOut, R.xml.keyboard_stock_numbers);
    }

    /**
     * An exchange reply with a non-empty extend string is treated as a server prompt before any
     * error check, and the method returns after it whether or not a dialog was shown. The JSON
     * must hold caption, caption_yes, caption_no and msg; a missing key throws JSONException,
     * which is printed, and no dialog appears.
     */
    @Override
	protected void updateFromTrade(final TradePackageImpl pkg)
	{
        if (pkg instanceof OpenFundExchangePackage)
        {
            OpenFundExchangePackage p = (OpenFundExchangePackage)pkg;
            final String extendString = p.getExtendString();
            if (extendString.length() > 0)
            {
                JSONObject js = parseFundInteractInfo(extendString);
                if (js != null)
                {
                    try
                    {
                        String caption = js.getString("caption");
                        String yes = js.getString("caption_yes");
                        String no = js.getString("caption_no");
                        String msg = js.getString("msg");

                        ConfirmDialog dlg = new ConfirmDialog();
                        dlg.setTitle(caption);
                        dlg.setMessage(msg);
                        // The no button has an empty handler, so it only closes the dialog and
                        // nothing is sent.
                        dlg.setOnCancelListener(no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dlg.setOnOkListener(yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Yes resubmits the same form, this time with the server's extend
                                // string attached.
                                requestExchange(extendString);
                            }
                        });
                        dlg.show(getFragmentManager());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                return;
            }
        }

		// A non-zero error code shows the server message; otherwise the branch is chosen by
		// package type and reads only the first response row.
		if (pkg.getErrCode() != 0)
			showTip(pkg.getErrMsg());
		else
		{
            if (pkg instanceof OpenFundExchangePackage)
            {
                final List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0)
                {
                    // The entrust number from the first row is shown in an alert, and dismissing
                    // that alert clears the form through resetData.
                    Map<String, String> map = data.get(0);
                    String entrustno = map.get("entrust_no");

                    String msg = "您的委托已提交，委托号:" + entrustno;

                    showAlert(msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resetData();
                        }
                    });
                }
            }
            else if (pkg instanceof  OpenFundQueryFundPackage)
            {
                final List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0)
                {
                    // A fund-query reply sets the transfer-in name and moves the keyboard on to
                    // the amount field.
                    Map<String, String> map = data.get(0);
                    String fundname = map.get("fund_name");
                    String fundcode = map.get("fund_code");
                    mTvFundNameIn.setText(fundname);
                    mKeyboardUtils.showKeyboard(mEdtAmount, R.xml.keyboard_symbols);
                }
            }
            else if (pkg instanceof OpenFundQueryPositionPackage)
            {
                final List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0)
                {
                    // A position reply shows the transfer-out name and its enable_amt as available
                    // shares, moves the keyboard on to the transfer-in code, and saves the TA
                    // values used by requestExchange. An empty list shows a tip that no shares are
                    // held for the typed code.
                    Map<String, String> map = data.get(0);
                    String fundname = map.get("fund_name");
                    mTvFundNameOut.setText(fundname);
                    mTvFundPosition.setText(map.get("enable_amt"));
                    mKeyboardUtils.showKeyboard(mEdtFundCodeIn, R.xml.keyboard_stock_numbers);

                    mTaCode = map.get("ta_code");
                    mTaAccount = map.get("ta_account");
                    mDivMethod = map.get("div_method");
                }
                else
                {
                    String msg = "您没有基金" + mEdtFundCodeOut.getText().toString()+ "的份额信息!";
                    showTip(msg);
                }
            }
		}
	}

	private void createList(int ids, String[] names, final RadioGroup rg)
	{
	}
	
	/**
	 * Item 0 is the back image added in onCreatePageBarMenu; the title item has id 1, so selecting
	 * it does nothing.
	 */
	@Override
	public void onPageBarMenuItemSelected(int barmenuid, BarMenuItem menuitem)
	{
		if (menuitem.getItemId() == 0)
			finish();
	}

	/**
	 * Adds a back image at the left and an 18-size title at the centre; their ids 0 and 1 are what
	 * onPageBarMenuItemSelected checks.
	 */
	@Override
	public boolean onCreatePageBarMenu(int barmenuid, BarMenu menu)
	{
		BarMenuImgItem itemback = new BarMenuImgItem(0, R.drawable.btn_back);
		itemback.setTag(TitleBar.Position.LEFT);
		menu.addItem(itemback);
		
		BarMenuTextItem itemTitle = new BarMenuTextItem(1, "基金转换");
		itemTitle.setTag(TitleBar.Position.CENTER);
		itemTitle.setTextSize(18);
		menu.addItem(itemTitle);
		
		
		return true;
	}
}
