/*
 * Runs a fund subscription page with on-screen keyboards, where the user enters a 6-character fund
 * code and an amount. Typing a full code sends a fund lookup; that reply fills the name, net value
 * and TA code and then sends an account lookup, whose reply picks the TA account. The OK button
 * validates input, shows a confirmation list and then sends the subscription with the code,
 * amount, TA code and TA account. A subscription reply carrying extend data opens another confirm
 * dialog and can resend with that data. A code passed in by the caller is filled in on resume and
 * cleared once the lookup chain ends, which then fetches the balance.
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
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.http.trade.pkg.OpenFundQueryAccountsPackage;
import cn.branovel.http.trade.pkg.OpenFundQueryFundPackage;
import cn.branovel.http.trade.pkg.OpenFundRGPackage;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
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

public class OpenFundRG extends PageImpl {
    /**
     * A 6-character value under this key makes onPageResume fill the code field; any other length
     * leaves the page starting empty.
     */
    public static final String EXTRA_KEY_FUNDCODE = "key_fundcode";

    private KeyboardView mKeyboardView = null;
    private TextView mTvFundName = null;
    private EditText mEdtFundCode = null;
    private TextView mTvFundPrice = null;
    private EditText mEdtMoney = null;
    private TextView mTvOk = null;
    private TextView mTvBalance = null;

    private KeyboardUtils mKeyboardUtils = null;
    /**
     * Caller-supplied code, kept until the fund or account reply clears it so the pre-fill runs
     * only once; while it is 6 characters, fetching the balance waits for the end of the lookup
     * chain.
     */
    private String mFundCode = "";
    /**
     * Set from the fund-info reply and used to choose the matching row in the account reply; both
     * TA fields are cleared whenever the code is no longer 6 characters.
     */
    private String mTaCode = "";
    private String mTaAccount = "";

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_openfundrg);

        mTvBalance = (TextView) findViewById(R.id.openfundrgpage_tv_balance);
        mTvFundPrice = (TextView) findViewById(R.id.openfundrgpage_tv_fundprice);
        mKeyboardView = (KeyboardView) findViewById(R.id.openfundrgpage_keyboardview);
        mTvFundName = (TextView) findViewById(R.id.openfundrgpage_tv_fundname);
        mEdtFundCode = (EditText) findViewById(R.id.openfundrgpage_edt_fundcode);
        if (mEdtFundCode != null) {
            mEdtFundCode.addTextChangedListener(mTextWatcher);

            // Returning true consumes the touch, so the field's default handling is skipped and
            // only the custom keyboard is bound; mKeyboardUtils must already exist, which initData
            // ensures.
            mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
                    return true;
                }
            });
        }
        mEdtMoney = (EditText) findViewById(R.id.openfundrgpage_edt_money);
        if (mEdtMoney != null) {
            mEdtMoney.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);
                    return true;
                }
            });
        }
        mTvOk = (TextView) findViewById(R.id.openfundrgpage_tv_ok);
        if (mTvOk != null) {
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order (empty code, code not 6 characters, empty amount,
                    // unparsable or zero amount), and each failure shows a tip and stops.
                    String fundCode = mEdtFundCode.getText().toString();
                    if (fundCode.length() == 0) showTip("基金代码不能为空!");
                    else if (fundCode.length() != 6) showTip("基金代码填写不正确，请确认后重输!");
                    else {
                        String fundName = mTvFundName.getText().toString();
                        String money = mEdtMoney.getText().toString();
                        if (money.length() == 0) showTip("认购金额不能为空!");
                        else {
                            try {
                                // For example "0.00" parses to 0 and is rejected, while "abc"
                                // throws and lands in the catch.
                                double d = Double.parseDouble(money);
                                if (d == 0) {
                                    showTip("认购金额不能为0！");
                                    return;
                                }
                            } catch (Exception e) {
                                showTip("认购金额输入不正确！");
                                return;
                            }
                            // Name and net value are read from the labels, so they show "--" if
                            // the lookup has not filled them yet.
                            String fundPrice = mTvFundPrice.getText().toString();

                            ConfirmListDialog dlg = new ConfirmListDialog();

                            Bundle bundle = new Bundle();
                            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                            pairs.add(new NameValuePair("基金代码", fundCode));
                            pairs.add(new NameValuePair("基金名称", fundName));
                            pairs.add(new NameValuePair("基金净值", fundPrice));
                            pairs.add(new NameValuePair("认购金额", money));
                            bundle.putParcelableArrayList("key_namevaluepairs", pairs);

                            dlg.setArguments(bundle);
                            dlg.setTitle("基金认购确认");
                            dlg.setOnOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first submission sends an empty extend string; only a
                                    // resend from updateFromTrade carries the reply's data.
                                    requestRG("");
                                }
                            });
                            dlg.show(getFragmentManager());
                        }
                    }
                }
            });
        }

        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    public void receiveData(Bundle bundle) {
        // If the key is absent mFundCode stays "", so resuming goes straight to fetching the
        // balance.
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_KEY_FUNDCODE)) {
                mFundCode = bundle.getString(EXTRA_KEY_FUNDCODE);
            }
        }
    }

    @Override
    public void requestData() {
        requestBalance();
    }

    @Override
    protected void initData() {
        // Created here because the touch listeners, resetData and the reply handlers all call into
        // it.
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
                // Switches the bound field between the letters and numbers layouts; any other
                // layout, such as symbols, switches to letters.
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
        // setText fires mTextWatcher, which sends the fund lookup, so the balance is fetched later
        // from the reply handlers instead of here.
        if (mFundCode.length() == 6) mEdtFundCode.setText(mFundCode);
        else requestData();
    }

    @Override
    protected void resetData() {
        mTaAccount = "";
        mTaCode = "";
        mTvFundName.setText("--");
        mTvFundPrice.setText("--");
        // Clearing the code also fires mTextWatcher's short-code branch, which clears the same
        // derived fields again.
        mEdtFundCode.setText("");
        mEdtMoney.setText("");

        mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
    }

    /**
     * 查基金信息
     */
    public void requestFundInfo() {
        String fundCode = mEdtFundCode.getText().toString();
        // Codes shorter or longer than 6 characters send nothing.
        if (fundCode.length() == 6) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("ta_code", "");
            m.put("fund_code", fundCode);
            m.put("finance", "");
            m.put("auto_invest", "");
            requestTrade((short) 3407, m);
        }
    }

    /**
     * 查账户
     */
    private void requestFundAccunt(String taCode) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("ta_code", taCode);
        requestTrade((short) 3411, m);
    }

    /**
     * 查可用资金
     */
    public void requestBalance() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("currency", "0");
        requestTrade((short) 3201, data);
    }

    /**
     * 请求认购
     */
    private void requestRG(String extendString) {
        // Code and amount are read again at send time, including on a resend after the extend-data
        // dialog.
        String fundCode = mEdtFundCode.getText().toString();
        String money = mEdtMoney.getText().toString();

        Map<String, String> data = new HashMap<String, String>();
        data.put("ta_code", mTaCode);
        data.put("ta_account", mTaAccount);
        data.put("fund_code", fundCode);
        data.put("entrust_amt", "");
        // The amount goes in entrust_balance while entrust_amt stays empty.
        data.put("entrust_balance", money);
        data.put("subscribe_method", "");
        data.put("charge_type", "");
        data.put("is_chk_risk", "");
        data.put("extend_data", extendString);
        requestTrade((short) 3301, data);
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // A subscription reply with extend data is handled before the error check and always
        // returns, so its error code is never shown.
        if (pkg instanceof OpenFundRGPackage) {
            final OpenFundRGPackage p = (OpenFundRGPackage) pkg;
            final String extendString = p.getExtendString();
            if (extendString.length() > 0) {
                JSONObject js = parseFundInteractInfo(extendString);
                // A null parse result, or a missing key making getString throw JSONException,
                // leaves the user with no dialog.
                if (js != null) {
                    try {
                        String caption = js.getString("caption");
                        String yes = js.getString("caption_yes");
                        String no = js.getString("caption_no");
                        String msg = js.getString("msg");

                        ConfirmDialog dlg = new ConfirmDialog();
                        dlg.setTitle(caption);
                        dlg.setMessage(msg);
                        dlg.setOnCancelListener(no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dlg.setOnOkListener(yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Yes resends the current code and amount with the returned extend
                                // string; No does nothing.
                                requestRG(extendString);
                            }
                        });
                        dlg.show(getFragmentManager());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
        // Any non-zero code only shows the message, so a failed lookup leaves mFundCode and the TA
        // fields as they were.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof OpenFundRGPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0) {
                    Map<String, String> map = data.get(0);
                    // The entrust number comes from the first row; dismissing the alert clears the
                    // form and fetches the balance again.
                    showAlert("您的委托已提交，委托号:" + map.get("entrust_no"), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resetData();
                            requestData();
                        }
                    });
                }
            } else if (pkg instanceof OpenFundQueryFundPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0) {
                    Map<String, String> map = data.get(0);
                    String fundName = map.get("fund_name");
                    mTvFundName.setText(fundName);
                    mTvFundPrice.setText(map.get("fund_nav"));
                    // Stored before the account query because that reply is matched against this
                    // TA code.
                    mTaCode = map.get("ta_code");

                    // After a successful lookup the keyboard moves to the amount field so the
                    // amount can be typed next.
                    mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);

                    requestFundAccunt(mTaCode);
                } else {
                    // An empty result for a pre-filled code still ends the chain: the code is
                    // cleared and the balance fetched.
                    if (mFundCode.length() == 6) {
                        mFundCode = "";
                        requestData();
                    }
                }
            } else if (pkg instanceof QueryBalancePackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                // Only rows with main_account_flag "1" update the label; if several match the last
                // one wins, and none leaves the label unchanged.
                for (int i = 0; i < data.size(); i++) {
                    Map<String, String> map = data.get(i);
                    String flag = map.get("main_account_flag");
                    if ("1".equals(flag)) {
                        String balance = map.get("fetch_balance");
                        mTvBalance.setText(balance);
                    }
                }
            } else if (pkg instanceof OpenFundQueryAccountsPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() == 0) {
                    showTip("未找到" + mEdtFundCode.getText().toString() + "对应的基金账号信息!");
                } else {
                    // Stops at the first row whose ta_code equals mTaCode; the tip appears only
                    // when the last row is reached without a match, e.g. with 3 rows and no match
                    // it fires at i == 2.
                    for (int i = 0; i < data.size(); i++) {
                        Map<String, String> map = data.get(i);
                        String taCode = map.get("ta_code");
                        if (taCode.equals(mTaCode)) {
                            mTaAccount = map.get("ta_account");
                            break;
                        }
                        if (i == data.size() - 1)
                            showTip("未找到" + mEdtFundCode.getText().toString() + "对应的基金账号信息!");
                    }
                }
                // Runs whether or not an account matched, ending the pre-fill chain with a balance
                // request.
                if (mFundCode.length() == 6) {
                    mFundCode = "";
                    requestData();
                }
            }
        }
    }

    /**
     * Any edit that leaves the code at 6 characters sends a lookup; any other length clears name,
     * net value, amount and both TA fields so values from an earlier code are not sent.
     */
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
            if (text.length() == 6) {
                requestFundInfo();
            } else {
                mTvFundName.setText("--");
                mTvFundPrice.setText("--");
                mEdtMoney.setText("");

                mTaAccount = "";
                mTaCode = "";
            }
        }
    };

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Id 0 is the back image item added in onCreatePageBarMenu; the title item (id 1) triggers
        // nothing.
        if (menuitem.getItemId() == 0) finish();
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        BarMenuTextItem titleItem = new BarMenuTextItem(1, "基金认购");
        titleItem.setTag(TitleBar.Position.CENTER);
        titleItem.setTextSize(18);
        menu.addItem(titleItem);
        return true;
    }
}
