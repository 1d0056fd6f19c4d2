/*
 * Holds the ordered step rows and the current-step index that the adapter compares list positions
 * against. The add and remove methods ignore null arguments, and getItemStepName returns null for
 * a position outside the list instead of throwing, which the adapter's fillStepName checks for.
 * setCurrentStep does not check the index against the list size.
 */
package com.account.opener.fragment.sliding;

import java.util.ArrayList;

public class ItemStepData {
	private int _current_step = 0;
	private ArrayList<ItemStepName> _step_name_array = new ArrayList<ItemStepName>();
	
	public int getCurrentStep() {
		return _current_step;
	}

	public void setCurrentStep(int current_step) {
		this._current_step = current_step;
	}

	public void clearData(){
		if(_step_name_array != null){
			_step_name_array.clear();
		}
	}
	
	public ItemStepName getItemStepName(int position){
		return (_step_name_array != null && position >=0 
				&& position < _step_name_array.size())?_step_name_array.get(position):null;
	}
	
	public void addItemStepName(ArrayList<ItemStepName> step_names){
		if(step_names != null && _step_name_array != null){
			_step_name_array.addAll(step_names);
		}
	}
	
	public void addItemStepName(ItemStepName step_name){
		if(step_name != null && _step_name_array != null){
			_step_name_array.add(step_name);
		}
	}
	
	public void removeItemStepName(ArrayList<ItemStepName> step_names){
		if(step_names != null && _step_name_array != null){
			_step_name_array.removeAll(step_names);
		}
	}
	
	/**
	 * Removal matches by equals, which ItemStepName does not override, so only the same instance
	 * that was added is removed.
	 */
	public void removeItemStepName(ItemStepName step_name){
		if(step_name != null && _step_name_array != null){
			_step_name_array.remove(step_name);
		}
	}

	public int getCount() {
		return _step_name_array.size();
	}
}
