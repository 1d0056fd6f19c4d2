package com.gallenia.libs.bar;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单
 */
public class BarMenu {

	/**
	 * The list is returned as is by getItems, so callers that change it change this menu.
	 */
	private List<BarMenuItem> mLstItems = new ArrayList<BarMenuItem>();

	/**
	 * 添加菜单项
	 * 
	 * @param item
	 * @return
	 */
	public BarMenuItem addItem(BarMenuItem item) {
		mLstItems.add(item);
		return item;
	}

	/**
	 * 添加多个菜单项
	 * @param items
	 */
	public void addItems(List<BarMenuItem> items) {
		// Throws if items is null; duplicate items are kept.
		mLstItems.addAll(items);
	}
	
	/**
	 * 获取菜单项列表
	 * @return
	 */
	public List<BarMenuItem> getItems() {
		return mLstItems;
	}

	/**
	 * 获取一个菜单项
	 * @param index
	 * @return
	 */
	public BarMenuItem getItem(int index) {
		// Throws IndexOutOfBoundsException when index is outside 0..size-1.
		return mLstItems.get(index);
	}
	
	/**
	 * 清空菜单列表
	 */
	public void clear(){
		mLstItems.clear();
	}

}
