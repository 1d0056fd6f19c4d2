/*
 * Contract for one row type in the third-custody list: item type, layout and root id for
 * recycling, view creation, binding of a TCItemData array, and a click callback.
 */
package com.pelvirex.third.custody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface TCItemAdapter {
   int ITEM_TYPE_TITLE = 0;
	   int ITEM_TYPE_BANK = 1;
	   int ITEM_TYPE_CARD = 2;
	   int ITEM_TYPE_YX = 3;
	   /**
	    * Equals 4, one more than the highest type, so it must grow if a type is added.
	    */
	   int ITEM_TYPE_COUNT = ITEM_TYPE_YX+1;
	   
	int getItemType();
	   
	int getRootViewId();
	   
	int getLayout();
	   
	boolean isItemClickable();
	   
	View getView(Context context, View convertView, ViewGroup parent, LayoutInflater inflater);
	   
	void fillOperationData(View view, int group, int posInGroup, int position, TCItemData[] itemData);
	   
	void setCallBack(TCustodyAdapter.CallBack call_back);
}
