/*
 * Interactive dialog that inflates the early-repayment layout into its content area and reads the
 * available-funds text back from the view tagged enable_balance.
 */
package cn.branovel.dialog;

import android.widget.TextView;

import cn.branovel.R;

/**
 * 提前还款对话框
 */
public class AheadRepayDialog extends InteractDialog {

	@Override
	protected int getContentLayoutId() {
		return R.layout.layout_dialog_aheadrepay;
	}

	/**
	 * 对话框中显示的可用资金
	 */
	public String getBalance() {
		return ((TextView) findViewByTag("enable_balance")).getText().toString();
	}
}
