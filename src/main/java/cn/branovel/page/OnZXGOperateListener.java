/*
 * Callback for an operation on a stock code, with a chosen flag and points.
 */
package cn.branovel.page;

public interface OnZXGOperateListener {
	void onOperate(String stockcode, boolean choosed, int[] points);
}
