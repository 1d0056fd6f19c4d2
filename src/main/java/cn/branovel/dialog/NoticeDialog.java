/*
 * Confirm dialog whose Cancel button starts hidden, so only OK shows.
 */
package cn.branovel.dialog;

import android.view.View;

/**
 * 提示对话框，只有确定按钮
 */
public class NoticeDialog extends ConfirmDialog {

	public NoticeDialog() {
		mCancelVisibility = View.GONE;
	}
}
