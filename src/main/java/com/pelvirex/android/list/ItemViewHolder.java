/*
 * Holds a row's looked-up child views, stored as the row view's tag.
 */
package com.pelvirex.android.list;

import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ItemViewHolder {
	public TextView _title_txt;
	public RadioGroup _radio_group;
	public ViewGroup _chx_group;
}
