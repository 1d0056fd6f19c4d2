/*
 * Parses a questionnaire response into two lists: question records from tmRecords and result-band
 * records from bzRecords. Each string constructor and updateObject run init on the parent's parsed
 * JSON object. Every array element becomes a new record built by its no-argument constructor, then
 * updateObject, then fillResponseData.
 */
package com.account.opener.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSKHHFWJData extends WSKHResponse {
	
	
	protected ArrayList<WSKHHFWJQuestion> _tm_records;
	
	protected ArrayList<WSKHHFWJBZRecords> _bz_records;
	
	protected String _data_key = "fxpcJson";
	public WSKHHFWJData() {
		super();
		_tm_records = new ArrayList<>();
		_bz_records = new ArrayList<>();
	}
	
	public WSKHHFWJData(String _object) {
		super(_object);
		_tm_records = new ArrayList<>();
		_bz_records = new ArrayList<>();
		init(getJsonObject());
	}

	public WSKHHFWJData(String _object,String _key) {
		super(_object);
		_data_key = _key;
		_tm_records = new ArrayList<>();
		_bz_records = new ArrayList<>();
		init(getJsonObject());
	}
	
	/**
	 * Only later updateObject calls use the new key; records already parsed stay in the lists.
	 */
	public void setDataKey(String _key){
		_data_key = _key;
	}
	
	@Override
	public void updateObject(String _obj){
		super.updateObject(_obj);
		init(getJsonObject());
	}
	
	private void init(JSONObject _object){
		if(_object != null){
			try{
				String _key = _data_key;
				// When the key is present, the lookups below read from the nested object under it.
				// Otherwise they read the top-level object, so both shapes are accepted.
				if (_object.has(_key)) {
					_object = _object.getJSONObject(_key);
				}
				_key = "tmRecords";
				if(_object.has(_key)){
					JSONArray _tmArr = _object.getJSONArray(_key);
					initRecords(_tmArr, WSKHHFWJQuestion.class, _tm_records);
				}
				_key = "bzRecords";
				if(_object.has(_key)){
					JSONArray _bzArr = _object.getJSONArray(_key);
					initRecords(_bzArr, WSKHHFWJBZRecords.class, _bz_records);
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	private <T extends WSKHResponse>void initRecords(JSONArray _arr,Class<T> cls,ArrayList<T> _list){
		try {
			if (_list!=null&&!isEmptyJsonArray(_arr)) {
				for (int i = 0; i < _arr.length(); i++) {
					JSONObject _obj=_arr.getJSONObject(i);
					// This needs a public no-argument constructor; any exception ends the loop but
					// keeps the records already added.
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
	
	public ArrayList<WSKHHFWJQuestion> getTmRecords(){
		return _tm_records;
	}
	
	public ArrayList<WSKHHFWJBZRecords> getBZRecords(){
		return _bz_records;
	}
	
	/**
	 * Empties both lists after the parent clears its data, and the list objects themselves stay in
	 * place for reuse.
	 */
	public void clearData(){
		super.clearData();
		if(_tm_records != null){
			_tm_records.clear();
		}
		if(_bz_records != null){
			_bz_records.clear();
		}
	}
}
