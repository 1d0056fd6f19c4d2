/*
 * Renders a single-choice question row: getView inflates or reuses the row and caches its title
 * and RadioGroup in an ItemViewHolder tag, then fillOperationData rebuilds one RadioButton per
 * non-empty option, re-checks the saved answer and, on a new selection, stores the option's first
 * character as the answer and notifies the CallBack.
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

public class ItemRadioGroup implements ItemAdapter {
	private BaseItemAdapter.CallBack _call_back;

	@Override
	public int getItemType() {
		return ITEM_TYPE_SINGLE;
	}

	@Override
	public int getRootViewId() {
		return R.id.linely_risk_item_single;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_risk_item_single;
	}

	@Override
	public boolean isItemClickable() {
		return false;
	}

	@Override
	public View getView(Context context, View conView, ViewGroup root,
			LayoutInflater layout_inflater) {
		View view;
		int view_id = conView == null ? 0 : conView.getId();

		// A recycled view is reused only when its id matches this item's root id; otherwise a
		// fresh row with a new holder is inflated.
		if (conView == null || view_id != getRootViewId()) {
			view = layout_inflater.inflate(getLayout(), null);
			ItemViewHolder l_view_holder = new ItemViewHolder();
			initViewHolder(l_view_holder, view);
			view.setTag(l_view_holder);
		} else {
			view = conView;
			ItemViewHolder l_view_holder = (ItemViewHolder) view.getTag();
		}
		return view;
	}
	
	private void initViewHolder(ItemViewHolder l_view_holder, View convertView) {
		if (l_view_holder == null || convertView == null) {
			return;
		}
		l_view_holder._title_txt = (TextView) convertView
				.findViewById(R.id.txt_risk_item_title);
		l_view_holder._radio_group = (RadioGroup) convertView
				.findViewById(R.id.radio_group_choose);
	}

	@Override
	public void fillOperationData(final View view, final int group,
			final int posInGroup, final int posInGlobal, ItemData item_data) {
		// Relies on the holder tag set in getView, so getView must run on this view first.
		ItemViewHolder l_holder = (ItemViewHolder) view.getTag();
		if (l_holder._title_txt != null) {
			l_holder._title_txt.setText(item_data.getTitle());
		}
		if (l_holder._radio_group != null) {
			l_holder._radio_group.removeAllViews();
			String[] array = item_data.getAnswerArray();
			String answer = item_data.getAnswerResult();
			int checkId = -1;
			final int len = array.length;
			for (int i = 0; i < len; i++) {
				if (!TextUtils.isEmpty(array[i])) {
					RadioButton radioButton = (RadioButton) LayoutInflater
							.from(view.getContext()).inflate(
									R.layout.fragment_risk_item_single_radio,
									null, false);
					l_holder._radio_group.addView(radioButton);
					String temp = array[i].replace("|", " ");
					radioButton.setText(temp);
					// The id is the option's index in the array, so skipped empty options leave
					// gaps and the listener can index the array with checkedId directly.
					radioButton.setId(i);
					// Matches by prefix of the displayed text: options "A|Yes" and "B|No" show as
					// "A Yes" and "B No", and a saved answer "B" selects id 1.
					if (!TextUtils.isEmpty(answer) && temp.startsWith(answer)) {
						checkId = i;
					}
				}
			}

			// 先解除监听，避免恢复选中状态时触发回调
			l_holder._radio_group.setOnCheckedChangeListener(null);
			// With no saved answer the group is left with nothing checked.
			if (TextUtils.isEmpty(answer)) {
				l_holder._radio_group.clearCheck();
			} else {
				if (checkId != -1) {
					// Clearing first leaves only the restored option checked.
					l_holder._radio_group.clearCheck();
					l_holder._radio_group.check(checkId);
				}
			}
			l_holder._radio_group
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								RadioGroup group_radio, int checkedId) {
							// Stores only the first character of the raw option, matching the
							// prefix test used when the row is bound again.
							item_data.setAnswerResult(String.valueOf(array[checkedId].charAt(0)));
							if (_call_back != null) {
								_call_back.onItemClick((AdapterView<?>) view.getParent(),
										group_radio.getChildAt(checkedId), group, posInGroup + checkedId,
										posInGlobal, item_data);
							}
						}
					});
		}
	}

	@Override
	public void setCallBack(BaseItemAdapter.CallBack call_back) {
		this._call_back = call_back;
	}
}
