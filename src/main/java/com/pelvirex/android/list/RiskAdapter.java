/*
 * Feeds a list view from a RiskData. Each row's ItemAdapter is built by reflection from the item's
 * adapter type name, asked for a recyclable view, filled with the item, and given the stored
 * callback. A fresh item adapter is created on each getView and getItemViewType call.
 */
package com.pelvirex.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RiskAdapter extends BaseItemAdapter{

	private static final String TAG = "RiskAdapter";
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private RiskData mOperationData = null;
	private CallBack _call_back  = null;
	public RiskAdapter(Context context, RiskData operationData){
		this.mContext = context;
		mOperationData = operationData;
		if(mContext != null){
			mInflater = LayoutInflater.from(mContext);
		}
	}
	
	public void setOperationDate(RiskData operationData){
		mOperationData = operationData;
	}
	
	@Override
	public int getCount() {
		return mOperationData.getDataCount();
	}

	@Override
	public ItemData getItem(int position) {
		return mOperationData.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// The getItemType of every item adapter used here must return 0 or 1 to fit these two view
		// types.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		ItemData itemData = getItem(position);
		ItemAdapter adapter = mOperationData.createAdapter(itemData.getAdapterType());
		return adapter.getItemType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemData itemData = getItem(position);
		ItemAdapter itemAdapter = mOperationData.createAdapter(itemData.getAdapterType());
		convertView = itemAdapter.getView(mContext, convertView, parent, mInflater);
		int group = mOperationData.getGroup(position);
		// Rows use their own position as the group and start in-group offsets at 0.
		int posInGropu = 0;
		itemAdapter.fillOperationData(convertView, group, posInGropu, position, itemData);
		itemAdapter.setCallBack(_call_back);
		return convertView;
	}

	@Override
	public void setCallBack(CallBack call_back) {
		_call_back = call_back;
	}
}
