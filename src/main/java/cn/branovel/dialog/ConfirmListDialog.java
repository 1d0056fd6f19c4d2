/*
 * Adds an agreement row to the confirm dialog. When an agreement listener is set, the link is
 * shown and calls that listener. With the pledge flag, OK stays disabled until the checkbox is
 * ticked; without it, the checkbox is hidden. Without a listener, the pledge flag has no effect.
 */
package cn.branovel.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.branovel.R;

/**
 * 名值对列表确认对话框，可带协议链接
 */
public class ConfirmListDialog extends ConfirmDialog {
	private boolean mPledgeFlag = false;
	private View.OnClickListener mAgreementListener = null;

	/**
	 * 质押类业务须勾选同意协议后才能确定
	 */
	public void setPledgeFlag(boolean flag) {
		mPledgeFlag = flag;
	}

	/**
	 * 设置后显示协议链接
	 */
	public void setOnClickAgreementListener(View.OnClickListener listener) {
		mAgreementListener = listener;
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		if (mAgreementListener == null) {
			return;
		}
		findViewById(R.id.dialog_ll_agreement).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_tv_agreement).setOnClickListener(mAgreementListener);
		CheckBox cb = (CheckBox) findViewById(R.id.dialog_cb_agreement);
		if (mPledgeFlag) {
			final View btnOk = findViewById(R.id.dialog_btn_ok);
			btnOk.setEnabled(cb.isChecked());
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					btnOk.setEnabled(isChecked);
				}
			});
		} else {
			cb.setVisibility(View.GONE);
		}
	}
}
