/*
 * Feeds a ListView from an ItemStepData, inflating each row once and keeping its text views in a
 * holder stored in the view's tag, so recycled rows skip findViewById. Rows with a step number of
 * 0 or more are drawn as numbered group rows. Rows with a negative number, the ItemStepName
 * default, are sub-steps whose name, colour and background depend on how their list position
 * compares with the data's current step. A sub-step with non-empty button text shows that button,
 * and its clicks go to the CallBack given to setCallBack.
 */
package com.account.opener.fragment.sliding;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.account.opener.app.R;

public class ItemStepAdapter extends BaseAdapter{
	protected final static String TAG = "[ItemStepAdapter]";
	private int _res_layout_id = 0;
	private LayoutInflater _inflater = null;
	private Context _context = null;
	private ItemStepData _item_step_data = null;
	/**
	 * Index 1 colours the current sub-step's name and index 0 every other sub-step's name, so any
	 * array passed to setStepColor needs at least two entries.
	 */
	private int stepColor[] = new int[2];
	private boolean _isshowname = false;
	
	public ItemStepAdapter(Context context, ItemStepData itemData, int resid){
		_context = context;
		_item_step_data = itemData;
		if(_context != null){
			_inflater = LayoutInflater.from(_context);
		}
		_res_layout_id = resid;
		stepColor = new int[]{_context.getResources().getColor(R.color.white),_context.getResources().getColor(R.color.step_red)};
	}
	
	@Override
	public int getCount() {
		return _item_step_data.getCount();
	}

	@Override
	public ItemStepName getItem(int position) {
		return _item_step_data.getItemStepName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = _inflater.inflate(_res_layout_id, null);
			ItemStepHolder l_holder = new ItemStepHolder();
			initViewHolder(l_holder, convertView);
			
			convertView.setTag(l_holder);
		}
		// The holder was set as the tag when the row was first inflated, so this cast works for
		// new and recycled rows alike.
		final ItemStepHolder l_holder = (ItemStepHolder)convertView.getTag();
		
		final ItemStepName stepName = getItem(position);
		fillStepName(l_holder, position, stepName);
		return convertView;
	}
	
	/**
	 * Both branches set text, size, colour and background again, because a recycled row still
	 * carries whatever the previous row it showed left behind.
	 */
	private void fillStepName(final ItemStepHolder l_holder, final int position, final ItemStepName stepName){
		if(l_holder != null && stepName != null){
			final int stepNum = stepName.getStepNum();
			if(stepNum >= 0){
				l_holder.txt_step_name.setText(stepName.getStepName());
				l_holder.txt_step_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
				l_holder.txt_step_name.setTextColor(_context.getResources().getColor(R.color.menu_blue));
				l_holder.txt_step_num.setText(new StringBuilder().append(stepName.getStepNum()).toString());
				// Only position 0 gets the start background, so a group row further down, such as
				// index 4 in the fragment's list, uses the plain one.
				if (position != 0) {
					l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_main);
				} else {
					l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_main_start);
				}
				if(l_holder.txt_step_btn_name != null){
					l_holder.txt_step_btn_name.setVisibility(View.GONE);
				}
			}else{
				l_holder.txt_step_num.setText("");
				l_holder.txt_step_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				// The current step is a list position that counts group rows too. With current
				// step 2, position 1 shows its name in stepColor[0], position 2 in stepColor[1],
				// and position 5 shows a blank name unless isShowName is true.
				if(position <= _item_step_data.getCurrentStep() || isShowName()){
					l_holder.txt_step_name.setText(stepName.getStepName());
					if(position == _item_step_data.getCurrentStep()){
						l_holder.txt_step_name.setTextColor(stepColor[1]);
					}else{
						l_holder.txt_step_name.setTextColor(stepColor[0]);
					}
				}else{
					l_holder.txt_step_name.setText("");
					l_holder.txt_step_name.setTextColor(stepColor[0]);
				}
				// The first and last positions take start and end backgrounds, so in a 15-row list
				// position 14 uses the end variant.
				int count = getCount();
				if(position == _item_step_data.getCurrentStep()){//current step
					if(position == 0){
						l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_current_start);
					}else if(position == count-1){
						l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_current_end);
					}else{
						l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_current);
					}
					
				}else{
					if(position == 0){
						l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_past_start);
					}else if(position == count-1){
						l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_past_end);
					}else{
						l_holder.txt_step_num.setBackgroundResource(R.drawable.sliding_menu_past);
					}
				}
				if(l_holder.txt_step_btn_name != null){
					String stepNameValue = stepName.getStepBtnName();
					// An empty button name hides the button, so a recycled row never keeps a
					// button from another step.
					if(!TextUtils.isEmpty(stepNameValue)){
						l_holder.txt_step_btn_name.setVisibility(View.VISIBLE);
						l_holder.txt_step_btn_name.setText(stepName.getStepBtnName());
						l_holder.txt_step_btn_name.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(_callback != null){
									// The row's parent is passed as the AdapterView and the button
									// as the clicked view, with the position and step captured
									// when this row was bound.
									_callback.onItemClick((AdapterView<?>)l_holder.step_view_group.getParent(), l_holder.txt_step_btn_name, position, stepName);
								}
							}
						});
					}else{
						l_holder.txt_step_btn_name.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	private void initViewHolder(ItemStepHolder l_holder, View convertView){
		if(l_holder != null && convertView != null){
			l_holder.step_view_group = (ViewGroup)convertView;
			l_holder.txt_step_name = (TextView)convertView.findViewById(R.id.txt_sliding_item_step_name);
			l_holder.txt_step_num = (TextView)convertView.findViewById(R.id.txt_sliding_item_step_num);
			l_holder.txt_step_btn_name = (TextView)convertView.findViewById(R.id.txt_sliding_item_step_btn);
		}
	}
	
	class ItemStepHolder{
		TextView txt_step_name;
		TextView txt_step_num;
		TextView txt_step_btn_name;
		ViewGroup step_view_group;
	}
	
	/**
	 * When true, sub-step names after the current step are shown instead of blanked.
	 */
	public boolean isShowName() {
		return _isshowname;
	}

	public void setShowName(boolean isShowName) {
		this._isshowname = isShowName;
	}
	
	public void setStepColor(int[] stepColor) {
		this.stepColor = stepColor;
	}

	public interface CallBack{
		void onItemClick(AdapterView<?> parent, View v, int position, ItemStepName id);
	}
	
	public void setCallBack(CallBack callback){
		_callback = callback;
	}
	
	/**
	 * Stays null until setCallBack is called; until then button clicks do nothing.
	 */
	protected CallBack _callback = null;

}
