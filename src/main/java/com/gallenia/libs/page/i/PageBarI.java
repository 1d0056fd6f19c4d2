package com.gallenia.libs.page.i;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuItem;

/***
 * 对Page标题栏进行管理的接口
 */
public interface PageBarI {

	/***
	 * 创建标题栏
	 * @param pageId 要显示标题栏的Page
	 * @param barMenu 标题栏上的菜单
	 * @return 返回true则显示此标题栏，否则采用系统默认
	 */
	public boolean onCreatePageBarMenu(int pageId, BarMenu barMenu);
	
	/***
	 * 点击标题栏菜单
	 * @param pageId 监听事件所属的Page
	 * @param barMenuItem 点击的菜单
	 */
	public void onPageBarMenuItemSelected(int pageId, BarMenuItem barMenuItem);
}
