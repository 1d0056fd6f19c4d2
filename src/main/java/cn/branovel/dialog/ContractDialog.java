/*
 * Notice dialog (OK only) for pledge contract terms: it inflates the contract layout, fills its
 * tagged views from the data map, and hides the agreement table for a first pledge.
 */
package cn.branovel.dialog;

import android.view.View;

import cn.branovel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 股票质押合约要素
 */
public class ContractDialog extends NoticeDialog {
	private boolean mIsFirstPledge = false;

	public ContractDialog() {
		setTitle("股票质押合约");
	}

	/**
	 * 初始交易尚无协议编号和交易日期
	 */
	public void setFirstPledge(boolean isFirstPledge) {
		mIsFirstPledge = isFirstPledge;
	}

	@Override
	public void setData(Map<String, String> data) {
		// Copies the map so the caller's map is not changed. auto_save "1" becomes 是; any other
		// value, or none, becomes 否.
		Map<String, String> map = new HashMap<String, String>(data);
		map.put("auto_save", "1".equals(data.get("auto_save")) ? "是" : "否");
		super.setData(map);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.layout_dialog_contract;
	}

	@Override
	protected void initData() {
		super.initData();
		if (mIsFirstPledge) {
			findViewById(R.id.contract_tl_agreement).setVisibility(View.GONE);
		}
	}
}
