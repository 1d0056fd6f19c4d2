/*
 * Callback that receives a new period value as an int.
 */
package cn.branovel.page.quote;

/**
 * 周期改变事件
 */
public interface OnChangePeriodListener {
	void onChangePeriod(int period);
}
