/*
 * Holds a set of content items keyed by the integer each one reports from getHTXYID, on top of the
 * JSON-backed response base. Items can be added one at a time, from a list, or parsed from a JSON
 * string or object and filled through WSKHResponseProxy.fillResponseData. An item whose ID is
 * already present replaces the earlier one. Items are then looked up or removed by that ID.
 */
package com.account.opener.data;

import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONObject;

public class WSKHHTXYSets extends WSKHResponse {
	/**
	 * SparseArray maps int keys to values; put on an existing key overwrites it.
	 */
	protected SparseArray<WSKHHTXYDataContent>	_htxy_data_array	= new SparseArray<WSKHHTXYDataContent>();

	public WSKHHTXYSets() {
		super();
	}

	public WSKHHTXYSets(String htxy_sets) {
		super(htxy_sets);
	}

	public void addHTXYData(WSKHHTXYDataContent l_content) {
		if (l_content != null) {
			_htxy_data_array.put(l_content.getHTXYID(), l_content);
		}
	}

	public void addHTXYData(ArrayList<WSKHHTXYDataContent> arrays) {
		if (arrays != null && arrays.size() != 0) {
			try {
				WSKHHTXYDataContent l_content = null;
				for (int i = 0; i < arrays.size(); i++) {
					l_content = arrays.get(i);
					// A null element throws on getHTXYID; the catch ends the loop there, and the
					// items already put stay in the map.
					_htxy_data_array.put(l_content.getHTXYID(), l_content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addHTXYData(String htxy) {
		try {
			WSKHHTXYDataContent element = new WSKHHTXYDataContent(htxy);
			WSKHResponseProxy.fillResponseData(htxy, element);
			_htxy_data_array.put(element.getHTXYID(), element);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addHTXYData(JSONObject htxy) {
		try {
			// The object is turned back into text for the constructor, which parses it again, and
			// is also passed as-is to the proxy fill.
			WSKHHTXYDataContent element = new WSKHHTXYDataContent(htxy.toString());
			WSKHResponseProxy.fillResponseData(htxy, element);
			_htxy_data_array.put(element.getHTXYID(), element);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeHTXYData(int htxyId) {
		_htxy_data_array.remove(htxyId);
	}

	@Override
	public void clearData() {
		// The base constructor calls initObject, which calls clearData before this class's field
		// initializers run, so the map can still be null here.
		if (_htxy_data_array != null) {
			_htxy_data_array.clear();
		}
	}

	public WSKHHTXYDataContent getHTXYContent(int htxy_id) {
		return _htxy_data_array.get(htxy_id);
	}
}
