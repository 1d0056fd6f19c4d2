/*
 * An agreement-list response whose jsonArray becomes a new list of content records on each
 * getXYArrayList call, with each record built from its element's text and then filled by
 * fillResponseData. A null array gives an empty list. A failing element ends the loop and returns
 * the records built so far.
 */
package com.account.opener.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同协议数据
 */
public class WSKHHTXYData extends WSKHResponse {
	protected JSONArray jsonArray;
	public WSKHHTXYData() {
		super();
	}

	public WSKHHTXYData(String _object) {
		super(_object);
		
	}

	public JSONArray getXYArr() {
		return jsonArray;
	}
	
	public ArrayList<WSKHHTXYDataContent> getXYArrayList(){
		ArrayList<WSKHHTXYDataContent>list=new ArrayList<WSKHHTXYDataContent>();
		if(jsonArray != null){
			try {
				for(int i=0;i<jsonArray.length();i++){
					JSONObject json = jsonArray.getJSONObject(i);
					WSKHHTXYDataContent content = new WSKHHTXYDataContent(json.toString());
					WSKHResponseProxy.fillResponseData(json, content);
					list.add(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return list;
	}
}
