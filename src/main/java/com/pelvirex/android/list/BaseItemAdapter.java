/*
 * Base list adapter through which a host registers a CallBack receiving item clicks with group,
 * in-group and global positions.
 */
package com.pelvirex.android.list;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class BaseItemAdapter extends BaseAdapter {
	/** 回调方法 **/
	public interface CallBack {
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int group, int posInGroup, int posInGlobal, ItemData itemData);
	}

	/** 设置回调方法 **/
	public abstract void setCallBack(CallBack call_back);
}
