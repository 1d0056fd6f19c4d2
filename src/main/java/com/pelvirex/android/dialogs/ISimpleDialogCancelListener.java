package com.pelvirex.android.dialogs;

/**
 * Dialog的控制回调接口
 *
 */
public interface ISimpleDialogCancelListener {
	/**
	 * 取消执行
	 * 
	 * @param requestCode
	 *            请求码
	 */
	void onCancelled(int requestCode);
}
