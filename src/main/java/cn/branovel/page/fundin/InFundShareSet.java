/*
 * Lets the user set how a fund pays its dividends: pick a shareholder account and a dividend
 * method, enter a six-digit fund code, confirm, and send the change as a trade request. initPage
 * finds the views and wires the listeners. initData, which uses those views, builds the account
 * list and the dividend-method radio list. Typing six characters sends a quote request. Its reply
 * in updateFromQuote fills the fund name and checks the account whose market code matches. OK
 * leads through a confirmation dialog to requestShareSet, and updateFromTrade shows the entrust
 * number. mAccountInfo and mShareSetIndex carry the selections into the request.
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
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金分红方式设置
 */
public class InFundShareSet extends PageImpl {
    private KeyboardView mKeyboardView = null;//数字按键盘
    private TextView mTvAccount = null;//选择账户
    private LinearLayout mLlChooseAccount = null;//选择账户框
    private LinearLayout mLlChooseShareSet = null;//选择分红方式框
    private TextView mTvFundName = null;//基金名称
    private EditText mEdtFundCode = null;//基金代码
    private TextView mTvShareSet = null;//分红方式
    private TextView mTvOk = null;//确定
    private KeyboardUtils mKeyboardUtils = null;//数字键盘
    private AccountInfo mAccountInfo = null;//记录当前行情所对应的上海或者是深圳股东账号
    private RadioGroup mRgAccountList = null;//账号列表
    private RadioGroup mRgShareSetList = null;//分红方式列表
    /**
     * Parallel to mAccountList: the same index names the same account in both, and in the account
     * RadioGroup's children.
     */
    private List<AccountInfo> mLstAccounts = new ArrayList<AccountInfo>();//账号列表
    /**
     * Label text for each account, built in initData as market name plus a space plus the
     * shareholder account.
     */
    private String[] mAccountList = null;//账号列表
    private ImageView mIvChooseAccount = null;
    private ImageView mIvChooseShareSet = null;
    private String[] mShareSetList = null;//分红方式数据
    /**
     * Indexes both mShareSetList and SHARE_SET_IDS. It starts at 0, so cash dividend is sent
     * unless the user picks otherwise.
     */
    private int mShareSetIndex = 0;//选中的分红方式
    /**
     * The order must match mShareSetList: index 0 (cash) sends DataModule.TYPE_IDS[1], and index 1
     * (reinvest) sends DataModule.TYPE_IDS[0].
     */
    private static final String[] SHARE_SET_IDS = {DataModule.TYPE_IDS[1], DataModule.TYPE_IDS[0]};//现金分红、基金分红（再投资）的代码

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_infundshareset);

        mIvChooseShareSet = (ImageView) findViewById(R.id.infundsharesetpage_iv_chooseshareset);
        mIvChooseAccount = (ImageView) findViewById(R.id.infundsharesetpage_iv_chooseaccount);
        mKeyboardView = (KeyboardView) findViewById(R.id.infundsharesetpage_keyboardview);
        mTvAccount = (TextView) findViewById(R.id.infundsharesetpage_tv_account);
        mLlChooseAccount = (LinearLayout) findViewById(R.id.infundsharesetpage_ll_chooseaccount);
        if (mLlChooseAccount != null) {
            mLlChooseAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Each tap toggles the account list between shown and hidden, and flips the
                    // arrow icon to match. The radio group is looked up later in initPage, but
                    // taps only arrive after initPage has finished.
                    if (mRgAccountList.getVisibility() == View.GONE) {
                        mRgAccountList.setVisibility(View.VISIBLE);
                        mIvChooseAccount.setImageResource(R.drawable.icon_arrowup);

                    } else {
                        mRgAccountList.setVisibility(View.GONE);
                        mIvChooseAccount.setImageResource(R.drawable.icon_arrowdown);
                    }
                }
            });

        }
        mLlChooseShareSet = (LinearLayout) findViewById(R.id.infundsharesetpage_ll_chooseshareset);
        if (mLlChooseShareSet != null) {
            mLlChooseShareSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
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

        mTvFundName = (TextView) findViewById(R.id.infundsharesetpage_tv_fundname);
        mEdtFundCode = (EditText) findViewById(R.id.infundsharesetpage_edt_fundcode);
        if (mEdtFundCode != null) {
            mEdtFundCode.addTextChangedListener(mTextWatcher);
            // Returning true consumes the touch, so the EditText's own touch handling is skipped
            // and the custom number keyboard from mKeyboardUtils is shown instead. mKeyboardUtils
            // is only created in initData.
            mEdtFundCode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
                    return true;
                }
            });
        }

        mTvShareSet = (TextView) findViewById(R.id.infundsharesetpage_tv_shareset);
        mTvOk = (TextView) findViewById(R.id.infundsharesetpage_tv_ok);
        if (mTvOk != null) {
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String fundCode = mEdtFundCode.getText().toString();
                    // Validation is by length alone: "" gets the empty-code tip, "12345" gets the
                    // wrong-code tip, and only exactly six characters reach the dialog.
                    if (fundCode.length() == 0) {
                        showTip("基金代码不能为空!");
                    } else if (fundCode.length() != 6) {
                        showTip("基金代码填写不正确，请确认后重输!");
                    } else {
                        // Taken from the label, so it reads "--" if no quote reply has filled it
                        // yet.
                        final String fundName = mTvFundName.getText().toString();
                        ConfirmListDialog dlg = new ConfirmListDialog();
                        Bundle bundle = new Bundle();
                        ArrayList<NameValuePair> pairs = new ArrayList<>();
                        pairs.add(new NameValuePair("基金代码", fundCode));
                        pairs.add(new NameValuePair("基金名称", fundName));
                        pairs.add(new NameValuePair("分红方式", ""));
                        // The rows reach the dialog through its arguments bundle under this key.
                        bundle.putParcelableArrayList("key_namevaluepairs", pairs);
                        dlg.setArguments(bundle);
                        dlg.setTitle("基金申购确认");
                        // The trade is sent only when the user confirms. fundCode is the value
                        // captured at the OK click.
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

        mRgAccountList = (RadioGroup) findViewById(R.id.infundsharesetpage_rg_accountlist);
        mRgShareSetList = (RadioGroup) findViewById(R.id.infundsharesetpage_rg_sharesetlist);
    }

    /**
     * 创建单选列表
     *
     * @param index 默认选中项
     * @param names 列表项文字
     * @param rg    列表容器
     */
    private void createList(int index, final String[] names, final RadioGroup rg) {
        // Clearing first lets createList be called again to rebuild a group without stacking
        // duplicate buttons.
        rg.removeAllViews();
        rg.removeAllViewsInLayout();
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < names.length; i++) {
            RadioButton rb = new RadioButton(getActivity());
            rb.setBackgroundResource(R.drawable.selector_listitem);
            rb.setLayoutParams(p);
            rb.setText(names[i]);
            rb.setButtonDrawable(R.drawable.selector_radiobutton);
            rb.setTextColor(getResources().getColor(R.color.txt_normal));

            // The default button is checked before its listener is attached, so no listener runs
            // here. This is why initData sets the labels itself. An empty names array leaves the
            // group with no buttons.
            if (i == index) {
                rb.setChecked(true);
            }
            // Each button keeps its own position, which is used to index the arrays that match the
            // group.
            final int idx = i;
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Every other button in the group is unchecked by hand so one stays
                        // checked. Their listeners then run with isChecked false and do nothing.
                        for (int i = 0; i < rg.getChildCount(); i++) {
                            RadioButton rb = (RadioButton) rg.getChildAt(i);
                            if (rb != buttonView) {
                                rb.setChecked(false);
                            }
                        }

                        // The group is compared by identity to decide which selection to update.
                        // For example, checking the second dividend-method button sets
                        // mShareSetIndex to 1, so requestShareSet sends SHARE_SET_IDS[1].
                        if (rg == mRgAccountList) {
                            mTvAccount.setText(mAccountList[idx]);
                            mAccountInfo = mLstAccounts.get(idx);
                            mRgAccountList.setVisibility(View.GONE);
                            mIvChooseAccount.setImageResource(R.drawable.icon_arrowdown);
                        } else if (rg == mRgShareSetList) {
                            mTvShareSet.setText(mShareSetList[idx]);
                            mShareSetIndex = idx;
                            mRgShareSetList.setVisibility(View.GONE);
                            mIvChooseShareSet.setImageResource(R.drawable.icon_arrowdown);
                        }
                    }

                }
            });
            rg.addView(rb);
        }
    }

    /**
     * 请求基金行情信息
     */
    @Override
    public void requestData() {
        // Called from the text watcher. Codes of any length other than six send nothing, and a
        // reply is handled in updateFromQuote.
        String fundCode = mEdtFundCode.getText().toString();
        if (fundCode.length() == 6) {//基金代码合法
            Map<String, String> m = new HashMap<String, String>();
            m.put("Codes", fundCode);
            requestQuote((short) 9801, m);
        }
    }

    /**
     * 基金分红方式设置请求
     *
     * @param fundCode 基金代码
     */
    private void requestShareSet(String fundCode) {
        // Builds the trade fields: the fund code, the dividend-method code chosen by
        // mShareSetIndex, and the market and shareholder account.
        Map<String, String> data = new HashMap<String, String>();
        data.put("sec_code", fundCode); //证券代码
        data.put("div_method", SHARE_SET_IDS[mShareSetIndex]); //分红方式
        // mAccountInfo is only set after a quote reply matched an account's market code or the
        // user picked an account. Until then the request goes out with empty market and account fields.
        if (mAccountInfo != null) { //无上海或者深圳账号不再发送账号信息
            data.put("market_code", mAccountInfo.getMarketCode()); //市场代码
            data.put("sec_account", mAccountInfo.getSecAccount()); //股东账号
        } else {
            data.put("market_code", ""); //市场代码
            data.put("sec_account", ""); //股东账号
        }
        // The reply is handled in updateFromTrade.
        requestTrade((short) 3039, data);
    }

    @Override
    protected void initData() {
        // Binds the helper to the page's KeyboardView and opens the number layout on the fund-code
        // field straight away.
        mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
        mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        List<AccountInfo> accounts = userInfo.getAccounts();
        // Clearing before copying keeps a repeated initData from doubling the list. With two
        // accounts, mAccountList gets two labels in the same order.
        mLstAccounts.clear();
        mLstAccounts.addAll(accounts);
        int size = mLstAccounts.size();
        if (size > 0) {
            mAccountList = new String[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                AccountInfo account = accounts.get(i);
                mAccountList[i] = account.getMarketName() + " " + account.getSecAccount();
            }
            // The first account is shown by default, matching index 0 checked in createList below,
            // but mAccountInfo stays null until a quote matches a market or the user picks an account.
            mTvAccount.setText(mAccountList[0]);
        } else {//未开通证券账号
            // An empty array gives createList no buttons to make, and no quote reply can match an
            // account.
            mAccountList = new String[0];
            mTvAccount.setText("无股东账户");
        }


        createList(0, mAccountList, mRgAccountList);

        // These labels line up by index with SHARE_SET_IDS.
        mShareSetList = new String[]{"现金分红", "基金分红"};
        mTvShareSet.setText(mShareSetList[0]);
        createList(0, mShareSetList, mRgShareSetList);
    }

    @Override
    protected void updateFromQuote(QuotePackageImpl pkg) {
        // On a non-zero error code only the message is shown. The fund name and the account choice
        // stay as they were.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
            return;
        }
        if (pkg instanceof FiveNewPackage) {
            List<Map<String, String>> data = pkg.getResponseData();
            // Only the first row is read: "NM" supplies the fund name and "M" the market code
            // compared with each account.
            if (data.size() > 0) {
                Map<String, String> map = data.get(0);
                String fundName = map.get("NM");
                mTvFundName.setText(fundName);
                String marketCode = map.get("M");
                mAccountInfo = null; // the account of an earlier fund is not kept
                for (int i = 0; i < mLstAccounts.size(); i++) {
                    // Index i in mLstAccounts is also child i of mRgAccountList, because
                    // createList added the buttons in account order.
                    if (marketCode.equals(mLstAccounts.get(i).getMarketCode())) {
                        mAccountInfo = mLstAccounts.get(i);
                        RadioButton rb = (RadioButton) mRgAccountList.getChildAt(i);
                        // Checking the button runs the listener set in createList, which updates
                        // the account label and collapses the list. If no account has this market,
                        // mAccountInfo stays null.
                        rb.setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void resetData() {
        // Clearing the code runs the text watcher, which sees length 0 and writes "--" again. The
        // chosen account and dividend method are kept.
        mTvFundName.setText("--");
        mEdtFundCode.setText("");
        mKeyboardUtils.showKeyboard(mEdtFundCode, R.xml.keyboard_number);
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // A non-zero error code shows the message and leaves the form as entered, so the user can
        // retry.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
            return;
        }
        // Only the first row's entrust number is shown. The form is reset when the alert is
        // dismissed, not when it appears.
        if (pkg instanceof InFundSGPackage) {
            List<Map<String, String>> data = pkg.getResponseData();
            if (data.size() > 0) {
                Map<String, String> map = data.get(0);
                String entrustNo = map.get("entrust_no");//委托号
                showAlert("您的委托已提交，委托号:" + entrustNo, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        resetData();
                    }
                });
            }
        }
    }
    //监听基金代码编辑框变化事件
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Six characters trigger a quote lookup. Any other length clears the name: deleting one
        // digit from "123456" leaves five characters and the label shows "--".
        @Override
        public void afterTextChanged(Editable s) {
            String fundCode = mEdtFundCode.getText().toString();
            if (fundCode.length() == 6) {
                requestData();
            } else {
                mTvFundName.setText("--");
            }
        }
    };

}
