/*
 * One row of the step menu: a display name, a step number that stays -1 unless set and so marks a
 * sub-step, and optional button text that is empty by default.
 */
package com.account.opener.fragment.sliding;

public class ItemStepName {
	private String _step_name = "";
	private int _step_tree_num = -1;
	private String _step_btn_name = "";
	
	public int getStepNum() {
		return _step_tree_num;
	}
	public void setStepNum(int stepTreeNum) {
		this._step_tree_num = stepTreeNum;
	}
	public String getStepName() {
		return _step_name;
	}
	public void setStepName(String step_name) {
		this._step_name = step_name;
	}
	public String getStepBtnName() {
		return _step_btn_name;
	}
	public void setStepBtnName(String step_btn_name) {
		this._step_btn_name = step_btn_name;
	}
}
