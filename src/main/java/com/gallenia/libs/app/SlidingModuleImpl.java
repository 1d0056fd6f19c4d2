package com.gallenia.libs.app;

import android.view.View;
import android.view.ViewGroup;

import com.gallenia.libs.widget.SlidingMenu;

/**
 * Contract for screens that host a SlidingMenu. showMenu opens the first (left) menu and
 * showSecondaryMenu the second (right); toggle switches between the menu and the content view.
 */
public interface SlidingModuleImpl {

	
	/**
	 * 设置侧滑菜单的内容布局
	 * @param resId 布局ID
	 */
	public void setBehindContentView(int resId);
	
	/**
	 * 设置侧滑菜单的内容View
	 * @param view 菜单view
	 */
	public void setBehindContentView(View view);
	
	/**
	 * 设置侧滑菜单的内容View
	 * @param view  菜单view
	 * @param layoutParams 布局参数
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * 获取侧滑菜单组件
	 * @return
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * 切换菜单的显示状态
	 */
	public void toggle();

	/**
	 * 显示第一个关联菜单（左侧）
	 */
	public void showMenu();

	/**
	 * 显示第二个关联菜单（右侧）
	 */
	public void showSecondaryMenu();

	/**
	 * 显示主页内容界面
	 */
	public void showContent();

	/**
	 * 设置滑动菜单是否与ActionBar关联
	 * @param slidingActionBarEnabled
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
