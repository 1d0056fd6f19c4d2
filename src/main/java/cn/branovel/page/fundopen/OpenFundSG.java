/*
 * Drives a page for subscribing to an open-end fund. Typing a six-character fund code sends a fund
 * query. Its reply fills in the name and net value, stores the TA code and asks for the accounts
 * under it, and the matching account is kept for the subscription. The confirm button checks the
 * inputs and shows a summary dialog before the subscription is sent. A reply carrying an extend
 * string needs a second confirmation and is resent with that string. Every reply arrives in
 * updateFromTrade, which dispatches on the package type.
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
import cn.branovel.http.trade.pkg.OpenFundSGPackage;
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

/**
 * 开放基金申购
 *
 */
public class OpenFundSG extends PageImpl {

    /**
     * Bundle key read by receiveData; a six-character code stored under it is written into the
     * code field when the page resumes.
     */
    public static final String EXTRA_KEY_FUNDCODE = "key_fundcode";

    /**
     * Hosts the custom keyboard and is handed to KeyboardUtils in initData.
     */
    private KeyboardView mKeyboardView = null;

    private TextView mTvFundName = null;
    private EditText mEdtFundCode = null;
    private TextView mTvFundPrice = null;
    private EditText mEdtMoney = null;

    private TextView mTvOk = null;
    private TextView mTvBalance = null;

    /**
     * Created only in initData, so the touch listeners and resetData rely on initData having run
     * first.
     */
    private KeyboardUtils mKeyboardUtils = null;

    /**
     * Preset code from the calling page; the reply handlers set it back to "" once it has been
     * handled, which also lets the deferred balance request go out.
     */
    private String mFundCode = "";

