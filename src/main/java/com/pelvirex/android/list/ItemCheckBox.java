/*
 * Renders a multiple-choice question row: getView inflates or reuses the row and caches its title
 * and option container in an ItemViewHolder tag, then fillOperationData rebuilds one CheckBox per
 * option, restores checks from the item's answer and, on each toggle, rewrites that answer and
 * notifies the CallBack. Answers are option keys joined by "|", such as "A|C".
 */
package com.pelvirex.android.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ItemCheckBox implements ItemAdapter {
	private BaseItemAdapter.CallBack _call_back;

	@Override
	public int getItemType() {
		return ITEM_TYPE_MULTIPLE;
	}

	@Override
	public int getRootViewId() {
		return R.id.linely_risk_item_multiple;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_risk_item_multiple;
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

		// A recycled view is reused only when its id matches this item's root id; otherwise it
		// belongs to another item type and a fresh row with a new holder is inflated.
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
		l_view_holder._chx_group = (ViewGroup) convertView
				.findViewById(R.id.parent_choose_group);
	}

	@Override
	public void fillOperationData(View view, int group, int posInGroup,
			int posInGlobal, ItemData item_data) {
		// Relies on the ItemViewHolder tag attached in getView, so getView must run on this view
		// first.
		ItemViewHolder l_view_holder = (ItemViewHolder) view.getTag();
		if (l_view_holder._title_txt != null) {
			l_view_holder._title_txt.setText(item_data.getTitle());
		}
		if (l_view_holder._chx_group != null) {
			String[] answer_array = item_data.getAnswerArray();
			int len = answer_array.length;
			l_view_holder._chx_group.removeAllViews();
			for (int i = 0; i < len; i++) {
				CheckBox checkBox = (CheckBox) LayoutInflater.from(
						view.getContext()).inflate(
						R.layout.fragment_risk_item_multiple_checkbox, null,
						false);
				l_view_holder._chx_group.addView(checkBox);
				String temp = answer_array[i].replace("|", " ");
				checkBox.setText(temp);
				// The listener is removed before setChecked so restoring saved state does not
				// rewrite the answer or fire the callback.
				checkBox.setOnCheckedChangeListener(null);
				final int index = i;
				// The key is the first non-blank character of the option text, so "B|Maybe" shows
				// as "B Maybe" with key "B"; a blank option gets an empty key that never counts as
				// checked.
				String item_answer = temp.trim().isEmpty() ? "" : temp.trim().charAt(0) + "";
				String answer_result = item_data.getAnswerResult();
				if (!TextUtils.isEmpty(answer_result)
						&& !item_answer.isEmpty()
						&& answer_result.contains(item_answer)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						String last_answer = item_data.getAnswerResult();
						// Checking appends the key ("A|C" plus B gives "A|C|B"); unchecking
						// removes it, dropping the leading separator when it came first ("A|C"
						// minus A gives "C") or the "|"-prefixed key otherwise ("A|C" minus C
						// gives "A"); any other case keeps the old string.
						String result = isChecked && TextUtils.isEmpty(last_answer) ? item_answer
								: isChecked
										&& !TextUtils.isEmpty(last_answer)
										&& !last_answer.contains(item_answer) ? last_answer
										+ "|" + item_answer
										: !isChecked
												&& !TextUtils
														.isEmpty(last_answer)
												&& last_answer
														.contains(item_answer) ? last_answer
												.startsWith(item_answer) ? last_answer
												.replace(item_answer, "").replaceFirst("^\\|", "")
												: last_answer.replace("|"
														+ item_answer, "")
												: last_answer;
						item_data.setAnswerResult(result);
						if (_call_back != null) {
							_call_back.onItemClick(
									(AdapterView<?>) view.getParent(),
									buttonView, group, posInGroup + index,
									posInGlobal, item_data);
						}
					}
				});
			}
		}
	}

	@Override
	public void setCallBack(BaseItemAdapter.CallBack call_back) {
		this._call_back = call_back;
	}
}
