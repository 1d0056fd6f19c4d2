/*
 * Renders the card-entry row of the third-custody list from the first element of its data array.
 * The row shows name, card number, description and password-title text, a two-choice radio group,
 * and bank-number and password input rows whose visibility follows the data's flags.
 * fillOperationData reads the TCItemViewHolder from the view's tag, so getView must run first.
 * setCallBack keeps nothing, so this row reports no clicks.
 */
package com.pelvirex.third.custody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvirex.android.list.R;

public class TCItemCard implements TCItemAdapter{
	@Override
	public int getItemType() {
		return TCItemAdapter.ITEM_TYPE_CARD;
	}

	@Override
	public int getRootViewId() {
		return R.id.linely_third_custody_card;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_third_custody_card;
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
		// A recycled view with this layout's root id is reused as is; any other view is replaced
		// by a fresh inflation with a new holder tag.
		if(convertView != null && viewId == getRootViewId()){
			TCItemViewHolder l_view_holder = (TCItemViewHolder)convertView.getTag();
		}
		else{
			convertView =  inflater.inflate(getLayout(), null);
			TCItemViewHolder l_view_holder = new TCItemViewHolder();
			initViewHolder(l_view_holder, convertView);
			convertView.setTag(l_view_holder);
		}
		return convertView;
	}

	private void initViewHolder(TCItemViewHolder l_view_holder, View convertView) {
		if(l_view_holder != null && convertView != null){
			l_view_holder._input_name = (TextView)convertView.findViewById(R.id.edt_input_name);
			l_view_holder._input_bank_num = (EditText)convertView.findViewById(R.id.edt_input_bank);
			l_view_holder._bank_pwd_title_txt = (TextView)convertView.findViewById(R.id.txt_input_bank_pwd_title);
			l_view_holder._input_bank_pwd = (EditText)convertView.findViewById(R.id.edt_input_bank_pwd);
			l_view_holder._input_card_num = (TextView)convertView.findViewById(R.id.edt_input_card);
			l_view_holder.txt_bank_des = (TextView)convertView.findViewById(R.id.txt_bank_des);
			l_view_holder.rg_bank =(RadioGroup)convertView.findViewById(R.id.rg_bank);
		}
	}

	@Override
	public void fillOperationData(final View view, int group, int posInGroup, final int position, final TCItemData[] itemData) {
		if(view != null && itemData != null){
			final  TCItemViewHolder l_holder = (TCItemViewHolder)view.getTag();
			// Only the first array element is used; any further entries are ignored.
			TCItemData data = itemData[0];
			if(data != null){
				l_holder._input_name.setText(data.getName());
				l_holder._input_card_num.setText(data.getCardNum());
				l_holder.txt_bank_des.setText(data.getKHTS());
				l_holder._bank_pwd_title_txt.setText(data.getBankPwdTitle());
				// The radio group appears only when hasZDFS is true.
				if(data.hasZDFS()){
					l_holder.rg_bank.setVisibility(View.VISIBLE);
				}else{
					l_holder.rg_bank.setVisibility(View.GONE);
				}
				// A selected ZDFS of exactly "1" checks the first button; any other value, null
				// included, checks the second.
				if("1".equals(data.getSelectedZDFS())){
					((RadioButton)l_holder.rg_bank.getChildAt(0)).setChecked(true);
				}else{
					((RadioButton)l_holder.rg_bank.getChildAt(1)).setChecked(true);
				}
				
				// Input rows are shown or hidden through the parent layouts of the edit texts, so
				// everything in those parents goes with them.
				if(data.getCgadfs() != null && data.getCgadfs().contains("1")){
					if(l_holder != null && l_holder._input_bank_pwd != null && l_holder._input_bank_num != null){
						
						// When the selected ZDFS contains "2", both the bank-number row and the
						// password row are hidden.
						if(data.getSelectedZDFS().contains("2")){
							if(l_holder != null && l_holder._input_bank_pwd != null){
								((ViewGroup)l_holder._input_bank_pwd.getParent()).setVisibility(View.GONE);
								((ViewGroup)l_holder._input_bank_num.getParent()).setVisibility(View.GONE);
							}
						}else{
							// Otherwise the number row is shown, and the password row is shown
							// only when getMmsr contains "1"; e.g. Mmsr "0" shows the number row
							// alone.
							if(data != null && data.getMmsr() != null && data.getMmsr().contains("1")){
								((ViewGroup)l_holder._input_bank_pwd.getParent()).setVisibility(View.VISIBLE);
								
							}else{
								((ViewGroup)l_holder._input_bank_pwd.getParent()).setVisibility(View.GONE);
							}
							((ViewGroup)l_holder._input_bank_num.getParent()).setVisibility(View.VISIBLE);
						}
					}
				}else{
					// When getCgadfs is null or lacks "1", both input rows are hidden whatever the
					// ZDFS value.
					if(l_holder != null && l_holder._input_bank_pwd != null){
						((ViewGroup)l_holder._input_bank_pwd.getParent()).setVisibility(View.GONE);
						((ViewGroup)l_holder._input_bank_num.getParent()).setVisibility(View.GONE);
					}
				}
			}	
		}
	}
	/**
	 * Left empty, so this row type keeps no callback.
	 */
	@Override
	public void setCallBack(TCustodyAdapter.CallBack callBack) {
	}
}
