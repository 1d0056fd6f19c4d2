/*
 * Lets the user redeem fund shares: pick a shareholder account, type a six-digit fund code and a
 * share amount on an in-page number keyboard, confirm in a dialog, then send a trade request. Six
 * digits in the code field trigger quote request 9801; its reply fills the fund name, selects the
 * account whose market code matches, sends max-amount request 3015 and moves the keyboard to the
 * amount field. mAccountInfo is set both by the account list and by the quote reply, and is read
 * by requests 3015 and 3035. initPage must run before initData, which binds the keyboard to views
 * found there.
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
import cn.branovel.http.trade.pkg.InFundRedeemPackage;
import cn.branovel.http.trade.pkg.QueryMaxAmountPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replies to the quote and trade requests sent here come back through updateFromQuote and
 * updateFromTrade, where the package type decides which reply it is.
 */
public class InFundRedeem extends PageImpl {

    // 控件区域
    private KeyboardView mKeyboardView = null;
    /**
     * Shows the label of the chosen account, or a placeholder when the user has no accounts.
     */
    private TextView mTvAccount = null;
    private LinearLayout mLlChooseAccount = null;
    private TextView mTvFundName = null;
    private EditText mEdtFundCode = null;
    private EditText mEdtAmount = null;
    private TextView mTvOk = null;
    /**
     * Holds one RadioButton per account in the same order as mLstAccounts, so child i and list
     * entry i are the same account; updateFromQuote relies on this.
     */
    private RadioGroup mRgAccountList = null;
    private ImageView mIvChooseAccount = null;
    /**
     * Shows enable_amt from the max-amount reply, and "--" whenever the fund code is not six
     * characters.
     */
    private TextView mTvMaxAmount = null;

    // 中间变量区域
    private KeyboardUtils mKeyboardUtils = null;
    /**
     * Account used by both trade requests; while null they send empty market_code and sec_account.
     */
    private AccountInfo mAccountInfo = null;
    /**
     * Filled in initData from the user's accounts; indices match mAccountList and the radio
     * buttons.
     */
    private List<AccountInfo> mLstAccounts = new ArrayList<>();
    /**
     * Display labels, each the market name, a space and the securities account, parallel to
     * mLstAccounts.
     */
    private String[] mAccountList = null;

