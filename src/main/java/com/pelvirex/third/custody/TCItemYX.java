/*
 * Renders the row of item type 3, which holds a CheckBox: it inflates the matching layout, keeps
 * the CheckBox in a TCItemViewHolder set as the view's tag, and marks the row not clickable.
 * Filling data and setting the callback do nothing here.
 */
package com.pelvirex.third.custody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvirex.android.list.R;

public class TCItemYX implements TCItemAdapter {

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public int getRootViewId() {
        return R.id.chx_third_custody_yx;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_third_custody_yx;
    }

    @Override
    public boolean isItemClickable() {
        return false;
    }

    @Override
    public View getView(Context context, View view, ViewGroup parent, LayoutInflater inflater) {
        TCItemViewHolder l_view_holder = null;
        int viewId = (view == null) ? 0 : view.getId();
        // Reuse depends on the recycled view's id matching the CheckBox id; unless the inflated
        // layout's root carries that id, every call inflates a new view.
        if(view == null || viewId != getRootViewId()){
            view = inflater.inflate(getLayout(), null);
            l_view_holder = new TCItemViewHolder();
            initViewHolder(l_view_holder, view);
            // The tag must be set here, since the reuse branch reads the holder back from it.
            view.setTag(l_view_holder);
        }else{
            l_view_holder = (TCItemViewHolder)view.getTag();
        }
        return view;
    }

    @Override
    public void fillOperationData(View view, int group, int positionInGroup, int positionInGlobal,
                                  TCItemData[] items) {

    }

    @Override
    public void setCallBack(TCustodyAdapter.CallBack callBack) {

    }

    private void initViewHolder(TCItemViewHolder l_view_holder, View view) {

        if (l_view_holder != null && view != null)
        {
            l_view_holder._yx_chx = (CheckBox) view.findViewById(R.id.chx_third_custody_yx);
        }
    }
}
