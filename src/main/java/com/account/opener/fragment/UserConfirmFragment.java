/*
 * Runs the user-information confirmation step of account opening. onCreate records the step and
 * asks the server for its parameters. The response handler turns the nested code lists and branch
 * list into arrays and maps, binds the two spinners and fills the fields from "jbzlJson". It then
 * preselects the spinner rows and the branch name from the stored codes. On OK, checkSubmitData
 * validates the input and merges it into l_data_content, and the result is saved as step "jbzl".
 * After a successful save, a follow-up query either shows a WebView dialog or moves straight to
 * the next page.
 */
package com.account.opener.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.account.opener.app.BaseAccountActivity;
import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.data.WSKHYYBDMData;
import com.account.opener.data.WSKHYYBDMItem;
import com.account.opener.data.WSKHZYDMData;
import com.account.opener.data.WSKHZYDMItem;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息确认
 *
 */
public class UserConfirmFragment extends BaseFragment {
    private final static String TAG = "UserConfirmFragment";        //该fragment所对应的log TAG;

    private TextView mTvPrev = null;
    private TextView mTvOk = null;

    /**
     * One step name is used both to record the current step and to request that step's parameters
     * in onCreate.
     */
    private final String STEP_NAME = "qrtj";            //当前用户信息确认对应的步骤名称；

    private Spinner _zydm_sp;
    /**
     * Index into the item list, not the spinner row: the row minus one. It stays -1 while nothing
     * is chosen or the placeholder row 0 is chosen, and checkSubmitData rejects any negative
     * value.
     */
    private int zydmIndex = -1;
    private Spinner _xldm_sp;
    private int xldmIndex = -1;

    private EditText _lxdz_edt;
    private EditText _yzbm_edt;
    private TextView _khxm_tv;
    private TextView _zjbh_tv;
    private TextView _zjyxq_tv;
    private TextView _zjdz_tv;

    /**
     * Province names in first-seen order, with a placeholder at index 0 so that row i holds
     * province i-1.
     */
    private String yybProvinceArray[];
    /**
     * Maps a province name to its branch names, in response order.
     */
    private Map<String, List<String>> mMapYYBData = new HashMap<String, List<String>>();
    /**
     * Maps a branch name to its ID as a string; updateYYBSelected searches the values to find the
     * name for a stored code.
     */
    private Map<String, String> mMapYYBKVData = new HashMap<String, String>();
    private List<String> mLstYybs = new ArrayList<String>();

    private String zydmArray[];
    private String xldmArray[];

    private TextView _tv_yj;
    private TextView _yyb_tv;

    private ArrayAdapter<String> yybValueAdapter;
    private ArrayAdapter<String> yybProvinceAdapter;

    private ArrayAdapter<String> zydmAdapter;
    private ArrayAdapter<String> xldmAdapter;

    /**
     * These start empty and are overwritten only when the matching key is present in "jbzlJson";
     * an absent key keeps the earlier value.
     */
    private String ZYDM = "", XL = "", YYB = "", XYSTR = "";
    private String TBSM = "";      // 推荐营业部其他渠道名称

    private WSKHResponse _user_jbzl = null;

    private WSKHZYDMData xldmData = null;
    private WSKHZYDMData zydmData = null;
    private WSKHYYBDMData yybData = null;
    /**
     * The handler appends the ID number shown on screen to this prefix before loading it in the
     * dialog.
     */
    private final String URL_JJR = cn.branovel.data.DataModule.HTTP_WWW + "/public/listByYyb.htm?custno=";

    /**
     * Holds the server's "jbzlJson" object, or one that checkSubmitData builds when none arrived.
     * The same object is modified on every submit.
     */
    private JSONObject l_data_content = null;

    @Override
    public int inflateViewGroupId() {
        return R.layout.fragment_user_confirm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The step is recorded before its parameters are requested.
        saveCurrStepInfo(STEP_NAME);

        requestUserInfoData();
    }

