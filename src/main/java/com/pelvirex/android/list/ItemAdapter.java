package com.pelvirex.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配器接口
 */
public interface ItemAdapter {
	/** 项目类型常量 **/
	public static final int ITEM_TYPE_COUNT_MIN = 1;
	/**
	 * Bounds for the item type values. getItemType() should return a value between
	 * ITEM_TYPE_SINGLE and ITEM_TYPE_MULTIPLE, so there are at most two distinct types.
	 */
	public static final int ITEM_TYPE_COUNT_MAX = 2;

	/** 单选 **/
	public static final int ITEM_TYPE_SINGLE = 0;
	/** 多选 **/
	public static final int ITEM_TYPE_MULTIPLE = 1;

	/**
	 * 获取项目类型
	 *
	 * @return 项目类型ID
	 */
	public abstract int getItemType();

	/**
	 * 获取lay的根ID
	 *
	 * @return 布局根ID
	 */
	public abstract int getRootViewId();

	/**
	 * 获取适配器对应的布局ID
	 *
	 * @return 布局ID
	 */
	public abstract int getLayout();

	/**
	 * 子项是否可以点击
	 *
	 */
	public boolean isItemClickable();

	/**
	 * 获取ListView对应项对应的布局View
	 *
	 * @param context
	 *            ，上下文
	 * @param conView
	 *            ，convent view
	 * @param root
	 *            , 父view
	 * @param layout_inflater
	 *            ，layout填充对象
	 * @return 布局View
	 */
	public View getView(Context context, View conView, ViewGroup root, LayoutInflater layout_inflater);

	/**
	 * 装载数据内容
	 *
	 * @param view
	 *            ，View 对象
	 * @param group
	 *            ，所属组索引值
	 * @param posInGroup
	 *            ，组内索引值
	 * @param posInGlobal
	 *            ，全局索引值
	 * @param item_data
	 *            ，数据内容
	 */
	public void fillOperationData(View view, int group, int posInGroup, int posInGlobal, ItemData item_data);

	/**
	 * Receives the callback that the owning adapter passes down. Implementations call it when the
	 * user changes a selection inside the row.
	 */
	public void setCallBack(BaseItemAdapter.CallBack call_back);

}
