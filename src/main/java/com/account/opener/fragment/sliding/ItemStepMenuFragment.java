/*
 * Shows the step menu as a list fragment. onCreate builds a fixed ItemStepData of fifteen rows and
 * sets its current step from the "current_step" argument. onActivityCreated, which runs
 * afterwards, wraps that data in an ItemStepAdapter, adds a header view to the list and sets the
 * adapter. The adapter's position 0 is the first data row, not the header.
 */
package com.account.opener.fragment.sliding;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.account.opener.app.R;

public class ItemStepMenuFragment extends ListFragment{
	private ItemStepData _item_data = null;
	private ItemStepAdapter _item_adapter = null;
	private ViewGroup _head_group = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sliding_menu_step_list, null);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int current_step = 0;
		// Bundle.getInt returns 0 for a missing key, so a missing argument and an absent bundle
		// both start at the first row.
		Bundle bundle = getArguments();
		if(bundle != null){
			current_step = bundle.getInt("current_step");
		}
		// The null check means a fragment instance that runs onCreate again keeps its existing
		// list and current step rather than rebuilding them.
		if(_item_data == null){
			_item_data = new ItemStepData();
			_item_data.setCurrentStep(current_step);
			
		    // Rows given a step number (1, 2 and 3, at list positions 0, 4 and 9) are group rows;
		    // the rest keep -1 and render as sub-steps. The current_step argument is a list
		    // position counting these group rows, so 5 highlights the row at index 5.
		    ItemStepName stepName1 = new ItemStepName();
			stepName1.setStepName("身份验证");
			stepName1.setStepNum(1);
			_item_data.addItemStepName(stepName1);
			ItemStepName stepName2 = new ItemStepName();
			stepName2.setStepName("影像采集");
			_item_data.addItemStepName(stepName2);
			ItemStepName stepName3 = new ItemStepName();
			stepName3.setStepName("基本资料");
			_item_data.addItemStepName(stepName3);
			ItemStepName stepName4 = new ItemStepName();
			stepName4.setStepName("视频见证");
			_item_data.addItemStepName(stepName4);
			
			ItemStepName stepName5 = new ItemStepName();
			stepName5.setStepName("签署协议");
			stepName5.setStepNum(2);
			_item_data.addItemStepName(stepName5);
			ItemStepName stepName6 = new ItemStepName();
			stepName6.setStepName("数字证书下载安装");
			_item_data.addItemStepName(stepName6);
			ItemStepName stepName7 = new ItemStepName();
			stepName7.setStepName("签署开户协议");
			_item_data.addItemStepName(stepName7);
			ItemStepName stepName8 = new ItemStepName();
			stepName8.setStepName("密码设置");
			_item_data.addItemStepName(stepName8);
			ItemStepName stepName9 = new ItemStepName();
			stepName9.setStepName("风险测评");
			_item_data.addItemStepName(stepName9);
			
			ItemStepName stepName10 = new ItemStepName();
			stepName10.setStepName("三方存管");
			stepName10.setStepNum(3);
			_item_data.addItemStepName(stepName10);
			ItemStepName stepName11 = new ItemStepName();
			stepName11.setStepName("存管指定");
			_item_data.addItemStepName(stepName11);
			ItemStepName stepName12 = new ItemStepName();
			stepName12.setStepName("股东账号");
			_item_data.addItemStepName(stepName12);
			
			// These last three rows follow group 3 with no new numbered row between them.
			ItemStepName stepName13 = new ItemStepName();
			stepName13.setStepName("用户信息确认");
			_item_data.addItemStepName(stepName13);
			ItemStepName stepName14 = new ItemStepName();
			stepName14.setStepName("开户状态");
			_item_data.addItemStepName(stepName14);
			ItemStepName stepName15 = new ItemStepName();
			stepName15.setStepName("回访");
			_item_data.addItemStepName(stepName15);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(_item_adapter == null){
			_item_adapter = new ItemStepAdapter(getActivity() , _item_data, R.layout.sliding_menu_item_step);
		}
		// Guarding on the cached adapter and header keeps a repeated onActivityCreated from adding
		// a second header.
		if(_head_group == null){
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			_head_group = (ViewGroup)inflater.inflate(R.layout.sliding_menu_item_head, null, false);
			ListView listView = getListView();
			if(listView != null){
				// A view can have only one parent, so any existing parent is removed before the
				// header is added to the list.
				ViewGroup parent = (ViewGroup)_head_group.getParent();
				if(parent != null){
					parent.removeView(_head_group);
				}
				// The header is added before setListAdapter, which platform versions that reject
				// headers added after the adapter require.
				listView.addHeaderView(_head_group);
			}
		}
		
		setListAdapter(_item_adapter);
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
	}
}
