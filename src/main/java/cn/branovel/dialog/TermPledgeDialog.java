/*
 * Interactive dialog that inflates the partial-release layout, in which each of two checkboxes
 * enables its own input field.
 */
package cn.branovel.dialog;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.branovel.R;

/**
 * 部分解除质押对话框：勾选后才能输入解除质押股份或金额
 */
public class TermPledgeDialog extends InteractDialog {

	@Override
	protected int getContentLayoutId() {
		return R.layout.layout_dialog_termpledge;
	}

	@Override
	protected void initData() {
		super.initData();
		bindInput(R.id.termpledge_cb_amount, R.id.termpledge_edt_amount);
		bindInput(R.id.termpledge_cb_balance, R.id.termpledge_edt_balance);
	}

	private void bindInput(int checkBoxId, int editTextId) {
		CheckBox cb = (CheckBox) findViewById(checkBoxId);
		final EditText edt = (EditText) findViewById(editTextId);
		// The field's first state follows the checkbox before the listener is attached, so a box
		// checked in the layout starts with its field enabled. Checking moves focus into the
		// field; unchecking disables it and keeps its text.
		edt.setEnabled(cb.isChecked());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				edt.setEnabled(isChecked);
				if (isChecked) {
					edt.requestFocus();
				}
			}
		});
	}
}