    /**
     * 从服务器请求用户信息确认数据；
     */
    private void requestUserInfoData() {
        requestGotoStepParams(STEP_NAME, _query_userinfo_handler);
    }

    private void setEdtText(EditText edt, String temp) {
        // Passing the text's own length means no truncation happens; a null text gets 0 and the
        // three-argument overload then returns early.
        setEdtText(edt, temp, temp == null ? 0 : temp.length());
    }

    /**
     * 设置文本信息及信息截取截断长度
     *
     * @param edt    输入框控件
     * @param temp   要设置的文本信息
     * @param maxLen 文本的最大长度
     */
    private void setEdtText(EditText edt, String temp, int maxLen) {
        // Empty text leaves the field unchanged instead of clearing it.
        if (TextUtils.isEmpty(temp) || edt == null)
            return;

        // Example: "1000001" with maxLen 6 becomes "100000". The cursor is then placed after the
        // last character.
        if (temp.length() > maxLen)
            temp = temp.substring(0, maxLen);
        edt.setText(temp);
        edt.setSelection(temp.length());
    }

    /**
     * 从 服务器上返回来的供客户确认的信息，设置过来；
     *
     * @param l_content json数据串, 参考开户接口定义
     * @throws JSONException
     */
    private void updateFragmentInfoArea(JSONObject l_content) throws JSONException {
        // getString throws JSONException when a key is missing, which skips everything below. The
        // handler catches it, so fields written earlier in this method keep their values.
        if (_khxm_tv != null) {
            _khxm_tv.setText(l_content.getString("KHXM"));
        }
        if (_zjbh_tv != null) {
            _zjbh_tv.setText(l_content.getString("ZJBH"));
        }
        if (_zjyxq_tv != null) {
            _zjyxq_tv.setText(l_content.getString("ZJYXQ"));
        }
        if (_zjdz_tv != null) {
            _zjdz_tv.setText(l_content.getString("ZJDZ"));
        }

        if (_lxdz_edt != null) {
            setEdtText(_lxdz_edt, l_content.getString("DZ"));
        }

        if (_yzbm_edt != null) {
            // The postal code field is cut to six characters.
            setEdtText(_yzbm_edt, l_content.getString("YZBM"), 6);
        }

        if (l_content.has("ZYDM")) {
            ZYDM = l_content.getString("ZYDM");
        }
        if (l_content.has("XL")) {
            XL = l_content.getString("XL");
        }

        if (l_content.has("YYB")) {
            YYB = l_content.getString("YYB");
        }
        if (l_content.has("XYSTR")) {
            XYSTR = l_content.getString("XYSTR");
        }
        if (l_content.has("TBSM")) {
            TBSM = l_content.getString("TBSM");
        }

        if (_tv_yj != null) {
            _tv_yj.setText(TBSM);
        }

        // The spinner arrays and adapters must already exist, so the response handler calls
        // updateSpinner before this method.
        updateSelected(ZYDM, XL);
        updateYYBSelected(YYB);
    }

    private void updateYYBSpinner(String yybProvinceArray[]) {


    }

    /**
     * 根据从服务器返回来的结果，更新下拉列表值；用于初始显示
     *
     * @param zydmArray
     * @param xldmArray
     */
    private void updateSpinner(String zydmArray[], String xldmArray[]) {
        // An adapter is replaced only when its array is non-empty; otherwise the spinner keeps its
        // current adapter and listener.
        if (zydmArray != null && zydmArray.length > 0) {
            zydmAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, zydmArray);
            zydmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _zydm_sp.setAdapter(zydmAdapter);
            _zydm_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is the placeholder, so it maps to -1. Row 3 maps to index 2, which is
                    // the third item in the data list.
                    zydmIndex = position - 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (xldmArray != null && xldmArray.length > 0) {
            xldmAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xldmArray);
            xldmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _xldm_sp.setAdapter(xldmAdapter);
            _xldm_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    xldmIndex = position - 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    private OpenerDataHandler _query_userinfo_handler = new OpenerDataHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);

