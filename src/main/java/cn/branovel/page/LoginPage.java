/*
 * Runs the trade-login screen: it checks the typed account, password and captcha, posts them over
 * HTTP, then chains trade requests whose replies all arrive in updateFromTrade. A successful HTTP
 * check stores the returned khh and sends request 1605; its reply sends login request 3001; a
 * successful login fills the shared UserInfo and account list, then sends request 4427, whose
 * reply shows a ratio dialog or goes straight to afterLogin. Any login error sends request 1503
 * and reloads the captcha image, the same step that runs on each resume. Saved login accounts live
 * in the DB string array "key_account_list" and feed the drop-down chooser. The mIsNeedProgress
 * flag chooses which progress indicator each request uses.
 */
package cn.branovel.page;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.DeviceUtil;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.NewCustomDialog;
import cn.branovel.http.trade.pkg.LoginPackage;
import cn.branovel.http.trade.pkg.QueryBZJRatePackage;
import cn.branovel.http.trade.pkg.QueryKeyPackage;
import cn.branovel.http.trade.pkg.TSLoginPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.mine.MyLoansPage;
import cn.branovel.page.mine.PwdPage;

import com.baidu.mobstat.StatService;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.HttpImageResponseHandler;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.utils.KeyboardUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page shown inside the host's page stack; it finishes with result 1000 once the login chain
 * completes, and with no result when the user backs out.
 */
public class LoginPage extends PageImpl {
    /**
     * Bundle key read by receiveData; when true, backing out goes to the main page instead of just
     * finishing.
     */
    public static final String EXTRA_KEY_IS_TIMEOUT = "key_is_timeout";
    private static final String TAG = "LoginPage";
    private TextView mTvLogin = null;
    private EditText mEdtAccount = null;
    private EditText mEdtPwd = null;
    private EditText mEdtDynamicPwd = null;
    private EditText mEdtSecurityCode = null;
    private TextView mTvSecurityCode = null;
    private ImageView mImgSecurityCode = null;
    private KeyboardUtils mKeyboardUtils = null;
    private PopupWindow mCheckTypeWin = null;
    private View mCheckPopwinView = null;
    private UserInfo mUserInfo = null;
    /**
     * Set in onPageResult just before finishing, so a later onPageResume does not start a new
     * captcha round.
     */
    private boolean mIsFromResult = false;
    private ViewSwitcher mVsSecurity = null;
    /**
     * Shared by every request: false sends showProgress and dismissProgress to the small refresh
     * animation in the captcha area, true sends them to the base page dialog. Each request sets it
     * before it starts, and dismissProgress reads it again when it runs, so the last value set
     * decides which indicator is hidden.
     */
    private boolean mIsNeedProgress = false;
    private ImageView mIvRefresh = null;
    private AnimationDrawable mAnimRefresh = null;
    private CheckBox mCbIsSaveAccount = null;
    private TextView mTvOpenAccount = null;
    /**
     * Filled only from receiveData; read by the back key and by the title bar back item.
     */
    private boolean mIsTimeout = false;

    private LinearLayout mChooseAccountsArea = null;
    private ImageView mIvChooseAccounts = null;
    private ListView mLvChoose = null;
    private ChooseAccountAdapter mChooseAdapter = null;
    /**
     * One backing list, shared by the chooser adapter, its delete buttons and initData; each map
     * holds one saved account under the key "account".
     */
    private List<Map<String, String>> mLstChooseData = new ArrayList<Map<String, String>>();
    /**
     * Customer number taken from the HTTP login reply. The trade login and the saved account list
     * use this value, not the text typed into mEdtAccount.
     */
    private String khh = null;

