/*
 * Confirm dialog with auto-dismiss off, so OK only calls its listener, which must dismiss the
 * dialog itself. After the data is filled, an optional listener gets the content view to find and
 * bind its controls.
 */
package cn.branovel.dialog;

import android.view.View;

/**
 * 交互对话框：确定按钮只调用监听，由监听决定是否关闭（如输入校验未通过时保持打开）
 */
public class InteractDialog extends ConfirmDialog {
	/**
	 * 对话框视图创建后回调，用于查找和绑定自定义视图中的控件
	 */
	public interface OnCreateDialogListener {
		void onCreateDialog(View contentView);
	}

	private OnCreateDialogListener mCreateListener = null;

	public InteractDialog() {
		mAutoDismiss = false;
	}

	public void setOnCreateDialogListener(OnCreateDialogListener listener) {
		mCreateListener = listener;
	}

	public void setOkBtnVisiable(int visibility) {
		mOkVisibility = visibility;
	}

	@Override
	protected void initData() {
		super.initData();
		if (mCreateListener != null) {
			mCreateListener.onCreateDialog(mContentView);
		}
	}
}