            LogoUtils.error(TAG, "_query_userinfo_handler : " + content);

            WSKHResponse responseObject = new WSKHResponse(content);
            WSKHResponseProxy.fillResponseData(content, responseObject);

            try {
                JSONObject json = new JSONObject(content);
                // Each list arrives as a JSON string under its own key. A missing key leaves the
                // data object from an earlier response in place, because these fields are never
                // reset.
                String k = "zydm";
                if (json.has(k)) {
                    String zydmContent = json.getString(k);
                    zydmData = new WSKHZYDMData(zydmContent);
                    WSKHResponseProxy.fillResponseData(zydmContent, zydmData);
                }

                k = "xldm";
                if (json.has(k)) {
                    String xldmContent = json.getString(k);
                    xldmData = new WSKHZYDMData(xldmContent);
                    WSKHResponseProxy.fillResponseData(xldmContent, xldmData);
                }

                k = "yybJson";
                if (json.has(k)) {
                    String yybContent = json.getString(k);
                    yybData = new WSKHYYBDMData(yybContent);
                    WSKHResponseProxy.fillResponseData(yybContent, yybData);
                }

                if (zydmData != null) {
                    ArrayList<WSKHZYDMItem> zyArrayList = zydmData.getItemArray();
                    // One extra slot for the placeholder: three items give an array of length 4,
                    // with item i-1 at row i.
                    zydmArray = new String[zyArrayList.size() + 1];
                    zydmArray[0] = "　";
                    for (int i = 1; i < zydmArray.length; i++) {
                        zydmArray[i] = zyArrayList.get(i - 1).getNOTE();
                    }

                }

                if (xldmData != null) {
                    ArrayList<WSKHZYDMItem> xlArrayList = xldmData.getItemArray();
                    xldmArray = new String[xlArrayList.size() + 1];
                    xldmArray[0] = "　";
                    for (int i = 1; i < xldmArray.length; i++) {
                        xldmArray[i] = xlArrayList.get(i - 1).getNOTE();
                    }

                }

                if (yybData != null) {
                    ArrayList<WSKHYYBDMItem> yybArrayList = yybData.getItemArray();
                    // Both maps are cleared so that a repeated response rebuilds them instead of
                    // adding to them.
                    mMapYYBData.clear();
                    mMapYYBKVData.clear();
                    List<String> provinces = new ArrayList<String>();
                    for (int i = 0; i < yybArrayList.size(); i++) {
                        WSKHYYBDMItem item = yybArrayList.get(i);
                        // Branch names are the keys, so two branches with the same name keep only
                        // the last ID seen.
                        mMapYYBKVData.put(item.getNAME(), String.valueOf(item.getID()));
                        // Example: items A(P1), B(P2), C(P1) give provinces [P1, P2], with P1
                        // mapped to [A, C] and P2 mapped to [B].
                        if (!mMapYYBData.containsKey(item.getPROVINCEMC())) {
                            List<String> yybs = new ArrayList<String>();
                            yybs.add(item.getNAME());
                            mMapYYBData.put(item.getPROVINCEMC(), yybs);
                            provinces.add(item.getPROVINCEMC());
                        } else {
                            List<String> yybs = mMapYYBData.get(item.getPROVINCEMC());
                            yybs.add(item.getNAME());
                        }
                    }
                    yybProvinceArray = new String[provinces.size() + 1];
                    yybProvinceArray[0] = "　";
                    for (int i = 1; i < yybProvinceArray.length; i++) {
                        yybProvinceArray[i] = provinces.get(i - 1);
                    }

                }

                // The spinners are bound before the info area is filled, because updateSelected
                // reads zydmArray and xldmArray and selects rows in those spinners.
                updateYYBSpinner(yybProvinceArray);
                updateSpinner(zydmArray, xldmArray);

                k = "jbzlJson";
                if (json.has(k)) {
                    // "jbzlJson" must be a JSON object; any other value throws here and the fields
                    // are left unfilled.
                    l_data_content = json.getJSONObject(k);
                    updateFragmentInfoArea(l_data_content); // 供客户确认的信息；主要用来更新原有数据，从新服务器返回来的结果中；
                }

            } catch (JSONException e) {
                // Parse failures are only printed. Anything assigned before the failure stays
                // assigned.
                e.printStackTrace();
            }

        }
    };

    private OpenerDataHandler _query_khqzxx_handler = new OpenerDataHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);

            LogoUtils.error(TAG, "_query_khqzxx_handler : " + content);
            try {
                JSONObject obj = new JSONObject(content);

                // A response without "KHQZMC" clears TBSM. A response that cannot be parsed keeps
                // the old value, and the label is refreshed in both cases.
                if (obj.has("KHQZMC")) {
                    TBSM = obj.getString("KHQZMC");
                } else {
                    TBSM = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (_tv_yj != null) {
                _tv_yj.setText(TBSM);
            }

        }
    };

    /**
     * 更新省份、营业部对应选项
     *
     * @param yybCode
     */
    private void updateYYBSelected(String yybCode) {
        // Linear search over the ID values that stops at the first match. With no match the label
        // keeps its text. HashMap order is unspecified, so if two names share one ID, which name
        // is shown is not fixed.
        for (Map.Entry<String, String> entry : mMapYYBKVData.entrySet()) {
            String yybName = entry.getKey();
            String yybID = entry.getValue();
            if (!yybID.equals(yybCode))
                continue;

            if (_yyb_tv != null) {
                _yyb_tv.setText(yybName);
            }

            break;
        }
    }

    /**
     * 根据职业代码、学历代码更新下拉列表项目对应的选项
     *
     * @param zydm
     * @param xl
     */
    private void updateSelected(String zydm, String xl) {
        // The stored code must be digits only. It is then matched against the item codes to find
        // the spinner row, and codes with no matching item are ignored.
        if (zydmArray != null && zydmArray.length > 0 && zydm != null && TextUtils.isDigitsOnly(zydm)) {// 选定上次选择的对应职业项目
            // The returned value is already a spinner row, counting the placeholder. A -1 fails
            // the bounds check below and leaves the selection unchanged.
            int index = findCodeRow(zydmData, zydm);

            if (_zydm_sp != null && index < zydmArray.length && index >= 0) {
                _zydm_sp.setSelection(index);
            }

        }

        if (xldmArray != null && xldmArray.length > 0 && xl != null && TextUtils.isDigitsOnly(xl)) {// 选定上次选择的对应学历项目
            int index = findCodeRow(xldmData, xl);
            if (_xldm_sp != null && index < xldmArray.length && index >= 0) {
                _xldm_sp.setSelection(index);
            }
        }

    }

    /**
     * 根据代码查找下拉列表中的行号（第 0 行为空白项），找不到时返回 -1
     */
    private int findCodeRow(WSKHZYDMData data, String code) {
        // Returns i+1 because row 0 is the placeholder. Example: code "7" matching the third item
        // gives row 3. The code is compared with String.valueOf of the item's IBM, so "07" does
        // not match 7.
        if (data == null)
            return -1;
        ArrayList<WSKHZYDMItem> items = data.getItemArray();
        for (int i = 0; i < items.size(); i++) {
            if (code.equals(String.valueOf(items.get(i).getIBM())))
                return i + 1;
        }
        return -1;
    }

    private void queryKhqzxx(String yybCode) {
        RequestParams params = prepareQuerykhqzxxParams(yybCode);

        requestData(UrlConstant.getQueryKhqzxxUrl(), params, _query_khqzxx_handler);
    }

    private RequestParams prepareQuerykhqzxxParams(String yybCode) {
        RequestParams params = new RequestParams();

        // The query sends only the branch code, under "yyb".
        params.put("yyb", yybCode);
        return params;
    }

    public UserConfirmFragment() {

    }

    @Override
    public void initFragment() {
        ViewGroup root = getRootViewGroup();
        mTvPrev = (TextView) root.findViewById(R.id.btn_prev);
        if (mTvPrev != null) {
            mTvPrev.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Navigates back to the "gdzh" step.
                    getBaseActivity().gotoNextPage("gdzh", true);
                }

            });
        }

        mTvOk = (TextView) root.findViewById(R.id.btn_ok);
        if (mTvOk != null) {
            mTvOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 校验失败时返回 null
                    String submitData = checkSubmitData();
                    // checkSubmitData has already shown the first error message by this point.
                    if (submitData == null) {
                        return;
                    }

                    submitUserInfo();
                }

            });
        }

        // Any view missing from the layout stays null; the fill methods check each text view
        // before writing to it.
        _tv_yj = (TextView) root.findViewById(R.id.tv_yj);
        _khxm_tv = (TextView) root.findViewById(R.id.tv_khxm);
        _zjbh_tv = (TextView) root.findViewById(R.id.tv_zjbh);
        _zjyxq_tv = (TextView) root.findViewById(R.id.tv_zjyxq);
        _zjdz_tv = (TextView) root.findViewById(R.id.tv_zjdz);
        _lxdz_edt = (EditText) root.findViewById(R.id.edt_lxdz);
        _yzbm_edt = (EditText) root.findViewById(R.id.edt_yzbm);

        _zydm_sp = (Spinner) root.findViewById(R.id.sp_zydm);
        _xldm_sp = (Spinner) root.findViewById(R.id.sp_xldm);

        _yyb_tv = (TextView) root.findViewById(R.id.tv_yyb);

    }

    private void submitUserInfo() {
        String submitData = checkSubmitData();

        // Nothing is saved when isEmptyJsonData rejects the text.
        if (isEmptyJsonData(submitData)) {
            showMessage("提交数据错误");
            return;
        }

        // Kept so that the save handler can store it in the shared WSKHData, but only after the
        // server accepts the save.
        _user_jbzl = new WSKHResponse(submitData);

        WSKHResponseProxy.fillResponseData(submitData, _user_jbzl);

        //获取完基本信息，保存一下步骤信息
        saveStepInfo("jbzl", submitData, _save_step_handler);
    }

    private OpenerDataHandler _save_step_handler = new OpenerDataHandler() {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            LogoUtils.error(TAG, "_save_step_handler : " + response);
            WSKHResponse obj = new WSKHResponse(response);
            WSKHResponseProxy.fillResponseData(response, obj);

            // On a failed save the server's note is shown and the page stays where it is.
            if (obj.isSuccess()) {
                if (_user_jbzl != null) {
                    WSKHData _data = getWSKHData();
                    _data.setUserJbzl(_user_jbzl);
                }
                // The follow-up query runs only after a successful save, and it decides how the
                // step ends.
                requestJjrId();
            } else {
                showMessage("温馨提示", obj.getNote(), "确定");
            }
        }
    };

    /**
     * 取输入框文本并去掉空白；控件为空时返回空串，文本为空时返回 null
     */
    private String getEditText(EditText edt_text) {
        // A missing widget gives "", while a null Editable gives null, which the address check
        // treats as invalid.
        if (edt_text == null)
            return "";

        Editable l_editable = edt_text.getText();
        if (l_editable == null)
            return null;

        // Removes every whitespace character, including inner ones: "A 1 b" becomes "A1b".
        return l_editable.toString().replaceAll("\\s*", "");
    }

    private String getEdtLXDZ() {
        String lxdz = getEditText(_lxdz_edt);
        return lxdz;
    }

    private String getEdtYZBM() {
        String val = getEditText(_yzbm_edt);
        return val;
    }

    private int checkCNLen(String address) {
        int len = 0;

        // Counts only characters from U+4E00 to U+9FA5 (CJK ideographs). Letters, digits and
        // punctuation add nothing, so "Room 12" counts 0.
        for (int i = 0; i < address.length(); i++) {
            char s = address.charAt(i);
            if (s >= 0x4e00 && s <= 0x9fa5) {
                len++;
            }
        }
        return len;
    }

    /**
     * True when every character equals the first. "111111" gives true, "123456" stops at the
     * second character and gives false, and an empty string gives true.
     */
    private boolean isRepetaNum(String yzbm) {
        char temp = '\0';
        for (int i = 0; i < yzbm.length(); i++) {
            if (i == 0) {
                temp = yzbm.charAt(i);
            } else {
                if (temp == yzbm.charAt(i)) {
                    temp = yzbm.charAt(i);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private String checkSubmitData() {
        WSKHData _data = getWSKHData();
        String errorMsg = null;
        // 开户信息
        String lxdz = getEdtLXDZ();

        if (TextUtils.isEmpty(errorMsg)) {
            // The address needs at least 8 counted ideographs and at least one of the four region
            // markers.
            if (lxdz == null || checkCNLen(lxdz) < 8) {
                errorMsg = "不是有效联系地址,请重新输入";
            } else if (!lxdz.contains("省") && !lxdz.contains("县") && !lxdz.contains("市") && !lxdz.contains("区")) {
                errorMsg = "不是有效联系地址,请重新输入";
            }
        }

        String yzbm = getEdtYZBM();
        if (TextUtils.isEmpty(errorMsg)) {
            // Exactly six digits, not all the same: "100000" passes, "000000" and "12345" fail.
            String zipcodeFormat = "\\p{Digit}{6}";
            if (yzbm == null || yzbm.length() == 0 || !yzbm.matches(zipcodeFormat) || isRepetaNum(yzbm)) {
                errorMsg = "邮证编码输入错误，请重新输入";
            }
        }

        if (TextUtils.isEmpty(errorMsg)) {
            // The index must fall inside the item list. The placeholder row's -1, or an index left
            // over from an older, longer list, fails here.
            if (zydmData == null || zydmIndex < 0 || zydmData.getItemArray().size() == 0
                    || zydmIndex >= zydmData.getItemArray().size()) {
                errorMsg = "请选择职业";
            }
        }

        if (TextUtils.isEmpty(errorMsg)) {
            if (xldmData == null || xldmIndex < 0 || xldmData.getItemArray().size() == 0
                    || xldmIndex >= xldmData.getItemArray().size()) {
                errorMsg = "请选择学历";
            }
        }

        if (errorMsg != null && errorMsg.length() > 0) {
            showMessage(errorMsg);
            return null;
        }

        // The checks above guarantee both indexes are in range at this point.
        WSKHZYDMItem zydmItem = zydmData.getItemArray().get(zydmIndex);
        WSKHZYDMItem xldmItem = xldmData.getItemArray().get(xldmIndex);

        try {
            // With no server object, a full object is built from the shown fields and the stored
            // values. Otherwise only the user-editable keys and TBSM are overwritten, and every
            // other key from the server is kept.
            if (l_data_content == null) {
                l_data_content = new JSONObject();


                l_data_content.put("KHXM", _khxm_tv.getText().toString());
                l_data_content.put("ZJBH", _zjbh_tv.getText().toString());
                l_data_content.put("ZJDZ", _zjdz_tv.getText().toString());
                l_data_content.put("DZ", lxdz);
                l_data_content.put("YZBM", yzbm);
                l_data_content.put("ZJLB", 0);
                l_data_content.put("GJ", 156);
                l_data_content.put("ZJYXQ", _zjyxq_tv.getText().toString());
                // Appending "" stores the IBM code as a string, matching how updateSelected
                // compares codes.
                l_data_content.put("ZYDM", zydmItem.getIBM() + "");
                l_data_content.put("XL", xldmItem.getIBM() + "");
                l_data_content.put("YYB", YYB);
                l_data_content.put("TBSM", TBSM);
                l_data_content.put("XYSTR", XYSTR);
            }else {
                l_data_content.put("DZ", lxdz);
                l_data_content.put("YZBM", yzbm);
                l_data_content.put("ZYDM", zydmItem.getIBM() + "");
                l_data_content.put("XL", xldmItem.getIBM() + "");
                l_data_content.put("TBSM", TBSM);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned text is a snapshot, but the field it came from keeps any later changes.
        return l_data_content.toString();
    }

    @Override
    public String getTitleName() {
        return "用户信息确认";
    }

    /**
     * Shows a dialog whose WebView loads the given page with JavaScript enabled. MyWebViewClient
     * flips the ViewSwitcher between its loading and content children.
     */
    private void showJjrDlg(String url) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
        dlgBuilder.setTitle("查看客户经理信息");
        View view = View.inflate(getActivity(), R.layout.dlg_showjjr, null);
        WebView mWebView = (WebView) view.findViewById(R.id.item_webview);

        ViewSwitcher vs = (ViewSwitcher) view.findViewById(R.id.item_viewswitcher);

        mWebView.setWebViewClient(new MyWebViewClient(vs));

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.requestFocus();
        mWebView.loadUrl(url);

        dlgBuilder.setView(view);

        dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDlg = dlgBuilder.create();

        // Every way of closing the dialog, including the empty OK button, advances to the next
        // page through this listener.
        alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseAccountActivity currActivity = (BaseAccountActivity) getActivity();
                currActivity.gotoNextPage();
            }
        });

        alertDlg.show();
    }

    private OpenerDataHandler _query_jjrid_handler = new OpenerDataHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);

            LogoUtils.error(TAG, "_query_jjrid_handler : " + response);

            // Any occurrence of the character "1" in the response text shows the dialog; every
            // other response goes straight to the next page.
            if (response.contains("1")) {
                String idNo = _zjbh_tv.getText().toString();
                showJjrDlg(URL_JJR + idNo);
            } else {
                BaseAccountActivity currActivity = (BaseAccountActivity) getActivity();
                currActivity.gotoNextPage();
            }
        }
    };

    private void requestJjrId() {
        WSKHData _data = getWSKHData();

        String mobilePhoneNum = _data.getPhoneNum();

        String idNo = _zjbh_tv.getText().toString();
        // The ID number, phone number and YYB are joined into the query string as they are,
        // together with a jsonp callback name.
        String url = cn.branovel.data.DataModule.HTTP_WWW + "/onlinebooking/json_query.htm?idno=" + idNo + "&uphone=" + mobilePhoneNum + "&yyb=" + YYB + "&jsonp=parseResponse";
        requestData(url, null, _query_jjrid_handler);
    }

    protected class MyWebViewClient extends WebViewClient {
        private ViewSwitcher mViewSwitcher = null;

        public MyWebViewClient(ViewSwitcher vs) {
            this.mViewSwitcher = vs;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A "tel:" link opens the dialer with the text after the first colon; anything after a
            // second colon is dropped, so "tel:123" dials 123.
            if (url.startsWith("tel:")) {
                String[] strAry = url.split(":");
                if (strAry.length > 1 && strAry[1].length() > 0) {
                    String callTo = strAry[1];
                    Uri callToUri = Uri.parse("tel:" + callTo);
                    Intent intent = new Intent(Intent.ACTION_DIAL, callToUri);
                    getActivity().startActivity(intent);

                }
            } else if (url.endsWith(".apk")) {
                // Links ending in ".apk" are handed to another app through ACTION_VIEW, and all
                // other links load in this same WebView.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL has been handled here.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mViewSwitcher != null) {
                // Child 1 is shown once a page finishes and child 0 whenever one starts, so each
                // new link shows child 0 again.
                mViewSwitcher.setDisplayedChild(1);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mViewSwitcher != null) {
                mViewSwitcher.setDisplayedChild(0);
            }
        }

    }
}