    /**
     * Row adapter for the account chooser popup; each row also gets a delete icon that edits both
     * the shared list and the stored DB array.
     */
    class ChooseAccountAdapter extends SimpleAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base class binds the "account" text; the delete listener is attached again on
            // every bind, so position always matches the row as it was last drawn.
            View view = super.getView(position, convertView, parent);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.item_iv_del);
            ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by index, then notifyDataSetChanged rebinds the visible rows so that
                    // later delete clicks capture fresh positions.
                    mLstChooseData.remove(position);
                    mChooseAdapter.notifyDataSetChanged();

                    // Rewrites the whole DB array from the remaining rows, in list order. For
                    // example, deleting B from [A, B, C] stores [A, C].
                    int size = mLstChooseData.size();
                    if (size != 0) {
                        String[] accounts = new String[size];
                        for (int i = 0; i < size; i++) {
                            String account = mLstChooseData.get(i).get("account");
                            accounts[i] = account;
                        }
                        getDBHelper().setStringArray("key_account_list", accounts);
                    } else {
                        // Once the last entry is gone, the popup closes, the chooser arrow area is
                        // hidden, and an empty array is stored, so initData hides the chooser on
                        // the next visit too.
                        mCheckTypeWin.dismiss();
                        mChooseAccountsArea.setVisibility(View.GONE);
                        getDBHelper().setStringArray("key_account_list", new String[0]);
                    }
                }
            });

            return view;
        }

        public ChooseAccountAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                                    int[] to) {
            super(context, data, resource, from, to);
        }

    }

    /**
     * Binds every view and listener. initData relies on this having run first, since it uses
     * mKeyboardUtils and the widgets found here.
     */
    @Override
    protected void initPage() {
        setContentView(R.layout.layout_loginpage);

        mChooseAccountsArea = (LinearLayout) findViewById(R.id.loginpage_ll_chooseaccountsarea);
        if (mChooseAccountsArea != null) {
            mChooseAccountsArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showChooseAccountsDlg();
                }
            });
        }
        mIvChooseAccounts = (ImageView) findViewById(R.id.loginpage_iv_chooseaccounts);

        mCbIsSaveAccount = (CheckBox) findViewById(R.id.loginpage_cb_issave);
        if (mCbIsSaveAccount != null) {
            // Writes the check state straight into the shared UserInfo. initData's setChecked
            // calls also fire this whenever the state changes, and the login success branch later
            // reads the flag there.
            mCbIsSaveAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UserInfo userInfo = DataModule.getInstance().getUserInfo();
                    userInfo.setSaveAccount(isChecked);
                }
            });
        }
        // Child 0 is the normal captcha view and child 1 is the refresh animation; showProgress
        // and dismissProgress switch between them.
        mVsSecurity = (ViewSwitcher) findViewById(R.id.loginpage_vs);

        mIvRefresh = (ImageView) findViewById(R.id.loginpage_iv_refresh);
        if (mIvRefresh != null) {
            // The image drawable is cast to AnimationDrawable, so the layout must give this view
            // an animation-list drawable.
            mAnimRefresh = (AnimationDrawable) mIvRefresh.getDrawable();
        }

        mUserInfo = DataModule.getInstance().getUserInfo();

        mTvLogin = (TextView) findViewById(R.id.loginpage_tv_login);
        if (mTvLogin != null) {
            mTvLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the fields in a fixed order (account, trade password, captcha) and
                    // shows only the first empty one; the dynamic password field is not checked
                    // here.
                    if (mEdtAccount.getText().toString().length() == 0) {
                        showTip("客户号不能为空！");
                        return;
                    } else if (mEdtPwd.getText().toString().length() == 0) {
                        showTip("交易密码不能为空!");
                        return;
                    } else {
                        String strSecCode = mEdtSecurityCode.getText().toString();
                        if (strSecCode.length() == 0) {
                            showTip("验证码不能为空!");
                            return;
                        }
                    }
                    // The HTTP step only has to succeed; the trade requests that follow do the
                    // actual login.
                    toLogin();
                }
            });
        }
        mEdtAccount = (EditText) findViewById(R.id.loginpage_tv_account);
        if (mEdtAccount != null) {
            // Each touch listener returns true, which consumes the touch so that the page's own
            // number keyboard opens in place of the system one.
            mEdtAccount.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtAccount, R.xml.keyboard_number);
                    return true;
                }
            });
        }
        mEdtPwd = (EditText) findViewById(R.id.loginpage_tv_pwd);
        if (mEdtPwd != null) {
            mEdtPwd.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtPwd, R.xml.keyboard_number);
                    return true;
                }
            });
        }
        mEdtDynamicPwd = (EditText) findViewById(R.id.loginpage_tv_dymanicpwd);
        if (mEdtDynamicPwd != null) {
            mEdtDynamicPwd.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtDynamicPwd, R.xml.keyboard_number);
                    return true;
                }
            });
        }
        mImgSecurityCode = (ImageView) findViewById(R.id.img_auth_code);
        if (mImgSecurityCode != null) {
            mImgSecurityCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the captcha image runs the full refresh: trade request 1503 plus a
                    // new image download.
                    requestTSLogin();
                }
            });
        }
        mEdtSecurityCode = (EditText) findViewById(R.id.loginpage_tv_securitycode);
        if (mEdtSecurityCode != null) {
            mEdtSecurityCode.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mKeyboardUtils.showKeyboard(mEdtSecurityCode, R.xml.keyboard_number);
                    return true;
                }
            });
        }

        mTvOpenAccount = (TextView) findViewById(R.id.loginpage_tv_open);
        if (mTvOpenAccount != null) {
            mTvOpenAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAccount();
                }
            });
        }

        bindBar(R.id.mainpage_titlebar);

        // Built near the end of initPage; the touch listeners above use it only when a touch
        // arrives, after this line has run.
        mKeyboardUtils = new KeyboardUtils(getActivity(), (KeyboardView) findViewById(R.id.loginpage_keyboardview));

        mKeyboardUtils.setOnKeyDownListener(new KeyboardUtils.OnKeyDownListener() {

            @Override
            public boolean onKeyDown(EditText v, int key) {
                boolean handled = false;
                // -5 is Keyboard.KEYCODE_DELETE. For the three secret fields it clears the whole
                // text rather than deleting one character; in the account field the key falls
                // through to KeyboardUtils' default handling.
                if (key == -5 && (v == mEdtPwd || v == mEdtDynamicPwd || v == mEdtSecurityCode)) {
                    v.setText("");
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * First step of a login: sends the account, trade password, captcha text and a device id to
     * the "100001.ha" endpoint with method 1, and on success moves on to the trade chain.
     */
    private void toLogin() {
        HttpModel param = new HttpModel(DataModule.HTTP_JR + "100001.ha");
        HttpModelParams params = new HttpModelParams();
        // Values are trimmed here, but requestLogin later sends the untrimmed password text.
        params.addParam("no", mEdtAccount.getText().toString().trim());
        params.addParam("pwd", mEdtPwd.getText().toString().trim());
        params.addParam("check_code", mEdtSecurityCode.getText().toString().trim());
        params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
        param.setRequestParams(params);
        param.setMethod(1);
        getHttpClient().requestTextData(param, new HttpTextResponseHandler() {


            @Override
            public void onRequestStart(int reqCount) {
                super.onRequestStart(reqCount);
                // Sets the flag before showProgress so this request shows the full page progress,
                // not the captcha spinner.
                mIsNeedProgress = true;
                showProgress();
            }

            @Override
            public void onRequestFinish(int reqCount) {
                super.onRequestFinish(reqCount);
                dismissProgress();
            }


            @Override
            public void onRequestSuccess(String response) {
                super.onRequestSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("result", response.toString());
                    // The default "1" means a reply with no "status" key is treated as success.
                    if ("1".equals(jsonObject.optString("status", "1"))) {
                        // khh is kept for the later trade login and for saving to the account
                        // list; it falls back to "" when the reply lacks it.
                        khh = jsonObject.optString("khh", "");
                        requestQueryPublicKey();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.optString("msg", ""), Toast.LENGTH_SHORT).show();
                        // On a rejected login the captcha has to be redone, so the field is
                        // cleared and a new image is loaded; trade request 1503 is not sent on
                        // this path.
                        mEdtSecurityCode.setText("");
                        toLoadAuthCodeImg();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailure(String msg) {
                super.onRequestFailure(msg);
                Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Lazily builds the account popup the first time it is opened, then shows it under the account
     * field if it is not already showing.
     */
    private void showChooseAccountsDlg() {
        if (mCheckTypeWin == null) {
            mCheckTypeWin = new PopupWindow(getActivity());
            // Width is taken from the account field's measured width on the first open only; the
            // popup keeps that width afterwards.
            mCheckTypeWin.setWidth(mEdtAccount.getMeasuredWidth());
            mCheckTypeWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mCheckTypeWin.setTouchable(true);
            mCheckTypeWin.setOutsideTouchable(true);
            mCheckTypeWin.setFocusable(true);
            mCheckTypeWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_square_border_gray));
            mLvChoose = new ListView(getActivity());
            mLvChoose.setCacheColorHint(0);

            mChooseAdapter = new ChooseAccountAdapter(getActivity(), mLstChooseData,
                    R.layout.layout_loginpage_poplistitem, new String[]{"account"}, new int[]{R.id.item_tv_account});

            mLvChoose.setAdapter(mChooseAdapter);
            mCheckTypeWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mIvChooseAccounts.setImageResource(R.drawable.icon_arrowdown);

                }
            });
            mCheckTypeWin.setContentView(mLvChoose);
        }

        // The item listener is set again on each open; the data change notice refreshes the rows
        // in case deletes or initData changed mLstChooseData.
        if (!mCheckTypeWin.isShowing()) {
            mLvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    // Picking an account fills the field, clears any typed password and moves the
                    // number keyboard to the password field.
                    String account = mLstChooseData.get(index).get("account");
                    mEdtAccount.setText(account);
                    mCheckTypeWin.dismiss();
                    mEdtPwd.setText("");
                    mKeyboardUtils.showKeyboard(mEdtPwd, R.xml.keyboard_number);
                }
            });
            mChooseAdapter.notifyDataSetChanged();
            mCheckTypeWin.showAsDropDown(mEdtAccount);
            mIvChooseAccounts.setImageResource(R.drawable.icon_arrowup);
        }
    }

    @Override
    public void receiveData(Bundle bundle) {
        if (bundle != null && bundle.containsKey(EXTRA_KEY_IS_TIMEOUT)) {
            mIsTimeout = bundle.getBoolean(EXTRA_KEY_IS_TIMEOUT);
        }
    }

    @SuppressWarnings({"unused"})
    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // A login reply that carries extend data is handled only here: the error code checks below
        // are skipped for it.
        if (pkg instanceof LoginPackage) {
            LoginPackage loginPkg = (LoginPackage) pkg;
            final String extendString = loginPkg.getExtendString();
            // Non-empty extend data is parsed by parseFundInteractInfo; when that returns null,
            // the method returns without showing anything or sending a request.
            if (extendString.length() > 0) {
                JSONObject js = parseFundInteractInfo(extendString);
                if (js != null) {
                    try {
                        // Reads four keys; if any of them is missing, getString throws, the catch
                        // logs it and no dialog is shown.
                        String caption = js.getString("caption");
                        String yes = js.getString("caption_yes");
                        String no = js.getString("caption_no");
                        String msg = js.getString("msg");
                        final NewCustomDialog dlg = new NewCustomDialog();
                        View view = View.inflate(getContext(), R.layout.layout_include_riskinfo, null);
                        dlg.setCustomView(view);
                        TextView tvContent = (TextView) view.findViewById(R.id.item_tv_content);

                        tvContent.setText(getRiskInfo());
                        dlg.setTitle(caption);
                        dlg.setMessage(msg);
                        dlg.setOnCancelListener(no, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Confirming closes the dialog and sends request 3001 again, now carrying
                        // the extend string in "extend_data".
                        dlg.setOnOkListener(yes, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                requestLogin(extendString);
                            }
                        });
                        dlg.show(getFragmentManager());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    return;
                }
                return;
            }
        }
        // Error codes: a failed login restarts the captcha round and shows the server message; a
        // failed 4427 query is not shown to the user and just continues with afterLogin; any other
        // failed reply only shows its message.
        if (pkg.getErrCode() != 0) {
            if (pkg instanceof LoginPackage) {
                requestTSLogin();
                showTip(pkg.getErrMsg());
            } else if (pkg instanceof QueryBZJRatePackage) {
                afterLogin();
            } else {
                showTip(pkg.getErrMsg());
            }
        } else {
            if (pkg instanceof LoginPackage) {
                // The success path for the login reply: updates the saved account list, copies the
                // login fields into UserInfo, rebuilds the account records, then sends request
                // 4427.
                Map<String, String> loginInfo = ((LoginPackage) pkg).getLoginInfo();
                UserInfo userInfo = DataModule.getInstance().getUserInfo();
                userInfo.setLogined(true);
                // The account saved is khh from the HTTP step, not the text in mEdtAccount.
                String account = khh;
                String[] accounts = getDBHelper().getStringArray("key_account_list", null);

                // Merges into the stored list. For example, [A, B, C] logging in as B with save
                // checked becomes [B, A, C]; with save unchecked it becomes [A, C]. null entries
                // are dropped while copying.
                if (accounts != null && accounts.length > 0) {
                    int count = accounts.length;
                    ArrayList<String> lstAccounts = new ArrayList<String>();
                    for (int i = 0; i < count; i++) {
                        if (accounts[i] != null) {
                            lstAccounts.add(accounts[i]);
                        }
                    }
                    // List.remove(Object) drops only the first matching entry.
                    if (lstAccounts.contains(account)) {
                        lstAccounts.remove(account);
                    }
                    if (userInfo.isSaveAccount()) {
                        lstAccounts.add(0, account);
                    }

                    count = lstAccounts.size();
                    // Unchecking save for the only stored account leaves the list empty, so an
                    // empty array is stored.
                    if (count == 0) {
                        getDBHelper().setStringArray("key_account_list", new String[0]);
                    } else {
                        accounts = new String[count];
                        for (int i = 0; i < count; i++) {
                            accounts[i] = lstAccounts.get(i);
                        }
                        getDBHelper().setStringArray("key_account_list", accounts);
                    }
                } else {
                    // With no stored list, the account is written even when save is unchecked.
                    getDBHelper().setStringArray("key_account_list", new String[]{account});
                }
                String pwd = mEdtPwd.getText().toString();
                String branchNo = loginInfo.get("branch_no");
                String clientId = loginInfo.get("client_id");
                String clientName = loginInfo.get("client_name");
                String loginStr = loginInfo.get("login_str");

                // Stores the raw password text along with every field of the login reply; keys
                // missing from loginInfo set null values.
                userInfo.setPassword(pwd);
                userInfo.setLoginAccount(account);
                userInfo.setBranchNo(branchNo);
                userInfo.setClientId(clientId);
                userInfo.setMainFundAccount(loginInfo.get("main_fund_account"));
                userInfo.setLoginString(loginStr);
                userInfo.setClientName(clientName);
                userInfo.setPledgeContractFlag(loginInfo.get("pledge_ect_contract"));
                userInfo.setRiskLevel(loginInfo.get("risk_level"));
                userInfo.setRiskLevelName(loginInfo.get("risk_level_name"));
                userInfo.setRiskPassLevel(loginInfo.get("risk_l_pass"));
                userInfo.setRiskPassLevelName(loginInfo.get("risk_l_pass_name"));
                userInfo.setCreditLimit(loginInfo.get("credit_limit"));
                userInfo.setCreditLevel(loginInfo.get("credit_level"));
                userInfo.setCreditLevelName(loginInfo.get("credit_level_name"));
                userInfo.setCreditPassLevel(loginInfo.get("credit_l_pass"));
                userInfo.setCreditPassLevelName(loginInfo.get("credit_l_pass_name"));
                userInfo.setIdNo(loginInfo.get("id_no"));
                userInfo.setClientProp(loginInfo.get("client_prop"));
                userInfo.setClientBorrowMax(loginInfo.get("client_borrow_max"));
                userInfo.setPermitBorrowMin(loginInfo.get("permit_borrow_min"));
                userInfo.setSecBorrowMax(loginInfo.get("sec_borrow_max"));
                userInfo.setAntiMoneyLevel(loginInfo.get("anti_money_level"));
                userInfo.setAntiMoneyLevelName(loginInfo.get("anti_money_level_name"));
                userInfo.setAntiMoneyPassLevel(loginInfo.get("anti_money_l_pass"));
                userInfo.setAntiMoneyPassLevelName(loginInfo.get("anti_money_l_pass_name"));

                // Persists the header fields before the account list is rebuilt; the per-account
                // records below are only added to the in-memory UserInfo.
                userInfo.save(getDBHelper());

                List<Map<String, String>> responseData = pkg.getResponseData();
                // Cleared first so that logging in again replaces the previous accounts instead of
                // adding to them.
                userInfo.clearAccounts();

                for (int i = 0; i < responseData.size(); i++) {
                    Map<String, String> accountData = responseData.get(i);

                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setBranchNo(accountData.get("branch_no"));
                    accountInfo.setClientId(accountData.get("client_id"));
                    accountInfo.setClientName(accountData.get("client_name"));
                    String creditFlag = accountData.get("credit_flag");
                    // The two boolean flags are true only for the exact string "1"; null or any
                    // other value gives false.
                    accountInfo.setCreditAccount("1".equals(creditFlag));
                    accountInfo.setFundAccount(accountData.get("fund_account"));
                    accountInfo.setLoginAccount(accountData.get("login_account"));
                    String mainFlag = accountData.get("main_account_flag");
                    accountInfo.setMainAccount("1".equals(mainFlag));
                    accountInfo.setMarketCode(accountData.get("market_code"));
                    accountInfo.setMarketName(accountData.get("market_name"));
                    accountInfo.setSecAccount(accountData.get("sec_account"));
                    accountInfo.setSecAccountType(accountData.get("sec_account_type"));
                    accountInfo.setUsable(accountData.get("usable"));
                    // The reply key is read exactly as spelled here.
                    String right = accountData.get("stockholder_rigth");
                    accountInfo.setStockHolderRight(right);
                    userInfo.addAccount(accountInfo);
                }
                // Login is not finished yet; the 4427 reply decides between the ratio dialog and
                // afterLogin.
                requestBZJRate();
            } else if (pkg instanceof TSLoginPackage) {
                // nothing to do for this reply
            } else if (pkg instanceof QueryKeyPackage) {
                // A successful 1605 reply starts the trade login with empty extend data.
                requestLogin("");
            } else if (pkg instanceof QueryBZJRatePackage) {
                // Rows from the 4427 query go to the dialog; an empty list goes straight to
                // afterLogin inside showBZJRateDlg.
                showBZJRateDlg(((QueryBZJRatePackage) pkg).getResponseData());
            }
        }
    }

    /**
     * Same first-login flag update as afterLogin but with no navigation, used when the ratio
     * dialog opens MyLoansPage, whose result then closes this page.
     */
    private void afterLoginForwards() {
        // The stored value wins when it exists; the current global is only the fallback default.
        DataModule.G_IS_FIRST_LOGIN = getDBHelper().getBoolean("key_is_first_login", DataModule.G_IS_FIRST_LOGIN);
        if (DataModule.G_IS_FIRST_LOGIN) {
            DataModule.G_IS_FIRST_LOGIN = false;
            getDBHelper().setBoolean("key_is_first_login", DataModule.G_IS_FIRST_LOGIN);
            DataModule.G_HASPWD = getDBHelper().getBoolean("key_haspwd", DataModule.G_HASPWD);

        }
        StatService.onEvent(getActivity(), "LOGIN", "LOGIN_TRADE");
    }

    /**
     * Ends a successful login. On the first login it clears and persists the flag, then either
     * finishes with 1000 when a password flag is set or opens PwdPage (request 5) to set one.
     * Later logins just finish with 1000.
     */
    private void afterLogin() {
        DataModule.G_IS_FIRST_LOGIN = getDBHelper().getBoolean("key_is_first_login", DataModule.G_IS_FIRST_LOGIN);
        if (DataModule.G_IS_FIRST_LOGIN) {
            DataModule.G_IS_FIRST_LOGIN = false;
            getDBHelper().setBoolean("key_is_first_login", DataModule.G_IS_FIRST_LOGIN);
            DataModule.G_HASPWD = getDBHelper().getBoolean("key_haspwd", DataModule.G_HASPWD);
            // G_HASPWD is read from the DB only on the first-login path; otherwise the global
            // keeps whatever value it already had.
            if (DataModule.G_HASPWD) {
                setResult(1000);
                finish();
            } else {
                // The key_is_first argument tells PwdPage it was opened from the first login;
                // onPageResult finishes this page when it returns result 20.
                PageIntent intent = new PageIntent(this, PwdPage.class);
                intent.setSupportAnimation(false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_is_first", true);
                intent.setArguments(bundle);
                startPageForResult(intent, 5);
            }
        } else {
            setResult(1000);
            finish();
        }
        // The statistics event is sent on both branches, after the navigation call.
        StatService.onEvent(getActivity(), "LOGIN", "LOGIN_TRADE");
    }

    @Override
    protected void onPageResult(int requestCode, int resultCode, Bundle data) {
        super.onPageResult(requestCode, resultCode, data);
        if (resultCode == 20) {
            if (requestCode == 5) {
                mIsFromResult = true;
                setResult(1000);
                finish();
            }
        } else if (resultCode == 10) {
            if (requestCode == 6) {
                mIsFromResult = true;
                setResult(1000);
                finish();
            }
        }
    }

    /**
     * Turns on the page progress indicator for request 1605; its reply continues the chain in
     * updateFromTrade.
     */
    private void requestQueryPublicKey() {
        mIsNeedProgress = true;
        requestTrade((short) 1605);
    }

    /**
     * Starts a fresh captcha round: request 1503, whose success reply is ignored, plus a new
     * captcha image, both using the small captcha spinner.
     */
    private void requestTSLogin() {
        mIsNeedProgress = false;
        requestTrade((short) 1503);
        toLoadAuthCodeImg();
    }

    /**
     * Downloads the captcha image for this device from "randimage.ha" and shows it in
     * mImgSecurityCode.
     */
    private void toLoadAuthCodeImg() {
        HttpModel param = new HttpModel(DataModule.HTTP_JR + "randimage.ha");
        HttpModelParams params = new HttpModelParams();
        params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
        param.setRequestParams(params);
        param.setMethod(1);
        getHttpClient().requestImageData(param, new HttpImageResponseHandler() {


            // Resets the flag so the image download always uses the captcha spinner, even if a
            // page progress request set it to true before.
            public void onRequestStart(int reqCount) {
                super.onRequestStart(reqCount);
                mIsNeedProgress = false;
                showProgress();
            }

            @Override
            public void onRequestFinish(int reqCount) {
                super.onRequestFinish(reqCount);
                dismissProgress();
            }

            @Override
            public void onRequestSuccess(byte[] imageData) {
                super.onRequestSuccess(imageData);
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which
                // leaves the image view empty without showing a toast.
                if (imageData != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    mImgSecurityCode.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(getActivity(), "获取验证码失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailure(String msg) {
                super.onRequestFailure(msg);
                Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends query 4427 with every filter blank except entrust_type; the reply reaches
     * updateFromTrade as a QueryBZJRatePackage.
     */
    private void requestBZJRate() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("market_code", "");
        map.put("sec_account", "");
        map.put("sec_code", "");
        map.put("serial_no", "");
        map.put("agreement_no", "");
        map.put("start_date", "");
        map.put("end_date", "");
        map.put("delivery_flag", "");
        map.put("qry_logical", "");
        map.put("aplly_flag", "");
        map.put("init_agrmt_no", "");
        map.put("entrust_type", "53");
        requestTrade((short) 4427, map);
    }

    /**
     * Shows the query rows in a list dialog, or continues with afterLogin when there are none.
     */
    private void showBZJRateDlg(List<Map<String, String>> data) {
        if (data.size() == 0) {
            afterLogin();
        } else {
            final NewCustomDialog dlg = new NewCustomDialog();
            View view = View.inflate(getContext(), R.layout.layout_loginpage_dlg, null);
            ListView listView = (ListView) view.findViewById(R.id.loginpage_dlg_listview);
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.layout_loginpage_dlg_listitem,
                    new String[]{"agreement_no", "sec_name", "sec_code", "keep_ratio"}, new int[]{
                    R.id.item_tv_agreementno, R.id.item_tv_stockname, R.id.item_tv_stockcode,
                    R.id.item_tv_keepratio});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Tapping any row, whatever its index, closes the dialog and opens MyLoansPage in
                // the main content area as request 6.
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    dlg.finish();
                    afterLoginForwards();
                    PageIntent intent = new PageIntent(LoginPage.this, MyLoansPage.class);
                    startPageForResult(R.id.mainpage_content, intent, 6);
                }
            });
            dlg.setCancelBtnVisiable(View.GONE);
            dlg.setCustomView(view);
            dlg.setTitle("履约保障比例");
            // The message comes from the first row's "ret_msg", which is safe to read because this
            // branch has at least one row.
            dlg.setMessage(data.get(0).get("ret_msg"));
            // OK and cancel both end with afterLogin, so closing the dialog either way completes
            // the login.
            dlg.setOnOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    afterLogin();
                    dlg.finish();
                }
            });
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    afterLogin();
                }
            });
            dlg.show(getFragmentManager());
        }
    }

    @Override
    public void showProgress() {
        // False shows the captcha-area animation by switching the ViewSwitcher to child 1; true
        // uses the base page progress.
        if (!mIsNeedProgress) {
            mVsSecurity.setDisplayedChild(1);
            if (mAnimRefresh != null) {
                mAnimRefresh.start();
            }
        } else {
            super.showProgress();
        }
    }

    @Override
    public void dismissProgress() {
        if (!mIsNeedProgress) {
            mVsSecurity.setDisplayedChild(0);
            if (mAnimRefresh != null) {
                mAnimRefresh.stop();
            }
        } else {
            super.dismissProgress();
        }
    }

    /**
     * Sends trade login 3001 with account type "4", auth type "1", khh as the login account and
     * the raw password and dynamic password texts. The reply returns to updateFromTrade as a
     * LoginPackage.
     */
    private void requestLogin(String extendString) {
        mIsNeedProgress = true;
        Map<String, String> map = new HashMap<String, String>();
        // khh is only set by a successful HTTP step; if that step has not run, it is still null.
        String account = khh;
        String pwd = mEdtPwd.getText().toString();
        map.put("account_type", "4");
        map.put("login_account", account);
        map.put("client_id", "");
        map.put("fund_account", "");
        map.put("trade_pwd", pwd);
        String dynamicPwd = mEdtDynamicPwd.getText().toString();
        map.put("auth_type", "1");
        map.put("auty_pwd", dynamicPwd);
        map.put("open_mobile", "1");
        // The first call passes ""; a second call passes the extend string the user confirmed in
        // the dialog.
        map.put("extend_data", extendString);
        requestTrade((short) 3001, map);
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        if (menuitem.getItemId() == 0) {
            if (mIsTimeout) {
                gotoMain();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        BarMenuTextItem centerItem = new BarMenuTextItem(1, "登录交易");
        centerItem.setTag(TitleBar.Position.CENTER);
        centerItem.setTextSize(18);
        menu.addItem(centerItem);
        return true;
    }

    @Override
    protected void initData() {
        String[] accounts = getDBHelper().getStringArray("key_account_list", null);
        // Replaces mLstChooseData in stored order; with nothing stored, the list is left as it was
        // and only the chooser area is hidden.
        if (accounts != null && accounts.length > 0) {
            mLstChooseData.clear();
            int count = accounts.length;
            for (int i = 0; i < count; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("account", accounts[i]);
                mLstChooseData.add(map);
            }
            mChooseAccountsArea.setVisibility(View.VISIBLE);
        } else {
            mChooseAccountsArea.setVisibility(View.GONE);
        }
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        String lastAccount = userInfo.getLoginAccount();

        // With save on, the last login account wins; the first saved account is used only when
        // UserInfo has no last account.
        if (userInfo.isSaveAccount()) {
            mCbIsSaveAccount.setChecked(userInfo.isSaveAccount());
            if (lastAccount != null && lastAccount.length() > 0) {
                mEdtAccount.setText(userInfo.getLoginAccount());
            } else {
                if (accounts != null && accounts.length > 0) {
                    mEdtAccount.setText(accounts[0]);
                }
            }
        } else {
            // Even when save is off, having saved accounts turns the checkbox on, and through its
            // listener turns the UserInfo flag on too.
            if (accounts != null && accounts.length > 0) {
                mCbIsSaveAccount.setChecked(true);
                mEdtAccount.setText(accounts[0]);
            } else {
                mCbIsSaveAccount.setChecked(false);
                mEdtAccount.setText("");
            }
        }
        // Keyboard target: the account field if it is empty, then the password field if it is
        // empty, otherwise the dynamic password field.
        if (mEdtAccount.getText().toString().length() == 0) {
            mKeyboardUtils.showKeyboard(mEdtAccount, R.xml.keyboard_number);
        } else if (mEdtPwd.getText().toString().length() == 0) {
            mKeyboardUtils.showKeyboard(mEdtPwd, R.xml.keyboard_number);
        } else {
            mKeyboardUtils.showKeyboard(mEdtDynamicPwd, R.xml.keyboard_number);
        }
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Skipped only when a child page result has just finished this page; every other resume,
        // including the first, loads a new captcha.
        if (!mIsFromResult) {
            requestTSLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsTimeout) {
                gotoMain();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Shows a dialog with the given title and message and the raw-resource risk text below them.
     */
    private void showRiskInfo(String title, String msg) {
        final NewCustomDialog dlg = new NewCustomDialog();
        dlg.setTitle(title);
        dlg.setMessage(msg);
        View view = View.inflate(getContext(), R.layout.layout_include_riskinfo, null);
        dlg.setCustomView(view);
        TextView tvContent = (TextView) view.findViewById(R.id.item_tv_content);

        tvContent.setText(getRiskInfo());
        dlg.show(getFragmentManager());
    }

    /**
     * Reads the raw "riskinfo" resource as UTF-8 text; used for the custom view of both risk
     * dialogs.
     */
    protected String getRiskInfo() {
        String strText = "";
        InputStream is = getActivity().getResources().openRawResource(R.raw.riskinfo);
        byte[] buffer = null;
        try {
            // The buffer is sized from InputStream.available() and filled with one read call.
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            strText = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Removing carriage returns turns CRLF line ends into plain LF for the TextView.
        strText = strText.replace("\r", "");
        return strText;
    }

}
