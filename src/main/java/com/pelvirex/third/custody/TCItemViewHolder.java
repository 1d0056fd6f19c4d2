/*
 * Caches the widgets of one row and is stored as the row view's tag; TCListView reads group, the
 * two positions and _item_data from it when a row is tapped, and skips the tap while _item_data is
 * null.
 */
package com.pelvirex.third.custody;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

public class TCItemViewHolder
{
    public TextView _title_txt; //标题
    public RadioGroup rg_bank;
    public TextView _bank_first_txt;
    public TextView _bank_second_txt;
    public TextView txt_bank_des;
    public TextView _input_name; //姓名
    public TextView _input_card_num; //身份证

    public EditText _input_bank_num; //银行卡号
    public EditText _input_bank_pwd; //银行密码
    public TextView _bank_pwd_title_txt; //银行密码

    public CheckBox _yx_chx; //协议

    public int group;
    public int positionInGroup;
    public int positionInGlobal;

    public TCItemData _item_data = null;
}
