/*
 * Collects a trade password and a fund password for the "mmsz" step and saves them to the server.
 * The OK button runs checkSubmitData, which reads the four EditText fields into the string fields.
 * Only when that check passes does updatePassword send the JSON from createPasswordFormJson
 * through saveStepInfo. The toggle text view decides whether the fund fields are shown and read,
 * or whether the fund password is copied from the trade one. The save handler moves the activity
 * to the next page on success and otherwise shows the server's note.
 */
package com.account.opener.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.account.opener.app.R;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordFragment extends BaseFragment{
	private static final String TAG = "[PasswordFragment]";
	private static final String STEP_NAME = "mmsz";
	
	private ViewGroup _pwd_set_area;
	private TextView _set_zj_pwd_btn;
	private View _ok_btn;
	
	/**
	 * Filled by checkSubmitData and read by createPasswordFormJson; the trade values are non-null
	 * only after a check that returned true.
	 */
	private String _trade_pwd;
	private String _trade_conf_pwd;
	private String _fund_pwd;
	private String _fund_conf_pwd;
	
	/**
	 * Handles the reply to saveStepInfo: on success the activity advances, otherwise
	 * response.getNote() is shown and the user stays on this step.
	 */
	private OpenerDataHandler _save_pwd_handler = new OpenerDataHandler(){
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_save_pwd_handler : " + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if(response.isSuccess()){
				getBaseActivity().gotoNextPage();
			}else{
				showMessage(response.getNote());
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveCurrStepInfo(STEP_NAME);
	}
	
	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_passwork_setting;
	}

	@Override
	public void initFragment() {
		ViewGroup root = getRootViewGroup();
		_pwd_set_area = (ViewGroup)root.findViewById(R.id.linely_fund_password_edt_area);
		_set_zj_pwd_btn = (TextView)root.findViewById(R.id.txt_set_zj_pwd);
		// Starts unselected, so the fund fields are visible and are validated separately until the
		// user taps the toggle.
		_set_zj_pwd_btn.setSelected(false);
		_set_zj_pwd_btn.setText("资金密码同交易密码");
		if(_set_zj_pwd_btn != null){
			_set_zj_pwd_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(_pwd_set_area != null){
						// Selected means the fund password equals the trade password: the fund
						// input area is hidden and checkSubmitData copies the trade values instead
						// of reading that area. Both branches set the same text and drawable; only
						// the selected state and the visibility change.
						if(_set_zj_pwd_btn.isSelected()){
							_set_zj_pwd_btn.setSelected(false);
							_set_zj_pwd_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chx_layer_left, 0, 0, 0);
							_pwd_set_area.setVisibility(View.VISIBLE);
							 _set_zj_pwd_btn.setText("资金密码同交易密码");
						}else{
							_set_zj_pwd_btn.setSelected(true);
							_pwd_set_area.setVisibility(View.GONE);
							 _set_zj_pwd_btn.setText("资金密码同交易密码");
							_set_zj_pwd_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chx_layer_left, 0, 0, 0);
						}
					}
					
				}
				
			});
		}
		_trade_pwd_edt = (EditText)root.findViewById(R.id.edt_trade_password);
		_trade_conf_pwd_edt = (EditText)root.findViewById(R.id.edt_confirm_trade_password);
		_fund_pwd_edt = (EditText)root.findViewById(R.id.edt_fun_password);
		_fund_conf_pwd_edt = (EditText)root.findViewById(R.id.edt_confirm_fund_password);
		_ok_btn = root.findViewById(R.id.btn_ok);		
		_ok_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing is sent unless validation passes, which is what lets
				// createPasswordFormJson call equals on _trade_pwd.
				if(checkSubmitData()){
					updatePassword();
				}
			}
		});
	}
	
	private EditText _trade_pwd_edt = null;
	private EditText _trade_conf_pwd_edt = null;
	private EditText _fund_pwd_edt = null;
	private EditText _fund_conf_pwd_edt = null;
	
	/**
	 * Each failed check overwrites error_msg, so only the last failure is shown. Example: trade
	 * "abc" with an empty confirmation first sets the empty-confirmation message, then the
	 * mismatch check ("abc" vs null) replaces it with the mismatch message. Returns false after
	 * showing a message, or true with the trade and fund fields set.
	 */
	private boolean checkSubmitData(){
		boolean  isValid = true;
		
		String error_msg = null;
		_trade_pwd = null;
		_trade_conf_pwd = null;
		if(_trade_pwd_edt != null && !TextUtils.isEmpty(getEditText(_trade_pwd_edt))){
			_trade_pwd = getEditText(_trade_pwd_edt);
		}else{
			error_msg = "交易密码为空，请重新输入";
		}
		
		if(_trade_conf_pwd_edt != null && !TextUtils.isEmpty(getEditText(_trade_conf_pwd_edt))){
			_trade_conf_pwd = getEditText(_trade_conf_pwd_edt);
		}else{
			error_msg = "交易确认密码为空，请重新输入";
		}
		
		if(_trade_pwd != null && !_trade_pwd.equals(_trade_conf_pwd)){
			error_msg = "交易密码和交易确认密码不一致，请重新输入";
		}

		//check fund password request
		if(_set_zj_pwd_btn != null && _set_zj_pwd_btn.isSelected()){
			if(error_msg == null){
				_fund_pwd = _trade_pwd;
				_fund_conf_pwd = _trade_conf_pwd;
			}else{
				isValid = false;
				showMessage(error_msg);
			}
		}else if(_set_zj_pwd_btn != null){
			if(error_msg != null){
				isValid = false;
				showMessage(error_msg);
			}else{
				_fund_pwd = null;
				_fund_conf_pwd = null;
				if(_fund_pwd_edt != null && !TextUtils.isEmpty(getEditText(_fund_pwd_edt))){
					_fund_pwd = getEditText(_fund_pwd_edt);
				}else{
					error_msg = "资金密码为空，请重新输入";
				}
				
				if(_fund_conf_pwd_edt != null && !TextUtils.isEmpty(getEditText(_fund_conf_pwd_edt))){
					_fund_conf_pwd = getEditText(_fund_conf_pwd_edt);
				}else{
					error_msg = "资金确认密码为空，请重新输入";
				}
				
				if(_fund_pwd != null && !_fund_pwd.equals(_fund_conf_pwd)){
					error_msg = "资金密码和交易确认密码不一致，请重新输入";
				}
				
				if(error_msg != null){
					isValid = false;
					showMessage(error_msg);
				}
			}
		}else{
			// Reached only when the toggle view was not found in the layout.
			isValid = false;
			showMessage("提交数据错误，请检查您的输入");
		}

		return isValid;
	}

	@Override
	public String getTitleName() {
		Resources l_res = getResources();
		// Falls back to a fixed literal title when no Resources are available.
		return (l_res != null)? l_res.getString(R.string.fragment_password_setting):"速e融";
	}

	public void updatePassword(){
		// The reply goes to _save_pwd_handler, which decides whether the page advances.
		saveStepInfo(STEP_NAME, createPasswordFormJson(), _save_pwd_handler);
	}
	
	/**
	 * After a passing check both passwords are non-null, so String.valueOf sends the typed text.
	 */
	private String createPasswordFormJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("JYMM", String.valueOf(_trade_pwd));
			obj.put("ZJMM", String.valueOf(_fund_pwd));
			// SFTB compares values, not the toggle, so it is "1" even with the toggle off if the
			// user typed the same fund password as trade password.
			obj.put("SFTB", _trade_pwd.equals(_fund_pwd)?"1":"0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}
	
	/**
	 * Returns "" for a null view but null when the view has no Editable; callers pass the result
	 * through TextUtils.isEmpty, which treats both as empty.
	 */
	private String getEditText(EditText edt_text){
		if(edt_text != null){
			Editable l_editable = edt_text.getText();
			return (l_editable != null)? l_editable.toString():null;
		}else{
			return "";
		}
	}
}
