/*
 * List view that routes answer changes from its item adapters to a listener of its own type.
 * setAdapter hands an internal CallBack to any BaseItemAdapter, and that CallBack forwards each
 * event to the listener stored through the setOnItemClickListener overload taking the nested
 * OnItemClickListener.
 */
package com.pelvirex.android.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ItemListView extends ListView {
	private OnItemClickListener _tc_item_lis = null;
	private InnerItemClickListener mInnerItemList = new InnerItemClickListener();
	private InnerAdapterCallback mCallback = new InnerAdapterCallback();

	public ItemListView(Context context) {
		super(context);

	}

	public ItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {

	}

	@Override
	public void setOnItemClickListener(
			android.widget.AdapterView.OnItemClickListener listener) {
		// The framework's row click listener is refused, so events arrive only through the adapter
		// callback path.
		throw new UnsupportedOperationException(
				"Use setOnTCItemClickListener() instead");
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		_tc_item_lis = listener;
		init();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// Adapters of other types get no callback, so no item events reach the listener.
		if (adapter instanceof BaseItemAdapter) {
			((BaseItemAdapter) adapter).setCallBack(mCallback);
		}

	}

	private class InnerItemClickListener implements
	android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	}

	private class InnerAdapterCallback implements
	com.pelvirex.android.list.BaseItemAdapter.CallBack {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int group,
				int posInGroup, int posInGlobal, ItemData item_data) {
			// Events are dropped while no listener has been registered.
			if (_tc_item_lis != null) {
				_tc_item_lis.OnItemClick(parent, view, group, posInGroup,
						posInGlobal, item_data);
			}
		}
	}

	/**
	 * Receives the group, in-group and global positions plus the item whose answer changed.
	 */
	public static interface OnItemClickListener {
		void OnItemClick(android.widget.AdapterView<?> parent, View view,
				int gropu, int posInGroup, int posInGlobal, ItemData item_data);
	}
}
