/*
 * Parses a response into a list of bank records and a phone-bank string. The string constructor
 * and updateObject both run init on the parent's parsed JSON object. init reads the cgyhArr array
 * into bank records and keeps the dhyhParams text, and a missing key leaves its field as it was.
 */
package com.account.opener.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSKHCGZDData extends WSKHResponse {
	protected ArrayList<WSKHCGZDBank> _bank_list = new ArrayList<WSKHCGZDBank>();
	protected String _phone_bank = "";
	
	public WSKHCGZDData() {
		super();
	}
	
	public WSKHCGZDData(String _obj) {
		super(_obj);
		init(getJsonObject());
	}
	
	@Override
	public void updateObject(String _obj) {
		super.updateObject(_obj);
		init(getJsonObject());
	}
	
	private void init(JSONObject _object){
		// 初始化银行数据
		if (_object != null) {
			try {
				String _key = "cgyhArr";
				if (_object.has(_key)) {
					JSONArray _bankList = _object.getJSONArray(_key);
					// Records are appended to the existing list, which clearData empties.
					initRecords(_bankList, WSKHCGZDBank.class, _bank_list);
				}
				_key = "dhyhParams";
				if (_object.has(_key)) {
					_phone_bank = _object.getString(_key);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private <T extends WSKHResponse> void initRecords(JSONArray _arr,Class<T>cls,ArrayList<T>_list) {
		try {
			if (_list!=null&&!isEmptyJsonArray(_arr)) {
				for (int i = 0; i < _arr.length(); i++) {
					JSONObject _obj=_arr.getJSONObject(i);
					// newInstance needs a public no-argument constructor; any exception ends the
					// loop but keeps the records added so far.
					T _record=cls.newInstance();
					_record.updateObject(_obj.toString());
					WSKHResponseProxy.fillResponseData(_obj, _record);
					_list.add(_record);
				}
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean isEmptyJsonArray(JSONArray _arr){
		return _arr==null || _arr.length() <= 0;
	}
	
	public ArrayList<WSKHCGZDBank> getBankList(){
		return _bank_list;
	}
	
	public void clearData() {
		super.clearData();
		if (_bank_list!=null) {
			_bank_list.clear();
		}
	}
	
	public boolean isPhoneBank(String yhdm) {
		// This is a substring test, so yhdm "01" also matches inside "1001"; a null yhdm throws
		// NullPointerException.
		return _phone_bank != null && _phone_bank.indexOf(yhdm) >= 0;
	}
}
