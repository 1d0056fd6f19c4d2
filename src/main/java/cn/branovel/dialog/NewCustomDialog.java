/*
 * Interactive dialog that also lets callers set the Cancel button's visibility.
 */
package cn.branovel.dialog;

/**
 * 带自定义视图的交互对话框，可隐藏取消按钮
 */
public class NewCustomDialog extends InteractDialog {

	public void setCancelBtnVisiable(int visibility) {
		mCancelVisibility = visibility;
	}
}