    @Override
    protected void initPage() {
        // 初始化视图
        setContentView(R.layout.layout_infundredeem);
        mTvMaxAmount = (TextView) findViewById(R.id.infundredeempage_tv_maxamount);
        mIvChooseAccount = (ImageView) findViewById(R.id.infundredeempage_iv_chooseaccount);
        mKeyboardView = (KeyboardView) findViewById(R.id.infundredeempage_keyboardview);
        mTvAccount = (TextView) findViewById(R.id.infundredeempage_tv_account);
        mLlChooseAccount = (LinearLayout) findViewById(R.id.infundredeempage_ll_chooseaccount);
        if (null != mLlChooseAccount) {
            mLlChooseAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the header toggles the account list and flips the arrow icon;
                    // mRgAccountList is assigned later in initPage, before any click can arrive.
                    if (mRgAccountList.getVisibility() == View.GONE) {
                        mRgAccountList.setVisibility(View.VISIBLE);
                        mIvChooseAccount.setImageResource(R.drawable.icon_arrowup);
                    }
                    else {
                        mRgAccountList.setVisibility(View.GONE);
                        mIvChooseAccount.setImageResource(R.drawable.icon_arrowdown);
                    }
                }
            });
        }

        mTvFundName = (TextView) findViewById(R.id.infundredeempage_tv_fundname);
        mEdtFundCode = (EditText) findViewById(R.id.infundredeempage_edt_fundcode);
        if (null != mEdtFundCode) {
            mEdtFundCode.addTextChangedListener(mTextWatcher);
            // Returning true consumes the touch, so the EditText's own touch handling does not run
            // and the custom number keyboard is shown instead; mKeyboardUtils must already exist
            // from initData.
            mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
                    return true;
                }
            });
        }

        mEdtAmount = (EditText) findViewById(R.id.infundredeempage_edt_amount);
        if (null != mEdtAmount) {
            mEdtAmount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtAmount, R.xml.keyboard_number);
                    return true;
                }
            });
        }

        mTvOk = (TextView) findViewById(R.id.infundredeempage_tv_ok);
        if (null != mTvOk) {
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order and each failure shows a tip and stops: empty code, a
                    // code not exactly six characters, empty amount, an amount that does not
                    // parse, or one equal to zero. For example "0.00" parses to 0 and is rejected,
                    // while "abc" throws and is caught.
                    final String fundCode = mEdtFundCode.getText().toString();
                    if (0 == fundCode.length()) {
                        showTip("基金代码不能为空!");
                    }
                    else if (fundCode.length() != 6) {
                        showTip("基金代码填写不正确，请确认后重输!");
                    }
                    else {
                        // The name is whatever the label holds when OK is tapped.
                        final String fundName = mTvFundName.getText().toString();
                        final String amount = mEdtAmount.getText().toString();
                        if (0 == amount.length()) {
                            showTip("赎回份额不能为空!");
                        }
                        else {
                            try {
                                double dAmount = Double.parseDouble(amount);
                                if (dAmount == 0) {
                                    showTip("赎回份额不能为0！");
                                    return;
                                }
                            } catch (Exception e) {
                                showTip("赎回份额输入不正确！");
                                return;
                            }

                            // 显示确认对话框
                            ConfirmListDialog dlg = new ConfirmListDialog();
                            Bundle bundle = new Bundle();
                            ArrayList<NameValuePair> pairs = new ArrayList<>();
                            pairs.add(new NameValuePair("基金代码", fundCode));
                            pairs.add(new NameValuePair("基金名称", fundName));
                            pairs.add(new NameValuePair("赎回份额", amount));
                            bundle.putParcelableArrayList("key_namevaluepairs", pairs);
                            dlg.setArguments(bundle);
                            dlg.setTitle("基金赎回确认");
                            dlg.setOnOkListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 请求赎回接口
                                    requestRedeem(fundCode, amount);
                                }
                            });
                            dlg.show(getFragmentManager());
                        }
                    }
                }
            });
        }

        mRgAccountList = (RadioGroup) findViewById(R.id.infundredeempage_rg_accountlist);
    }

    /**
     * Rebuilds the group with one button per name and checks the one at index. That check is made
     * before the listener is attached, so it fires no callback and leaves mAccountInfo unchanged.
     */
    private void createList(int index, String[] names, RadioGroup rg) {
        rg.removeAllViews();
        rg.removeAllViewsInLayout();
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < names.length; i++) {
            RadioButton rb = new RadioButton(getActivity());
            rb.setBackgroundResource(R.drawable.selector_listitem);
            rb.setLayoutParams(p);
            rb.setText(names[i]);
            rb.setButtonDrawable(R.drawable.selector_radiobutton);
            rb.setTextColor(getResources().getColor(R.color.txt_normal));
            if (i == index) {
                rb.setChecked(true);
            }

            // Copied into a final local so the listener can tell which account this button stands
            // for.
            final int idx = i;
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        // Each newly checked button unchecks all its siblings, which keeps a
                        // single account selected.
                        for (int i = 0; i < rg.getChildCount(); i++) {
                            RadioButton rb = (RadioButton) rg.getChildAt(i);
                            if (rb != buttonView) {
                                rb.setChecked(false);
                            }
                        }
                        // Picking an account sets mAccountInfo, so the maximum query and the redeem
                        // request use the account tapped here. The maximum is queried again when a
                        // full fund code is already entered.
                        if (mAccountInfo != mLstAccounts.get(idx)) {
                            mAccountInfo = mLstAccounts.get(idx);
                            String code = mEdtFundCode.getText().toString();
                            if (code.length() == 6) {
                                requestMaxAmount(code);
                            }
                        }
                        // The label and the collapsed list are updated even when the same account
                        // is picked again.
                        mTvAccount.setText(mAccountList[idx]);
                        mRgAccountList.setVisibility(View.GONE);
                        mIvChooseAccount.setImageResource(R.drawable.icon_arrowdown);
                    }
                }
            });
            rg.addView(rb);
        }
    }


    /**
     * Sends no request unless the code has exactly six characters; the reply is handled in
     * updateFromQuote.
     */
    public void requestFundName() {
        String fundCode = mEdtFundCode.getText().toString();
        if (fundCode.length() == 6) {
            // 获取基金名称
            Map<String, String> m = new HashMap<>();
            m.put("Codes", fundCode);
            requestQuote((short) 9801, m);
        }
    }

    /**
     * Attached only to the fund code field, so it runs on every edit there, including the clear
     * done in resetData.
     */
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
            // Six characters starts a name lookup; any other length clears the name, the maximum
            // and the amount. For example, deleting one digit from a six-digit code leaves five
            // characters, and all three are cleared.
            String text = mEdtFundCode.getText().toString();
            if (text.length() == 6) {
                requestFundName();
            }
            else {
                mTvFundName.setText("--");
                mTvMaxAmount.setText("--");
                mEdtAmount.setText(""); // 清空赎回份额
            }
        }
    };

    /**
     * Builds request 3015 for the current account; the price, order type and seat fields are sent
     * as empty strings.
     */
    private void requestMaxAmount(String fundCode) {
        Map<String, String> data = new HashMap<>();
        if (null != mAccountInfo) {
            data.put("market_code", mAccountInfo.getMarketCode());
            data.put("sec_account", mAccountInfo.getSecAccount());
        }
        else {
            data.put("market_code", "");
            data.put("sec_account", "");
        }
        data.put("entrust_type", "2"); // 赎回
        data.put("sec_code", fundCode);
        data.put("entrust_price", "");
        data.put("market_order_type", ""); // 为空
        data.put("seat_no", ""); // 为空
        requestTrade((short) 3015, data);
    }

    /**
     * Builds request 3035 with the code and amount exactly as typed; the reply arrives as an
     * InFundRedeemPackage.
     */
    private void requestRedeem(String fundCode, String amount) {
        Map<String, String> data = new HashMap<>();
        data.put("sec_code", fundCode);
        data.put("entrust_amt", amount);
        if (null != mAccountInfo) {
            data.put("market_code", mAccountInfo.getMarketCode());
            data.put("sec_account", mAccountInfo.getSecAccount());
        }
        else {
            data.put("market_code", "");
            data.put("sec_account", "");
        }

        requestTrade((short) 3035, data);
    }

    @Override
    protected void initData() {
        // Needs mKeyboardView from initPage; the keyboard starts on the fund code field.
        mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
        mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
        // The first label is shown and its button checked, but mAccountInfo stays null until the
        // user picks an account or a quote reply matches one.
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        List<AccountInfo> accounts = userInfo.getAccounts();
        mLstAccounts.clear();
        mLstAccounts.addAll(accounts);
        if (mLstAccounts.size() > 0) {
            mAccountList = new String[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                AccountInfo account = accounts.get(i);
                mAccountList[i] = account.getMarketName() + " " + account.getSecAccount();
            }
            mTvAccount.setText(mAccountList[0]);
        }
        else {
            // With no accounts the labels array is empty, so createList adds no buttons.
            mAccountList = new String[0];
            mTvAccount.setText("无股东账户");
        }
        createList(0, mAccountList, mRgAccountList);

    }

    /**
     * Any quote error only shows its message; on success, only FiveNewPackage replies are handled.
     */
    @Override
    protected void updateFromQuote(QuotePackageImpl pkg) {
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        }
        else {
            if (pkg instanceof FiveNewPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0) {
                    Map<String, String> map = data.get(0);
                    String fundName = map.get("NM");
                    mTvFundName.setText(fundName);
                    String marketCode = map.get("M");
                    // 查找市场代码对应的股东账号
                    mAccountInfo = null; // the account of an earlier fund is not kept
                    for (int i = 0; i < mLstAccounts.size(); i++) {
                        // When no account matches the returned market, mAccountInfo stays null,
                        // so the requests below send empty market_code and sec_account.
                        if (marketCode.equals(mLstAccounts.get(i).getMarketCode())) {
                            mAccountInfo = mLstAccounts.get(i);
                            // Checking child i runs its listener, which updates the account label
                            // and hides the list. Because mAccountInfo already equals that
                            // account, the listener skips a second max-amount query.
                            RadioButton rb = (RadioButton) mRgAccountList.getChildAt(i);
                            rb.setChecked(true);
                            break;
                        }
                    }
                    // 查询赎回的最大可委托
                    String fundCode = mEdtFundCode.getText().toString();
                    requestMaxAmount(fundCode);
                    // Focus moves to the amount field so the user can type the shares next.
                    mKeyboardUtils.showKeyboard(mEdtAmount, R.xml.keyboard_number);
                }
                else {
                    // An empty reply leaves the name label unchanged and sends no max-amount
                    // query.
                    showTip("没有基金" + mEdtFundCode.getText().toString() + "的信息!");
                }
            }
        }
    }

    @Override
    protected void resetData() {
        // Clearing the code also fires the watcher, which clears the same labels again;
        // mAccountInfo and the account selection are kept.
        mTvFundName.setText("--");
        mTvMaxAmount.setText("--");
        mEdtFundCode.setText("");
        mEdtAmount.setText(""); // 清空赎回份额
        mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // An error from either trade request shows only its message and changes no fields.
        if (0 != pkg.getErrCode()) {
            showTip(pkg.getErrMsg());
        }
        else {
            // On success the first row's entrust_no is shown, and the form is reset when the alert
            // is dismissed.
            if (pkg instanceof InFundRedeemPackage) {
                // 当基金赎回后，提示委托已提交，并带上返回的委托编号。
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0) {
                    Map<String, String> map = data.get(0);
                    String no = map.get("entrust_no");
                    showAlert("您的委托已提交，委托号:" + no, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 提交后重置数据(只保留账户信息)
                            resetData();
                        }
                    });
                }
            }
            else if (pkg instanceof QueryMaxAmountPackage) {
                // Only the first row's enable_amt is used; an empty reply leaves the previous
                // label text.
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0) {
                    String maxAmount = data.get(0).get("enable_amt");
                    mTvMaxAmount.setText(maxAmount);
                }
            }
        }
    }
}
