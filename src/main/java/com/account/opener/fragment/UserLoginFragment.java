/*
 * Runs a phone-number and SMS-code login screen. The code button checks the number and posts it to
 * the verification URL, and the OK button checks number and code and posts them to the login URL.
 * Replies arrive in three OpenerDataHandler callbacks, which fill the shared WSKHData from
 * getWSKHData() and choose the next page through getBaseActivity().gotoNextPage. A 180-second
 * countdown run by handler and verfiTask disables the code button, and the time and number of the
 * last code request are kept in default SharedPreferences so initFragment can resume the countdown
 * when the view is rebuilt. When the server's isnewWskh differs from the locally stored KHLX,
 * dialog 100001 either clears server data on confirm or continues with the server's type on
 * cancel.
 */
package com.account.opener.fragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHLoginResult;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.data.WSKHVerificationCode;
import com.account.opener.net.OpenerDataHandler;
import com.baidu.mobstat.StatService;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.dialogs.SimpleDialogFragment;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginFragment extends BaseFragment {
    // 手机号长度
    public final static int PHONE_NUM_MAX_LEN = 13;
    /**
     * Both bounds apply after every '+' is stripped, so "+86" followed by 11 digits gives 13
     * characters, the upper limit.
     */
    public final static int PHONE_NUM_MIN_LEN = 11;

    private final static String TAG = "[UserLoginFragment]";

    /**
     * Written by the verification handler on any non-empty reply and read in initFragment to
     * resume the countdown.
     */
    private static final String WSKH_LAST_AUTHCODE_TIME = "wskh_last_auth_code";
    private static final String WSKH_LAST_PHONE_NO = "wskh_last_phone_no";

    private TextView _ok_btn;
    private EditText _user_name_edt;
    private TextView _verification_code_btn;
    private EditText _verification_code_edt;

    /**
     * Server type parsed in checkNewWskh and kept so onNegativeButtonClicked can adopt it after
     * dialog 100001.
     */
    private int responseKhlx;

    protected OpenerDataHandler _verification_code = new OpenerDataHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            LogoUtils.error(TAG, "_verification_code : response received");
            if(UserLoginFragment.this.isEmptyJsonData(content)) {
              showToastMessage("返回验证码为空，请稍候重试");
            } else {
                // The time and number are saved before isSuccess is checked, so any non-empty
                // reply, failed or not, starts the countdown.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit();
                edit.putLong(WSKH_LAST_AUTHCODE_TIME, new Date().getTime());
                edit.putString(WSKH_LAST_PHONE_NO, getUsername());

                edit.commit();
                // _wait_time equals TIME only while no countdown runs (reset at zero and in
                // onStop), so this avoids starting a second verfiTask chain that would tick twice
                // per second.
                if(_wait_time==TIME){
                    waitInstaller();
                }
                final WSKHVerificationCode l_verifiCode = new WSKHVerificationCode(
                        content);

                // isSuccess, getNote and getYzm are read only after fillResponseData has been
                // given the raw content.
                WSKHResponseProxy.fillResponseData(content, l_verifiCode);

                if(l_verifiCode.isSuccess()) {
                    WSKHData _data = getWSKHData();

                    if(_data!=null) {
                        if (l_verifiCode != null)
                            l_verifiCode.setPhoneNum(getUsername());

                        _data.setVerifCode(l_verifiCode);
                        _data.setPhoneNum(getUsername());
                        // Puts the code returned by the server straight into the code field.
                        _verification_code_edt.setText(l_verifiCode.getYzm());
                    }
                }
                // The server note is shown whether or not the request succeeded.
                showToastMessage(l_verifiCode.getNote());
            }
        }
    };

    protected OpenerDataHandler _login_handler = new OpenerDataHandler() {

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            LogoUtils.error(TAG, "_login_handler onSuccess : " + content);

            if (UserLoginFragment.this.isEmptyJsonData(content)) {
                showToastMessage("登录出错");
            } else {
                WSKHLoginResult l_loginResult = new WSKHLoginResult(content);
                WSKHResponseProxy.fillResponseData(content, l_loginResult);
                if (l_loginResult.isSuccess()) {
                    StatService.onEvent(getActivity(), "CHECK", "CHECK_OPEN");
                    WSKHData _data = getWSKHData();

                    if (_data != null) {
                        _data.clearData();
                        WSKHVerificationCode code = _data
                                .getVerifCode();

                        // The user key comes from the number saved with the verification code at
                        // request time, not from the current text of the number field.
                        l_loginResult.setUserkey(code.getPhoneNum());

                        _data.setLoginResult(l_loginResult);
                        _data.setPhoneNum(l_loginResult.getUserkey());

                        // Two reply shapes are read: a top-level khbdinfo object gives YYB and
                        // ZJBH; otherwise an object keyed by the phone number, under
                        // stepData.jbzl, gives YYB, ZJBH and ZJLB, each only if present, with ZJLB
                        // defaulting to "0". A JSONException is only printed, and routing below
                        // still runs.
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.has("khbdinfo")) {
                                JSONObject obj = jsonObject
                                        .getJSONObject("khbdinfo");
                                _data.setYYBID(obj.optString("YYB", ""));
                                _data.setZJBH(obj.optString("ZJBH", ""));
                            } else if (jsonObject.has(code.getPhoneNum())) {
                                JSONObject obj = jsonObject
                                        .getJSONObject(code.getPhoneNum());
                                if (obj.has("stepData")) {
                                    JSONObject sobj = obj
                                            .getJSONObject("stepData");
                                    if (sobj.has("jbzl")) {
                                        JSONObject jobj = sobj
                                                .getJSONObject("jbzl");
                                        if (jobj.has("YYB")) {
                                            _data.setYYBID(jobj
                                                    .optString("YYB", ""));
                                        }

                                        if (jobj.has("ZJBH")) {
                                            _data.setZJBH(jobj
                                                    .optString("ZJBH", ""));
                                        }

                                        if (jobj.has("ZJLB")) {
                                            _data.setZJLB(jobj.optString(
                                                    "ZJLB", "0"));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // With no currentStep, the raw text containing "khbdinfo" anywhere sends the
                    // user to page "khzt"; every other case goes through checkNewWskh.
                    String currentStep = l_loginResult.getUserLoginInfo()
                            .getStringValue("currentStep");

                    if (TextUtils.isEmpty(currentStep)) {
                        if (content.contains("khbdinfo")) {
                            getBaseActivity().gotoNextPage("khzt", false);
                        } else {
                            checkNewWskh(l_loginResult.getUserLoginInfo());
                        }
                    } else {
                        checkNewWskh(l_loginResult.getUserLoginInfo());
                    }

                } else {
                    // A failed login shows the server note in a dialog and stays on this page.
                    showMessage("温馨提示", l_loginResult.getNote(), "确定");
                }

            }
        }
    };

    /**
     * Answers the data-removal request made after the user confirms dialog 100001; success moves
     * to page "yxcj".
     */
    private OpenerDataHandler _clear_user_info = new OpenerDataHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            LogoUtils.error(TAG, "_clear_user_info : " + content);

            WSKHResponse response = new WSKHResponse(content);
            WSKHResponseProxy.fillResponseData(content, response);

            if(response.isSuccess()) {
                getBaseActivity().gotoNextPage("yxcj", false);
            } else {
                showToastMessage(response.getNote());
            }

        }
    };

    /**
     * Countdown length in seconds.
     */
    private final int TIME = 180;
    /**
     * Seconds left on the countdown; a value of TIME means no countdown is running.
     */
    private int _wait_time = TIME;
    private Handler handler = new Handler();
    /**
     * Each run either resets the button once _wait_time drops below 1, or shows the remaining time
     * and calls waitInstaller, which decrements and reposts after 1000 ms. For example,
     * waitInstaller shows 180 and leaves 179, each later tick shows and decrements, and the tick
     * after the one that shows 1 restores the button.
     */
    protected Runnable verfiTask = new Runnable() {
        @Override
        public void run() {
            if (_wait_time < 1) {
                _verification_code_btn.setText("获取验证码");
                _wait_time = TIME;
                _verification_code_btn.setEnabled(true);
            } else {
                _verification_code_btn.setText("剩余" + _wait_time + "秒");
                _verification_code_btn.setEnabled(false);
                if (_wait_time >= 1)
                    waitInstaller();

            }

        }
    };

    /**
     * An empty isnewWskh routes by currentStep. A non-digit value shows an error. A digit value
     * differing from the local KHLX, for example local 1 and server 2, opens the confirm/cancel
     * dialog 100001. A digits-only value too large for int makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void checkNewWskh(WSKHResponse response) {
        WSKHData _data = getWSKHData();
        int khlx = _data.getKHLX();
        String strKhlx = response
                .getStringValue("isnewWskh");
        if (strKhlx != null && strKhlx.length() > 0) {
            if (TextUtils.isDigitsOnly(strKhlx)) {
                responseKhlx = Integer.valueOf(response
                        .getStringValue("isnewWskh"));
                if (khlx != responseKhlx) {
                    String khTips = "您选择的是%s流程，与上次选择不一致，如果选择“确定”，将会进入新的%s流程,选择“取消”将继续上次的%s流程";
                    khTips = String.format(khTips, getKhmc(khlx),
                            getKhmc(khlx), getKhmc(responseKhlx));
                    showMessage("开户提示", khTips, "确定", "取消", 100001);
                } else {
                    gotoNextPageByCurrentStep(response);
                }
            } else {
                showMessage("开户类型错误");
            }

        } else {
            gotoNextPageByCurrentStep(response);
        }
    }

    /**
     * A null response does nothing; an empty currentStep takes the default next page, otherwise
     * the page named by currentStep.
     */
    private void gotoNextPageByCurrentStep(WSKHResponse response) {
        if (response != null) {
            WSKHResponse userLoginInfo = response;
            String currentStep = userLoginInfo
                    .getStringValue("currentStep");
            if (TextUtils.isEmpty(currentStep)) {
                getBaseActivity().gotoNextPage();
            } else {
                getBaseActivity().gotoNextPage(currentStep, false);

            }
        }
    }

    /**
     * Only 1 maps to the first label; every other value maps to the second.
     */
    private String getKhmc(int khlx) {
        return khlx == 1 ? "新开户" : "转户";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int inflateViewGroupId() {
        return R.layout.fragment_account_info;
    }

    @Override
    public void initFragment() {
        if (!isRootViewGroupEmpty()) {
            final ViewGroup l_root = getRootViewGroup();
            _ok_btn = (TextView) l_root.findViewById(R.id.btn_ok);
            _verification_code_btn = (TextView) l_root
                    .findViewById(R.id.btn_verification_code);

            // Login runs only when both the number and the code pass their checks; each failed
            // check shows its own dialog.
            _ok_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkUsername() && checkVerificationCode()) {
                        requestLogin();
                    }
                }
            });

            _verification_code_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkUsername()) {
                        requestVerification();
                    }
                }
            });

            _user_name_edt = (EditText) l_root.findViewById(R.id.edt_username);
            _verification_code_edt = (EditText) l_root
                    .findViewById(R.id.edt_verification_code);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // -1 marks that no code was ever requested, and the time > 0 test skips it.
            long time = preferences.getLong(WSKH_LAST_AUTHCODE_TIME, -1);

            Date date = new Date();

            long gapTime = date.getTime() - time;

            // For example, a code requested 50 s ago gives 50 < 180, so _wait_time becomes 130,
            // the button is disabled, and the first tick after 1 s shows 130 again before
            // decrementing.
            if(time > 0 && gapTime/1000 < TIME) {
                // show wait time
                _wait_time = (int) (TIME - gapTime/1000);
                _verification_code_btn.setText("剩余"+_wait_time+"秒");
               _verification_code_btn.setEnabled(false);

                // Restores the number the pending code was sent to.
                _user_name_edt.setText(preferences.getString(WSKH_LAST_PHONE_NO, ""));

                handler.postDelayed(verfiTask, 1000);
            }
        }
    }

    /**
     * Returns null when the number is valid, otherwise the message to show. After '+' is removed
     * the length must be 11 to 13 and all digits, and the last 11 characters must pass isMobileNO;
     * "+8613800000000" passes the length test and "13800000000" is checked.
     */
    private String getUsernameMessage() {
        String result = null;

        if (_user_name_edt != null) {
            String l_username = getUsername();
            if (l_username != null) {
                l_username = l_username.replace("+", ""); // 去掉加号
                if (l_username.length() < PHONE_NUM_MIN_LEN
                        || l_username.length() > PHONE_NUM_MAX_LEN)
                    result = "输入手机号长度不对，请重新输入";
                else if (!TextUtils.isDigitsOnly(l_username)
                        || !isMobileNO(l_username.substring(l_username.length() - 11))) {
                    result = "输入的手机号非法，请重新输入";

                }
            } else
                result = "输入手机号为空";
        } else {
            result = "手机号码输入有误，请重新输入";
        }

        return result;
    }

    /**
     * Leaves out "sj" when the number field is missing.
     */
    private RequestParams prepareVerificationReqParams() {
        RequestParams l_params = new RequestParams();

        if (_user_name_edt != null) {
            String l_username = getUsername();
            if (l_username != null) {
                l_params.put("sj", l_username);
            }
        }

        return l_params;
    }

    /**
     * Sends the number, the entered code and a fixed "khzd" value of "3".
     */
    private RequestParams prepareLoginReqParams() {
        RequestParams l_params = new RequestParams();

        String l_username = getUsername();
        if (l_username != null) {
            l_params.put("sj", l_username);
        }

        String l_verification_code = getVerificationCode();
        if (l_verification_code != null)
            l_params.put("yzm", l_verification_code);

        l_params.put("khzd", "3");

        return l_params;
    }

    /**
     * Returns null only when the field is missing or has no text object; an empty field gives "".
     */
    private String getUsername() {
        String result = null;

        if (_user_name_edt != null) {
            Editable l_editable = _user_name_edt.getText();
            if (l_editable != null) {
                result = l_editable.toString();
            }
        }

        return result;
    }

    private String getVerificationCode() {
        String result = null;

        if (_verification_code_edt != null) {
            Editable l_editable = _verification_code_edt.getText();

            if (l_editable != null)
                result = l_editable.toString();

        }

        return result;
    }

    /**
     * True exactly when getUsernameMessage finds no problem; otherwise its message is shown.
     */
    private boolean checkUsername() {
        String usermsg = null;
        boolean result = true;

        usermsg = getUsernameMessage();

        if (usermsg != null) {
            showMessage(usermsg);
            result = false;
        }

        return result;
    }

    /**
     * Only null or empty text is rejected; whitespace counts as a code.
     */
    private boolean checkVerificationCode() {
        boolean result = false;

        String verifi_code = getVerificationCode();

        if (verifi_code != null && verifi_code.length() != 0) {
            result = true;
        } else {
            showMessage("验证码为空！");
        }

        return result;
    }

    /**
     * Every message gets the same title and both confirm and cancel buttons.
     */
    @Override
    public void showMessage(String message) {
        FragmentActivity context = getActivity();
        SimpleDialogFragment.SimpleDialogBuilder msgBuilder = SimpleDialogFragment.createBuilder(
                context, context.getSupportFragmentManager());

        msgBuilder.setTitle("温馨提示");
        msgBuilder.setMessage(message);
        msgBuilder.setPositiveButtonText("确定");
        msgBuilder.setNegativeButtonText("取消");
        msgBuilder.show();
    }

    private void requestVerification() {
        RequestParams l_params = prepareVerificationReqParams();

        // The reply is handled by _verification_code, which starts the countdown.
        requestData(UrlConstant.getVerificationUrl(), l_params,
                _verification_code);
    }

    private void requestLogin() {
        RequestParams l_params = prepareLoginReqParams();
        // The reply is handled by _login_handler.
        requestData(UrlConstant.getLoginUrl(), l_params, _login_handler);
    }

    @Override
    public String getTitleName() {
        Resources l_res = getResources();
        // Falls back to a fixed title when resources are unavailable.
        return l_res != null ? l_res
                .getString(R.string.fragment_phone_num_name) : "速e融";
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        super.onPositiveButtonClicked(requestCode);
        // 100001 is the type-mismatch dialog from checkNewWskh; confirming deletes the server-side
        // data before starting over.
        if(requestCode == 100001) {
            clearUserData();
        }
    }

    /**
     * Uses the phone number stored in WSKHData at login, not the current field text.
     */
    private void clearUserData() {
        WSKHData _data = getWSKHData();
        RequestParams params = new RequestParams();
        params.put("sj", _data.getPhoneNum());

        requestData(UrlConstant.getRemoveDataUrl(), params,
                _clear_user_info);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        super.onNegativeButtonClicked(requestCode);
        // Cancelling keeps the server's process: the local type takes the value parsed in
        // checkNewWskh and routing uses currentStep from the stored login result.
        if(requestCode == 100001) {
            WSKHData _data = getWSKHData();
            _data.setKHLX(responseKhlx);

            gotoNextPageByCurrentStep(_data.getLoginResult().getUserLoginInfo());
        }
    }

    /**
     * Shows the current value and then decrements, so after the call the button reads one more
     * than _wait_time.
     */
    private void waitInstaller() {
        _verification_code_btn.setText("剩余" + _wait_time + "秒");
        _wait_time--;
        handler.postDelayed(verfiTask, 1000);

    }

    /**
     * Cancels pending ticks and marks the countdown idle; the remaining time is rebuilt from
     * preferences in initFragment, and the next code reply can start a fresh chain.
     */
    @Override
    public void onStop() {
        super.onStop();
        _wait_time = TIME;
        handler.removeCallbacks(verfiTask);
    }
}
