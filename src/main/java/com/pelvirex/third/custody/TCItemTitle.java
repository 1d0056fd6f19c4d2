/*
 * Renders a header-style row of item type 0: it inflates the title layout, stores a
 * TCItemViewHolder holding the title TextView as the view's tag, and reports the row as not
 * clickable. fillOperationData and setCallBack have empty bodies, so the row shows whatever the
 * layout itself holds.
 */
package com.pelvirex.third.custody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirex.android.list.R;

public class TCItemTitle  implements TCItemAdapter {
    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getRootViewId() {
        return R.id.txt_third_custody_title;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_third_custody_title;
    }

    @Override
    public boolean isItemClickable() {
        return false;
    }

    @Override
    public View getView(Context context, View view, ViewGroup parent, LayoutInflater inflater) {
        TCItemViewHolder l_view_holder = null;
        // A recycled view is reused only if its id equals the title TextView id, so views recycled
        // from other row types, or a null view (treated as id 0), lead to a fresh inflate.
        int viewId = (view == null) ? 0 : view.getId();
        if(view == null || viewId != getRootViewId()){
            view = inflater.inflate(getLayout(), null);
            l_view_holder = new TCItemViewHolder();
            initViewHolder(l_view_holder, view);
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
            l_view_holder._title_txt = (TextView) view.findViewById(R.id.txt_third_custody_title);
        }
    }
}
