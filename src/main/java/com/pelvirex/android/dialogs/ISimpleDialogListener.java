package com.pelvirex.android.dialogs;

/**
 * Dialog的控制回调接口
 *
 */
public interface ISimpleDialogListener {
	/**
	 * 确认执行
	 * 
	 * @param requestCode
	 *            请求码
	 */
    void onPositiveButtonClicked(int requestCode);

	/**
	 * 否认执行
	 * 
	 * @param requestCode
	 *            请求码
	 */
    void onNegativeButtonClicked(int requestCode);
}