    // 当前基金的TA代码和基金账号
    private String mTaCode = "";
    /**
     * Set only when an account row's ta_code equals mTaCode; otherwise it stays "" and is sent as
     * is.
     */
    private String mTaAccount = "";

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_openfundsg);

        mTvBalance = (TextView) findViewById(R.id.openfundsgpage_tv_balance);
        mTvFundPrice = (TextView) findViewById(R.id.openfundsgpage_tv_fundprice);
        mKeyboardView = (KeyboardView) findViewById(R.id.openfundsgpage_keyboardview);

        mTvFundName = (TextView) findViewById(R.id.openfundsgpage_tv_fundname);
        mEdtFundCode = (EditText) findViewById(R.id.openfundsgpage_edt_fundcode);
        if (mEdtFundCode != null) {
            // 添加监听事件
            mEdtFundCode.addTextChangedListener(mTextWatcher);

            // 添加键盘事件
            mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so the EditText does not handle it itself
                    // and the custom numeric keyboard is shown instead.
                    mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
                    return true;
                }
            });
        }

        mEdtMoney = (EditText) findViewById(R.id.openfundsgpage_edt_money);
        if (mEdtMoney != null) {
            mEdtMoney.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The amount field uses the symbols layout so decimal input is possible.
                    mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);
                    return true;
                }
            });
        }

        mTvOk = (TextView) findViewById(R.id.openfundsgpage_tv_ok);
        if (mTvOk != null) {
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order (code, then amount) and stop at the first failure; for
                    // example "12345" is non-empty but not six characters, so the second tip is
                    // shown.
                    String str_fundCode = mEdtFundCode.getText().toString();
                    if (str_fundCode.length() == 0) {
                        showTip("基金代码不能为空!");
                        return;
                    } else if (str_fundCode.length() != 6) {
                        showTip("基金代码填写不正确，请确认后重输!");
                        return;
                    }

                    String str_name = mTvFundName.getText().toString();
                    String str_money = mEdtMoney.getText().toString();

                    if (str_money.length() == 0) {
                        showTip("申购金额不能为空!");
                        return;
                    } else {
                        try {
                            // "abc" throws and gives the "incorrect" tip, and "0.00" parses to 0
                            // and gives the zero tip; any other parsable number passes.
                            double money = Double.parseDouble(str_money);
                            if (money == 0) {
                                showTip("申购金额不能为0！");
                                return;
                            }
                        } catch (Exception ex) {
                            showTip("申购金额输入不正确！");
                            return;
                        }
                    }

                    // Read from the label, so it shows "--" if no fund reply has filled it.
                    String str_netvalue = mTvFundPrice.getText().toString();

                    ConfirmListDialog dlg = new ConfirmListDialog();

                    Bundle bundle = new Bundle();
                    ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new NameValuePair("基金代码", str_fundCode));
                    pairs.add(new NameValuePair("基金名称", str_name));
                    pairs.add(new NameValuePair("基金净值", str_netvalue));
                    pairs.add(new NameValuePair("申购金额", str_money));

                    // The summary rows are handed to the dialog through its arguments under this
                    // key.
                    bundle.putParcelableArrayList("key_namevaluepairs", pairs);

                    dlg.setArguments(bundle);
                    dlg.setTitle("基金申购确认");
                    dlg.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first submission sends an empty extend string; only a second
                            // confirmation sends a non-empty one.
                            requestSG("");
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
        // A null bundle or a missing key leaves mFundCode as "".
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_KEY_FUNDCODE)) {
                mFundCode = bundle.getString(EXTRA_KEY_FUNDCODE);
            }
        }
    }

    @Override
    public void requestData() {
        // Only the balance is fetched here; fund data is fetched when a code is entered.
        requestBalance();
    }

    public void requestFundInfo() {
        final String fundcode = mEdtFundCode.getText().toString();
        // Codes of any other length send nothing; TA code, finance and auto_invest go out empty,
        // so the query is keyed by fund code alone.
        if (fundcode.length() == 6) {
            String taCode = "";
            String finance = "";
            String autoInvest = "";

            Map<String, String> params = new HashMap<String, String>();
            params.put("ta_code", taCode);
            params.put("fund_code", fundcode);
            params.put("finance", finance);
            params.put("auto_invest", autoInvest);

            requestTrade((short) 3407, params);
        }
    }

    private void requestFundAccunt(String taCode) {
        Map<String, String> params = new HashMap<String, String>();
        // The accounts reply is matched against mTaCode in updateFromTrade, so mTaCode must be set
        // before this is called.
        params.put("ta_code", taCode);

        requestTrade((short) 3411, params);
    }

    public void requestBalance() {
        String currency = "0";
        Map<String, String> data = new HashMap<String, String>();
        data.put("currency", currency);
        requestTrade((short) 3201, data);
    }

    /**
     * 进行申购操作
     *
     * @param extendString 用于交易反馈双重验证，由申购应答数据返回；首次申购时为空
     */
    private void requestSG(String extendString) {
        // The values are read from the fields when the request is sent, not taken from the
        // confirmation dialog's rows.
        String fundcode = mEdtFundCode.getText().toString();
        String content = mEdtMoney.getText().toString();

        // The amount is sent in entrust_balance, while entrust_amt and the method, charge and risk
        // fields go out empty.
        String entrust_amt = "";
        String subscribe_method = "";       // 申购方式
        String charge_type = "";            // 扣费方式
        String is_chk_risk = "";

        Map<String, String> data = new HashMap<String, String>();
        data.put("ta_code", mTaCode);
        data.put("ta_account", mTaAccount);
        data.put("fund_code", fundcode);
        data.put("entrust_amt", entrust_amt);
        data.put("entrust_balance", content);
        data.put("subscribe_method", subscribe_method);
        data.put("charge_type", charge_type);
        data.put("is_chk_risk", is_chk_risk);
        data.put("extend_data", extendString);

        requestTrade((short) 3303, data);
    }

    @Override
    protected void initData() {
        mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);

        // The code field starts with the numeric layout.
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
                // Toggles between the two stock layouts for whichever field currently owns the
                // keyboard: letters become numbers, and any other layout becomes letters.
                if (mKeyboardUtils.getKeyboardXml() == R.xml.keyboard_stock_letters) {
                    mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_numbers);
                } else {
                    mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_letters, true);
                }
            }
        });
    }

    /**
     * 用于重置数据
     */
    @Override
    protected void resetData() {
        // Clearing the code text also fires the watcher, which clears the fund labels a second
        // time.
        mTaCode = "";
        mTaAccount = "";

        mTvFundName.setText("--");
        mTvFundPrice.setText("--");
        mEdtFundCode.setText("");
        mEdtMoney.setText("");

        mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_stock_numbers);
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Setting the text fires the watcher, which sends the fund query; the balance request is
        // deferred until a fund or account reply clears mFundCode.
        if (mFundCode.length() == 6) {
            mEdtFundCode.setText(mFundCode);
        } else {
            requestData();
        }
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        if (pkg instanceof OpenFundSGPackage) {

            OpenFundSGPackage sgPackage = (OpenFundSGPackage) pkg;
            // 判断是否需要双重交易
            final String extendString = sgPackage.getExtendString();
            // A non-empty extend string means the server asks for confirmation before the
            // subscription goes through. A null parse result, or a missing key (getString throws
            // JSONException), ends handling with no dialog and no tip.
            if (extendString.length() > 0) {
                JSONObject js = parseFundInteractInfo(extendString);
                if (js != null) {
                    try {
                        String caption = js.getString("caption");
                        String caption_yes = js.getString("caption_yes");
                        String caption_no = js.getString("caption_no");
                        String msg = js.getString("msg");

                        ConfirmDialog dlg = new ConfirmDialog();
                        dlg.setTitle(caption);
                        dlg.setMessage(msg);
                        // Cancelling sends nothing, so the subscription stops here.
                        dlg.setOnCancelListener(caption_no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        dlg.setOnOkListener(caption_yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same extend string is echoed back so the server can match
                                // this confirmation to its earlier reply.
                                requestSG(extendString);
                            }
                        });
                        dlg.show(getFragmentManager());

                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
        }

        // Any reply type with a non-zero code only shows its message, so no state is changed.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof OpenFundSGPackage) {

                // On success the server text comes from getErrMsg; dismissing the alert clears the
                // form and reloads the balance.
                showAlert(pkg.getErrMsg(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resetData();
                        requestData();
                    }
                });

            } else if (pkg instanceof OpenFundQueryFundPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                // Only the first row is used when several are returned.
                if (data.size() > 0) {
                    Map<String, String> map = data.get(0);

                    String fund_name = map.get("fund_name");
                    mTvFundName.setText(fund_name);

                    String fund_nav = map.get("fund_nav");
                    mTvFundPrice.setText(fund_nav);

                    mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);

                    // mTaCode must be stored before the account request, because the accounts
                    // reply is matched against it.
                    mTaCode = map.get("ta_code");
                    requestFundAccunt(mTaCode);
                } else if (mFundCode.length() == 6) {
                    mFundCode = "";
                    requestData();
                }
            } else if (pkg instanceof QueryBalancePackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                // Only rows whose main_account_flag is "1" update the label; if several rows
                // match, the last one wins.
                for (int i = 0; i < data.size(); i++
                        ) {
                    Map<String, String> map = data.get(i);
                    String mail_account_flag = map.get("main_account_flag");
                    if ("1".equals(mail_account_flag)) {
                        // 可用资金
                        String fetch_balance = map.get("fetch_balance");

                        mTvBalance.setText(fetch_balance);
                    }
                }
            } else if (pkg instanceof OpenFundQueryAccountsPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() == 0) {
                    showTip("未找到" + mEdtFundCode.getText().toString() + "对应的基金账号信息!");
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        Map<String, String> map = data.get(i);
                        String ta_code = map.get("ta_code");
                        // For example, with rows for TA codes "A" and "B" and mTaCode "B", the
                        // loop passes row 0 and takes row 1's account. The tip appears only when
                        // the last row is reached without a match.
                        if (ta_code.equals(mTaCode)) {
                            mTaAccount = map.get("ta_account");
                            break;
                        } else if (i == data.size() - 1) {
                            showTip("未找到" + mEdtFundCode.getText().toString() + "对应的基金账号信息!");
                        }
                    }
                }

                // Runs whether or not an account matched, so the preset code is consumed once and
                // the balance request is sent.
                if (mFundCode.length() == 6) {
                    mFundCode = "";
                    requestData();
                }
            }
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
            String text = mEdtFundCode.getText().toString();
            // Exactly six characters sends the query. Any other length clears the TA code, account
            // and labels, so an account found for an earlier code is never submitted with a
            // different one. For example, deleting a digit from a six-digit code clears them.
            if (text.length() == 6) {
                requestFundInfo();
            } else {
                mTaCode = "";
                mTaAccount = "";

                mTvFundName.setText("--");
                mTvFundPrice.setText("--");
                mEdtMoney.setText("");
            }

        }
    };

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        // Item id 0 is the back button, and onPageBarMenuItemSelected reacts only to that id.
        BarMenuImgItem leftitem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftitem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftitem);

        // Item id 1 is the centred title and has no action.
        BarMenuTextItem titleitem = new BarMenuTextItem(1, "基金申购");
        titleitem.setTag(TitleBar.Position.CENTER);
        titleitem.setTextSize(18);
        menu.addItem(titleitem);

        return true;
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        if (menuitem.getItemId() == 0) {
            finish();
        }
    }
}
