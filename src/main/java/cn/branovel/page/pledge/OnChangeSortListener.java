/*
 * Lets a page report a new sort type and order to its host.
 */
package cn.branovel.page.pledge;

/**
 * 监听切换排序方式及顺序
 * 
 *
 */
public interface OnChangeSortListener {
	public void onChangeSort(String sortType, int order);
}
