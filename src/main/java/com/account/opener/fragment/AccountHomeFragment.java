/*
 * Shows the home screen from the fragment_home layout. initFragment looks up its image and text
 * views once a root view group exists, then registers the fragment itself as the click listener on
 * both button views. The lifecycle overrides only delegate to BaseFragment, and the title is an
 * empty string.
 */
package com.account.opener.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.account.opener.app.R;

public class AccountHomeFragment extends BaseFragment {

    protected TextView _kh_btn;
    protected TextView _zh_btn;
    protected ImageView _description_iv;
    protected TextView _preparation_title_txt;
    protected TextView _preparation_content_txt;
    protected TextView _time_title_txt;
    protected TextView _time_content_txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public int inflateViewGroupId()
    {
        return R.layout.fragment_home;
    }

    @Override
    public void initFragment() {
        // With no root group, every lookup is skipped and all the view fields stay null.
        if (isRootViewGroupEmpty()) return;


        // 1 获取根ViewGroup！！！
        ViewGroup rootGroup = getRootViewGroup();

        _description_iv = (ImageView) rootGroup.findViewById(R.id.iv_description);
        _preparation_title_txt = (TextView) rootGroup.findViewById(R.id.txt_preparation_title);
        _preparation_content_txt = (TextView) rootGroup.findViewById(R.id.txt_preparation_content);
        _time_content_txt = (TextView) rootGroup.findViewById(R.id.txt_time_content);
        _time_title_txt = (TextView) rootGroup.findViewById(R.id.txt_time_title);

        this._kh_btn	 = (TextView) rootGroup.findViewById(R.id.btn_kh);
        this._zh_btn	= (TextView) rootGroup.findViewById(R.id.btn_zh);

        // Passing this requires BaseFragment to implement View.OnClickListener. If either id is
        // missing from the layout, findViewById returns null and this call throws.
        this._kh_btn.setOnClickListener(this);
        this._zh_btn.setOnClickListener(this);

    }

    @Override
    public String getTitleName() {return "";}
}
