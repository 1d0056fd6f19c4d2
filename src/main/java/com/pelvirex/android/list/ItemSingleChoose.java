/*
 * Renders one single-choice question row: a title and a radio group whose buttons are relabelled
 * from the item's answer entries. fillOperationData reads the ItemViewHolder that getView attaches
 * as the view's tag, so getView must run first. A selection stores the chosen entry's first
 * character as the item's answer and forwards the click to the callback, if one is set.
 */
package com.pelvirex.android.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ItemSingleChoose implements ItemAdapter{
	
	/**
	 * Read when a selection happens, so a callback set after binding still receives it.
	 */
	private BaseItemAdapter.CallBack _call_back;
	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public int getRootViewId() {
		return R.id.linely_risk_item_single_row;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_risk_item_single_row;
	}

	@Override
	public boolean isItemClickable() {
		return false;
	}

	@Override
	public View getView(Context context, View conView, ViewGroup parent,
			LayoutInflater inflater) {
		View convertView = conView;
		int viewId = convertView == null ? 0 : convertView.getId();
		// A recycled view is reused only when its id is this layout's root id; otherwise a fresh
		// view is inflated and tagged with a new holder.
		if(convertView != null && viewId == getRootViewId()){
			ItemViewHolder l_view_holder = (ItemViewHolder)convertView.getTag();
		}
		else{
			convertView = (View)inflater.inflate(getLayout(), null);
			ItemViewHolder l_view_holder = new ItemViewHolder();
			initViewHolder(l_view_holder, convertView);
			convertView.setTag(l_view_holder);
		}
		return convertView;
	}

	private void initViewHolder(ItemViewHolder l_view_holder, View convertView) {
		if(l_view_holder != null && convertView != null){
			l_view_holder._title_txt = (TextView)convertView.findViewById(R.id.txt_risk_item_title);
			l_view_holder._radio_group = (RadioGroup)convertView.findViewById(R.id.radio_group_choose);
						
		}
	}

	@Override
	public void fillOperationData(final View view, final int group, final int posInGroup, final int position, final ItemData itemData) {
		ItemViewHolder l_view_holder = (ItemViewHolder)view.getTag();
		if(l_view_holder._title_txt != null){
			l_view_holder._title_txt.setText(itemData.getTitle());
		}
		if(l_view_holder._radio_group != null){
			int count = l_view_holder._radio_group.getChildCount();
			final String[] arraySource = itemData.getAnswerArray();
			String[] array = new String[arraySource.length];
			// The label is the last '|'-separated part of the entry, e.g. "A|Yes" gives "Yes"; an
			// entry without '|' is used whole.
			for(int i = 0; i < array.length; i++){
				String[] arrayTemp = arraySource[i].split("[|]");
				array[i] = arrayTemp[arrayTemp.length-1];
			}
			int checkId = -1;
			// With 4 buttons and 3 entries, buttons 0–2 get labels and the loop below hides button
			// 3.
			int num = Math.min(count, array.length);
			String answer = itemData.getAnswerResult();
			for(int i = 0; i < num; i++){
				if(TextUtils.isEmpty(array[i])) continue;
				RadioButton radioButton = (RadioButton)l_view_holder._radio_group.getChildAt(i);
				radioButton.setText(array[i]);
				radioButton.setVisibility(View.VISIBLE);
				// Ids equal indices, so checkedId indexes both arraySource and the group's
				// children.
				radioButton.setId(i);
				// The entry whose first non-blank character is the stored answer is checked, the
				// character the listener below stores.
				if(!TextUtils.isEmpty(answer) && arraySource[i] != null && arraySource[i].trim().startsWith(answer)){
					checkId  = i;
				}
			}
			for(int i = num; i < count; i++){
				l_view_holder._radio_group.getChildAt(i).setVisibility(View.GONE);
			}
			// Detached while the check state is restored, because clearCheck and check fire it and
			// would rewrite the answer and call the callback during binding.
			l_view_holder._radio_group.setOnCheckedChangeListener(null);
			if(TextUtils.isEmpty(answer)){
				l_view_holder._radio_group.clearCheck();
			}else if(checkId != -1){
				l_view_holder._radio_group.clearCheck();
				l_view_holder._radio_group.check(checkId);
			}
			
			l_view_holder._radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group_radio, int checkedId) {
					itemData.setAnswerResult(String.valueOf(arraySource[checkedId].trim().charAt(0)));
					if(_call_back != null){
						// The reported in-group position is posInGroup plus the button index, e.g.
						// 0 + 2 for the third button.
						_call_back.onItemClick((AdapterView)view.getParent(), group_radio.getChildAt(checkedId), group, posInGroup + checkedId, position, itemData);
					}
				}
			});
					
		}
	}

	@Override
	public void setCallBack(BaseItemAdapter.CallBack call_back) {
		_call_back = call_back;
	}

}
