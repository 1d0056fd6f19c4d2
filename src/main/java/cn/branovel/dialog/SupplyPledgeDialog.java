/*
 * Interactive dialog that inflates the supply-pledge layout; OK leaves it open until its listener
 * dismisses it.
 */
package cn.branovel.dialog;

import cn.branovel.R;

/**
 * 补充质押对话框，补充股份在Tag为entrust_amt的输入框中
 */
public class SupplyPledgeDialog extends InteractDialog {

	@Override
	protected int getContentLayoutId() {
		return R.layout.layout_dialog_supplypledge;
	}
}
